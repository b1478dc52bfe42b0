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
 * the title bar. All lines move at one speed, so lines in one row never overlap: a new line goes
 * into the row that frees first and starts there once that row's last line has fully come in, with
 * a small gap. The user's own lines are yellow and framed. Hidden until show(); lines added while
 * hidden still scroll, unseen. It takes no taps, so they reach the controller.
 */
public class MDanmakuView extends FrameLayout implements IControlComponent {
    private static final int ROWS = 5;
    /** Speed in dp per second, and the gap between two lines of a row in dp. */
    private static final int SPEED = 120;
    private static final int GAP = 24;
    private static final long FRAME_TIME = 40;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /** For each row, when a new line may start in it. */
    private final long[] mRowFree = new long[ROWS];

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

    /**
     * Items {"text", "isSelf"}, each added as addDanmaku does.
     */
    public void addDanmakus(JSONArray list) {
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.optJSONObject(i);
            if (item != null) {
                addDanmaku(item.optString("text"), item.optBoolean("isSelf"));
            }
        }
    }

    public void addDanmaku(String text, boolean isSelf) {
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
        line.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        int row = 0;
        for (int i = 1; i < ROWS; i++) {
            if (mRowFree[i] < mRowFree[row]) {
                row = i;
            }
        }
        long start = Math.max(SystemClock.uptimeMillis(), mRowFree[row]);
        mRowFree[row] = start + (line.getMeasuredWidth() + dp(GAP)) * 1000L / dp(SPEED);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START);
        lp.topMargin = dp(48 + row * 28);
        addView(line, lp);
        line.setTag(start);
        mHandler.removeCallbacks(mTick);
        mTick.run();
    }

    /**
     * Moves every line to where its time puts it (a line's tag is when it starts at the right edge;
     * one still waiting stands beyond it), drops the lines that have crossed, and comes again while
     * any are left.
     */
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long now = SystemClock.uptimeMillis();
            for (int i = getChildCount() - 1; i >= 0; i--) {
                View line = getChildAt(i);
                long elapsed = now - (Long) line.getTag();
                float x = getWidth() - elapsed * dp(SPEED) / 1000f;
                if (x <= -line.getMeasuredWidth()) {
                    removeViewAt(i);
                } else {
                    line.setTranslationX(x);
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
