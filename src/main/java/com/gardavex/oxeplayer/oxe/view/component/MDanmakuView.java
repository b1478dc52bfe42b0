package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 弹幕层: each line scrolls once from the right edge to past the left one, in one of a few rows under
 * the title bar. The user's own lines are yellow and framed. Hidden until show(); lines added while
 * hidden still scroll, unseen. It takes no taps, so they reach the controller.
 */
public class MDanmakuView extends FrameLayout implements IControlComponent {
    private static final int ROWS = 5;
    private static final long SCROLL_TIME = 8000;
    private static final long FRAME_TIME = 40;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mRow;

    public MDanmakuView(@NonNull Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    public void addDanmaku(String text, boolean isSelf) {
        addDanmaku(text, isSelf, 0);
    }

    /**
     * Items {"text", "isSelf"}; lines beyond the rows wait for the ones above to move on.
     */
    public void addDanmakus(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                addDanmaku(item.optString("text"), item.optBoolean("isSelf"), (i / ROWS) * 1500L);
            }
        }
    }

    private void addDanmaku(String text, boolean isSelf, long delay) {
        final TextView line = new TextView(getContext());
        line.setText(text);
        line.setSingleLine(true);
        line.setTextSize(16);
        line.setShadowLayer(2, 1, 1, Color.BLACK);
        line.setTextColor(isSelf ? Color.YELLOW : Color.WHITE);
        if (isSelf) {
            GradientDrawable frame = new GradientDrawable();
            frame.setStroke(dp(1), Color.YELLOW);
            line.setBackground(frame);
            line.setPadding(dp(4), 0, dp(4), 0);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        lp.topMargin = dp(48 + (mRow++ % ROWS) * 28);
        addView(line, lp);
        line.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        line.setTranslationX(getWidth());
        line.setTag(SystemClock.uptimeMillis() + delay);
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    /**
     * Moves every line to where its time puts it (a line's tag is when it starts), drops the lines
     * that have crossed, and comes again while any are left.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View line = getChildAt(i);
                long elapsed = now - (Long) line.getTag();
                if (elapsed >= SCROLL_TIME) {
                    removeViewAt(i);
                } else if (elapsed >= 0) {
                    line.setTranslationX(getWidth() - elapsed * (getWidth() + line.getMeasuredWidth()) / (float) SCROLL_TIME);
                }
            }
            if (getChildCount() > 0) {
                mHandler.postDelayed(this, FRAME_TIME);
            }
        }
    };

    private int dp(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }
}
