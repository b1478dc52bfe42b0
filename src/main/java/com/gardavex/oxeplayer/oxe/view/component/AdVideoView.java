package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.view.StandardVideoController;

/**
 * 视频广告: the ad before an item, over the main player. A "video" ad plays in a plain VideoView of
 * its own (so its completion does not move the main player's list on), with AdControlView on that
 * player's controller; an "image" ad shows in AdControlView, which counts its seconds down. Ending,
 * skipping or completing the ad releases its player; after release the ad does not start again.
 */
public class AdVideoView extends FrameLayout implements IControlComponent {
    /** The main player's wrapper: full screen is the main player's. */
    private ControlWrapper mControlWrapper;
    private final VideoView mAdPlayer;
    private final AdControlView mAdControlView;
    private AdVideoListener mListener;
    private boolean mIsVideo;
    private boolean mReleased;

    public AdVideoView(@NonNull Context context) {
        super(context);
        mAdPlayer = new VideoView(context);
        StandardVideoController controller = new StandardVideoController(context);
        mAdControlView = new AdControlView(context);
        controller.addControlComponent(mAdControlView);
        mAdPlayer.setVideoController(controller);
        addView(mAdPlayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mAdControlView.setListener(new AdControlView.AdControlListener() {
            @Override
            public void onComplete() {
                release();
                if (mListener != null) {
                    mListener.onComplete();
                }
            }

            @Override
            public void toggleFullScreen() {
                if (mControlWrapper.isFullScreen()) {
                    mControlWrapper.stopFullScreen();
                } else {
                    mControlWrapper.startFullScreen();
                }
            }

            @Override
            public void detail() {
                if (mListener != null) {
                    mListener.detail();
                }
            }

            @Override
            public void back() {
                if (mListener != null) {
                    mListener.onBack();
                }
            }

            @Override
            public void onSkipAd() {
                release();
                if (mListener != null) {
                    mListener.onSkipAd();
                }
            }

            @Override
            public void onTimeClick() {
                if (mListener != null) {
                    mListener.onTimeClick();
                }
            }

            @Override
            public void onSkip() {
                release();
                if (mListener != null) {
                    mListener.onSkip();
                }
            }

            @Override
            public void onAdClick() {
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public void showBack() {
        mAdControlView.showBack();
    }

    public void setListener(AdVideoListener listener) {
        mListener = listener;
    }

    /**
     * @param isShowSkip the time label also skips the ad when tapped
     * @param type       "image" for an image counted down for duration seconds, else a video
     */
    public void play(String url, boolean isShowSkip, String type, int duration) {
        mAdControlView.setIsSkip(isShowSkip);
        if ("image".equals(type)) {
            mAdControlView.setImage(url, type, duration);
        } else {
            mIsVideo = true;
            mAdPlayer.setUrl(url);
            mAdPlayer.start();
        }
    }

    public void pause() {
        mAdControlView.pause();
        mAdPlayer.pause();
    }

    public void start() {
        if (mReleased) {
            return;
        }
        mAdControlView.start();
        if (mIsVideo) {
            mAdPlayer.start();
        }
    }

    /**
     * Skips the ad from the page: the listener hears onSkip. A released ad is over: nothing to skip.
     */
    public void skip() {
        if (mReleased) {
            return;
        }
        mAdControlView.skip();
    }

    public void release() {
        mReleased = true;
        mAdControlView.release();
        mAdPlayer.release();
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

    public interface AdVideoListener {
        void onAdClick();

        void onSkipAd();

        void onComplete();

        void onBack();

        void detail();

        void onSkip();

        void onTimeClick();
    }
}
