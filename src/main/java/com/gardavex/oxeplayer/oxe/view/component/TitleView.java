/*
 * A title bar over the player that holds the title, a loop switch, a scale button and a danmaku
 * switch, and follows the controls in and out of view unless they are locked. The ControlWrapper
 * from attach serves both the scale button and the visibility checks, so attach must come before
 * any tap on the scale button or any visibility or lock call. Taps on the loop and danmaku
 * switches flip their selected state and report the new value to an optional listener.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;

/**
 * 标题栏: the title, the loop switch, the scale button (0 适应 → 5 裁剪 → 3 填充) and the danmaku
 * switch. It shows and hides with the controls and stays hidden while they are locked.
 */
public class TitleView extends FrameLayout implements IControlComponent, View.OnClickListener {
    /**
     * Set only in attach; the scale tap and both visibility callbacks read it.
     */
    private ControlWrapper mControlWrapper;
    private final TextView mTitle;
    private final TextView mLoop;
    private final TextView mScale;
    private final TextView mDanmaku;
    /**
     * The scale last set, kept so the scale button can work out which type comes next.
     */
    private int mScreenType;
    private LoopListener mLoopListener;
    private DanmakuListener mDunListener;

    public TitleView(@NonNull Context context) {
        super(context);
        // Inflates with attachToRoot true, so the layout's views become children of this frame and
        // findViewById can find them.
        LayoutInflater.from(context).inflate(R.layout.layout_oxe_title_view, this, true);
        mTitle = findViewById(R.id.oxe_title);
        mLoop = findViewById(R.id.oxe_loop);
        mScale = findViewById(R.id.oxe_scale);
        mDanmaku = findViewById(R.id.oxe_danmaku);
        mLoop.setOnClickListener(this);
        mScale.setOnClickListener(this);
        mDanmaku.setOnClickListener(this);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setLoopState(boolean isLoop) {
        mLoop.setSelected(isLoop);
    }

    /**
     * The scale the player uses now: fit, centre-crop or fill.
     */
    public void setScreenType(int screenType) {
        mScreenType = screenType;
        // Any type other than centre-crop or fill, the default included, is labelled 适应.
        mScale.setText(screenType == VideoView.SCREEN_SCALE_CENTER_CROP ? "裁剪"
                : screenType == VideoView.SCREEN_SCALE_MATCH_PARENT ? "填充" : "适应");
    }

    public void setLoopListener(LoopListener listener) {
        mLoopListener = listener;
    }

    public void setDunListener(DanmakuListener listener) {
        mDunListener = listener;
    }

    /**
     * Sets the danmaku switch and tells the listener, as a tap on it does.
     */
    public void dunmakuClick(boolean isOpen) {
        mDanmaku.setSelected(isOpen);
        if (mDunListener != null) {
            mDunListener.onClick(isOpen);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mLoop) {
            // Flips first and then reports the new state, so the listener gets the value now
            // shown.
            mLoop.setSelected(!mLoop.isSelected());
            if (mLoopListener != null) {
                mLoopListener.onClick(mLoop.isSelected());
            }
        } else if (v == mScale) {
            // Cycles DEFAULT → CENTER_CROP → MATCH_PARENT → DEFAULT; any other type, such as one
            // set from outside, goes back to DEFAULT.
            int next = mScreenType == VideoView.SCREEN_SCALE_DEFAULT ? VideoView.SCREEN_SCALE_CENTER_CROP
                    : mScreenType == VideoView.SCREEN_SCALE_CENTER_CROP ? VideoView.SCREEN_SCALE_MATCH_PARENT
                    : VideoView.SCREEN_SCALE_DEFAULT;
            // The player is told first and the label follows, so the label and mScreenType both
            // match the type just sent.
            mControlWrapper.setScreenScaleType(next);
            setScreenType(next);
        } else if (v == mDanmaku) {
            // Routed through dunmakuClick so a tap and a call from code both set the switch and
            // notify in the same way.
            dunmakuClick(!mDanmaku.isSelected());
        }
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
        // Applies the current lock state at once, so a bar attached while the controls are locked
        // starts hidden.
        onLockStateChanged(controlWrapper.isLocked());
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
        // While locked the bar stays as it is (hidden by onLockStateChanged), so showing the
        // controls does not bring it back.
        if (mControlWrapper.isLocked()) {
            return;
        }
        setVisibility(isVisible ? VISIBLE : GONE);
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
        // Visible only when unlocked and the controls are showing; unlocking while the controls
        // are hidden keeps it gone.
        setVisibility(isLocked || !mControlWrapper.isShowing() ? GONE : VISIBLE);
    }

    public interface LoopListener {
        void onClick(boolean isLoop);
    }

    public interface DanmakuListener {
        void onClick(boolean isOpen);
    }
}
