/*
 * A bottom control bar for on-demand video with a play/pause button, the current time, a seek bar,
 * the total time and a full-screen button. MainView creates it, and the player feeds it play
 * states, player states and progress through the IControlComponent callbacks. A drag on the seek
 * bar pauses progress updates until the finger lifts; then the bar seeks through the
 * ControlWrapper and reports the position. Live mode hides the seeking controls but keeps play and
 * full screen.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;

import java.util.Locale;

/**
 * 底部控制条 in MainView: play/pause, the position, the seek bar, the duration and full screen.
 * MainView passes it the player's states and progress; live hides the seeking part.
 */
public class VodControlView extends LinearLayout implements IControlComponent, View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private ControlWrapper mControlWrapper;
    /**
     * The owner view; the full-screen button goes to it rather than to the ControlWrapper.
     */
    private final MainView mMainView;
    final TextView mPlay;
    final TextView mCurrTime;
    final TextView mTotalTime;
    final TextView mFullScreen;
    final SeekBar mSeekBar;
    /**
     * True between touch start and stop; while it is set, setProgress ignores player updates so
     * the thumb stays where the finger put it.
     */
    private boolean mIsDragging;
    private OnProcessListener mOnProcessListener;

    public VodControlView(@NonNull Context context, MainView mainView) {
        super(context);
        mMainView = mainView;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_oxe_vod_control_view, this, true);
        mPlay = findViewById(R.id.oxe_play);
        mCurrTime = findViewById(R.id.oxe_curr_time);
        mTotalTime = findViewById(R.id.oxe_total_time);
        mFullScreen = findViewById(R.id.oxe_full);
        mSeekBar = findViewById(R.id.oxe_seek);
        mPlay.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
    }

    public void setOnProcessListener(OnProcessListener listener) {
        mOnProcessListener = listener;
    }

    void setLive(boolean isLive) {
        // Live streams keep only the play and full-screen buttons, since they have no position or
        // duration to show.
        int visibility = isLive ? GONE : VISIBLE;
        mCurrTime.setVisibility(visibility);
        mSeekBar.setVisibility(visibility);
        mTotalTime.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        if (v == mPlay) {
            mControlWrapper.togglePlay();
        } else if (v == mFullScreen) {
            mMainView.toggleFullScreen();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags update the time text here, because setProgress already writes it for
        // player updates.
        if (fromUser) {
            mCurrTime.setText(time(progress));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        mIsDragging = true;
    }

    /**
     * The user let go of the bar: seek there and report the position in ms.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mIsDragging = false;
        // The bar's max is the duration in ms, so its progress is a position in ms that can go
        // straight to seekTo.
        int position = seekBar.getProgress();
        mControlWrapper.seekTo(position);
        if (mOnProcessListener != null) {
            mOnProcessListener.onProcessChanged(position);
        }
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
        mControlWrapper = controlWrapper;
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
        if (playState == VideoView.STATE_PLAYING) {
            mPlay.setText("暂停");
        } else {
            mPlay.setText("播放");
            // Idle or preparing resets the bar and both times to 0 and "00:00" before the new
            // media reports.
            if (playState == VideoView.STATE_IDLE || playState == VideoView.STATE_PREPARING) {
                setProgress(0, 0);
            } else if (playState == VideoView.STATE_PLAYBACK_COMPLETED) {
                // On completion the bar is pinned to its end and the current time copies the total
                // text, so the bar shows the end even if the last update came earlier.
                mSeekBar.setProgress(mSeekBar.getMax());
                mCurrTime.setText(mTotalTime.getText());
            }
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        mFullScreen.setText(playerState == VideoView.PLAYER_FULL_SCREEN ? "小屏" : "全屏");
    }

    @Override
    public void setProgress(int duration, int position) {
        if (mIsDragging) {
            return;
        }
        // A negative duration such as an unknown one becomes 0, which keeps the bar's max from
        // going below zero.
        mSeekBar.setMax(Math.max(duration, 0));
        mSeekBar.setProgress(position);
        mCurrTime.setText(time(position));
        mTotalTime.setText(time(duration));
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    /**
     * mm:ss, or h:mm:ss from an hour on.
     */
    static String time(int ms) {
        // Worked examples: 65000 ms gives s=65 and "01:05"; 3725000 ms gives s=3725, which is at
        // least 3600, so "1:02:05"; a negative value counts as 0 and gives "00:00".
        int s = Math.max(ms, 0) / 1000;
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public interface OnProcessListener {
        void onProcessChanged(int position);
    }
}
