/*
 * Ad overlay for a video player. It inflates its own layout, sends taps on its buttons and on its
 * whole surface to an AdControlListener, and shows a remaining-time label. For video ads the label
 * is fed by the player through setProgress. setImage instead starts a Handler timer that counts a
 * duration in seconds down once a second and reports completion when it reaches zero. The isStart
 * flag freezes the count without stopping the timer, while release, back and skip remove the
 * pending timer. attach must be called before any play-state callback or play or mute tap, because
 * those use mControlWrapper.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.widget.SmartImageView;

/**
 * 广告控制类
 *
 */
public class AdControlView extends FrameLayout implements IControlComponent, View.OnClickListener {

    private ControlWrapper mControlWrapper;
    protected TextView mAdTime;
    protected ImageView mPlayButton;
    protected ImageView mBack;
    protected ImageView mFullScreen;
    protected ImageView mVolume;
    protected TextView mAdDetail;
    protected AdControlListener mListener;
    /**
     * Gates the countdown: while false the timer keeps rescheduling itself, but duration does not
     * drop.
     */
    private boolean isStart = true;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the view, and timerRunnable runs on that thread.
     */
    private Handler handler = new Handler();
    private SmartImageView mImage;
    /**
     * Seconds left on the image countdown, decremented once per tick by timerRunnable.
     */
    private int duration;
    /**
     * The value "image" makes setProgress and player completion ignored, which leaves the label
     * and completion to the timer.
     */
    private String type;
    private static final int delayTime = 1000;
    /**
     * When true, the label gets the "| 跳过" suffix and tapping it ends the ad.
     */
    private boolean isSkip;

    public AdControlView(@NonNull Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_control_view, this, true);
        mImage = findViewById(R.id.ad_image);
        mAdTime = findViewById(R.id.ad_time);
        mAdDetail = findViewById(R.id.ad_detail);
        mBack = findViewById(R.id.back);
        mVolume = findViewById(R.id.iv_volume);
        mFullScreen = findViewById(R.id.fullscreen);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mAdTime.setOnClickListener(this);
        mAdDetail.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVolume.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        // Taps on the overlay's own area report an ad click; the child views that have their own
        // listeners handle their own taps.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    /**
     * Same setup as the one-argument constructor, so any change must be made in all three
     * constructors.
     */
    public AdControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_control_view, this, true);
        mImage = findViewById(R.id.ad_image);
        mAdTime = findViewById(R.id.ad_time);
        mAdDetail = findViewById(R.id.ad_detail);
        mBack = findViewById(R.id.back);
        mVolume = findViewById(R.id.iv_volume);
        mFullScreen = findViewById(R.id.fullscreen);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mAdTime.setOnClickListener(this);
        mAdDetail.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVolume.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    /**
     * Same setup again, for the style-attribute constructor.
     */
    public AdControlView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ad_control_view, this, true);
        mImage = findViewById(R.id.ad_image);
        mAdTime = findViewById(R.id.ad_time);
        mAdDetail = findViewById(R.id.ad_detail);
        mBack = findViewById(R.id.back);
        mVolume = findViewById(R.id.iv_volume);
        mFullScreen = findViewById(R.id.fullscreen);
        mPlayButton = findViewById(R.id.iv_play);
        mPlayButton.setOnClickListener(this);
        mAdTime.setOnClickListener(this);
        mAdDetail.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mVolume.setOnClickListener(this);
        mFullScreen.setOnClickListener(this);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    /**
     * The picture is loaded only when path starts with "http", and the timer is posted on every
     * call. For example, with real_duration 5 the label reads 4, 3, 2, 1, 0 over five ticks, and
     * onComplete fires on the sixth, about six seconds in.
     */
    public void setImage(String path, String path_type, int real_duration) {
        this.type = path_type;
        this.duration = real_duration;
        mImage.setVisibility(VISIBLE);
        if (path.startsWith("http")) {
            mImage.setImageUrl(path);
        }
        handler.postDelayed(timerRunnable, delayTime);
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
        switch (playState) {
            case VideoView.STATE_PLAYING:
                // Playing starts the wrapper's progress updates.
                mControlWrapper.startProgress();
                break;
            case VideoView.STATE_PLAYBACK_COMPLETED:
                // Image ads and views with no listener skip this call; for other types, player
                // completion is forwarded as onComplete.
                if ((type != null && type.equals("image")) || mListener == null) {
                } else {
                    mListener.onComplete();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
        // Keeps the fullscreen icon's selected state in line with the player's actual mode.
        switch (playerState) {
            //竖屏
            case VideoView.PLAYER_NORMAL:
                mFullScreen.setSelected(false);
                break;
            //全屏
            case VideoView.PLAYER_FULL_SCREEN:
                mFullScreen.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void setProgress(int duration, int position) {
        if ((type != null && type.equals("image"))) {

        } else if (mAdTime != null) {
            // Whole seconds left, truncated by integer division: duration 15000 and position 3400
            // give 11600 / 1000 = 11.
            int count = (duration - position) / 1000;
            if (isSkip) {
                mAdTime.setText(String.format("%s | 跳过", count));
            } else {
                mAdTime.setText(String.format("%s", count));
            }
        }
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            // Freezes the count and removes the pending tick before the listener is told, so no
            // completion arrives after going back.
            isStart = false;
            release();
            if (mListener != null) {
                mListener.back();
            }

        } else if (id == R.id.fullscreen) {
            // The icon flips locally at once; onPlayerStateChanged sets it again from the mode the
            // player actually enters.
            if (mFullScreen.isSelected()) {
                mFullScreen.setSelected(false);
            } else {
                mFullScreen.setSelected(true);
            }
            if (mListener != null) {
                mListener.toggleFullScreen();
            }
        } else if (id == R.id.iv_volume) {
            doMute();

        } else if (id == R.id.ad_detail) {
            if (mListener != null) {
                mListener.detail();
            }

        } else if (id == R.id.ad_time) {
            // A skippable label ends the ad through onSkipAd. Otherwise the tap is only reported
            // as onTimeClick, and the countdown continues.
            if (isSkip) {
                handler.removeCallbacks(timerRunnable);
                isStart = false;
                release();
                if (mListener != null) {
                    mListener.onSkipAd();
                }
            } else {
                if (mListener != null) {
                    mListener.onTimeClick();
                }
            }

        } else if (id == R.id.iv_play) {
            // Requires attach to have been called, or mControlWrapper is null.
            mControlWrapper.togglePlay();
        }
    }

    private void doMute() {
        boolean isMute = mControlWrapper.isMute();
        isMute = !isMute;
        mControlWrapper.setMute(isMute);
        // The icon is chosen from the wrapper's mute state read back after the change, not from
        // the requested value.
        mVolume.setImageResource(mControlWrapper.isMute() ? R.drawable.oxplayer_ic_action_volume_off : R.drawable.oxplayer_ic_action_volume_up);
    }

    public void setListener(AdControlListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks for the ad's lifecycle and taps: onSkipAd comes from tapping the label, onSkip
     * from a call to skip().
     */
    public interface AdControlListener {
        void onComplete();

        void toggleFullScreen();

        void detail();

        void back();

        void onSkipAd();

        void onTimeClick();

        void onSkip();

        void onAdClick();
    }

    /**
     * Takes effect at the next label update and the next label tap; the current text is not
     * redrawn.
     */
    public void setIsSkip(boolean isSkip) {
        this.isSkip = isSkip;
    }

    /**
     * Reschedules itself every second until duration is already 0 at the start of a tick or it is
     * removed. At zero it reports completion and stops, even while paused.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (duration == 0) {
                if (mListener != null) {
                    mListener.onComplete();
                }
                isStart = false;
                AdControlView.this.release();
                return;
            }
            if (isStart) {
                setDuration(--duration);
            }
            handler.postDelayed(this, delayTime);
        }
    };

    /**
     * Uses the same two label formats as setProgress, so both paths show the same text.
     */
    private void setDuration(Integer duration) {
        this.duration = duration;
        if (isSkip) {
            mAdTime.setText(String.format("%s | 跳过", duration));
        } else {
            mAdTime.setText(String.format("%s", duration));
        }
    }

    public void showBack() {
        mBack.setVisibility(View.VISIBLE);
    }

    /**
     * Only cancels the pending tick; the listener, image and label stay as they are.
     */
    public void release() {
        handler.removeCallbacks(timerRunnable);
    }

    /**
     * The timer keeps ticking, but the count holds until start() is called.
     */
    public void pause() {
        isStart = false;
    }

    public void start() {
        isStart = true;
    }

    /**
     * Ends the ad from code. The listener gets onSkip here rather than the onSkipAd sent when the
     * label is tapped.
     */
    public void skip() {
        handler.removeCallbacks(timerRunnable);
        isStart = false;
        release();
        if (mListener != null) {
            mListener.onSkip();
        }
    }
}
