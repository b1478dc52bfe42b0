/*
 * Fans player events out to a list of control components laid over the video. The player hands
 * itself in through setMediaPlayer, which wraps it in a ControlWrapper that is passed to every
 * component; components added later are attached the same way. Play-state changes run a
 * main-thread progress loop that starts on playing, survives prepared and stops on any other
 * state. Visibility, lock and the screenshot switch are kept in fields so isShowing, isLocked and
 * isShowShot can report them. Broadcasts iterate over a copy of the list, so a component may add
 * or remove components from inside a callback without a ConcurrentModificationException.
 */
package com.gardavex.oxeplayer.oxe.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.view.component.MainView;
import com.gardavex.oxeplayer.oxe.view.component.TitleView;
import com.gardavex.oxeplayer.oxe.widget.SmartImageView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Lies over the video and holds the control components: passes them the play and player states,
 * the progress (every second while playing), their visibility and the lock state. A tap shows or
 * hides them unless locked.
 */
public class StandardVideoController extends FrameLayout {
    /**
     * Milliseconds between two progress pushes.
     */
    private static final int PROGRESS_INTERVAL = 1000;
    private final List<IControlComponent> mComponents = new ArrayList<>();
    private ControlWrapper mControlWrapper;
    private VideoView mPlayer;
    /**
     * Starts true, so the first tap hides the controls.
     */
    private boolean mShowing = true;
    private boolean mIsLocked;
    private boolean mShowShot;
    /**
     * Keeps mProgress from being posted twice; it is cleared by stopProgress or when the loop
     * finds the player stopped.
     */
    private boolean mProgressRunning;
    /** The item's thumb, shown until playback starts. */
    private SmartImageView mPoster;
    /**
     * Bound to the main looper, so setProgress reaches components on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mProgress = new Runnable() {
        @Override
        public void run() {
            // Both values are read fresh on each tick and narrowed to int for the components.
            int duration = (int) mPlayer.getDuration();
            int position = (int) mPlayer.getCurrentPosition();
            for (IControlComponent c : new ArrayList<>(mComponents)) {
                c.setProgress(duration, position);
            }
            // The loop reschedules itself only while the player plays; otherwise it ends and
            // clears the flag, so a later startProgress can restart it.
            if (mPlayer.isPlaying()) {
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            } else {
                mProgressRunning = false;
            }
        }
    };

    public StandardVideoController(@NonNull Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While locked, taps neither show nor hide; the lock button must release it.
                if (mIsLocked) {
                    return;
                }
                if (mShowing) {
                    hide();
                } else {
                    show();
                }
            }
        });
    }

    /**
     * Called by the player it is set on.
     */
    public void setMediaPlayer(VideoView player) {
        mPlayer = player;
        // A new wrapper is made on each call and handed again to every component already added.
        mControlWrapper = new ControlWrapper(player, this);
        for (IControlComponent c : mComponents) {
            c.attach(mControlWrapper);
        }
    }

    public void addControlComponent(IControlComponent... components) {
        for (IControlComponent c : components) {
            mComponents.add(c);
            // Components added before a player exists get their wrapper later, in setMediaPlayer.
            if (mControlWrapper != null) {
                c.attach(mControlWrapper);
            }
            View view = c.getView();
            if (view != null) {
                // A view can have only one parent, and addView throws if it already has one, so it
                // is detached first.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                // Appended, so each component's view lies above the ones added before it.
                addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Removes every component and the poster.
     */
    public void removeAllControlComponent() {
        for (IControlComponent c : mComponents) {
            removeView(c.getView());
        }
        mComponents.clear();
        if (mPoster != null) {
            // The poster is a child of its own, outside mComponents, so it is removed separately.
            removeView(mPoster);
            mPoster = null;
        }
    }

    /**
     * Adds the title and main views, and the item's thumb as a poster until playback starts. The
     * main view learns "live" from its own data (the item's isLive) and hides seeking then.
     */
    public void addDefaultControlComponent(TitleView titleView, boolean isLive, MainView mainView, JSONObject uzContext, VideoInfoModel bean, VideoView.OnActionListener listener) {
        String thumb = bean.getThumb();
        // A null or empty thumb adds no poster.
        if (thumb != null && thumb.length() > 0) {
            mPoster = new SmartImageView(getContext());
            mPoster.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mPoster.setImageUrl(thumb);
            // Index 0 puts the poster beneath every component view.
            addView(mPoster, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        addControlComponent(titleView, mainView);
    }

    public void setPlayState(int playState) {
        // Playing hides the poster and starts the loop. Prepared leaves the loop as it is. Any
        // other state, such as paused, stops it.
        if (playState == VideoView.STATE_PLAYING) {
            if (mPoster != null) {
                mPoster.setVisibility(GONE);
            }
            startProgress();
        } else if (playState != VideoView.STATE_PREPARED) {
            stopProgress();
        }
        for (IControlComponent c : new ArrayList<>(mComponents)) {
            c.onPlayStateChanged(playState);
        }
    }

    public void setPlayerState(int playerState) {
        for (IControlComponent c : new ArrayList<>(mComponents)) {
            c.onPlayerStateChanged(playerState);
        }
    }

    public void startProgress() {
        // mProgress reads mPlayer, so the loop is not started before setMediaPlayer.
        if (!mProgressRunning && mPlayer != null) {
            mProgressRunning = true;
            mHandler.post(mProgress);
        }
    }

    public void stopProgress() {
        mProgressRunning = false;
        // Drops a pending tick, so no further progress arrives until startProgress.
        mHandler.removeCallbacks(mProgress);
    }

    public boolean isShowing() {
        return mShowing;
    }

    public void show() {
        // Only the flag and the broadcast change here; each component decides what to show, and no
        // animation is passed.
        mShowing = true;
        for (IControlComponent c : new ArrayList<>(mComponents)) {
            c.onVisibilityChanged(true, null);
        }
    }

    public void hide() {
        mShowing = false;
        for (IControlComponent c : new ArrayList<>(mComponents)) {
            c.onVisibilityChanged(false, null);
        }
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    public void setLocked(boolean locked) {
        // The tap listener reads this flag, so taps stay ignored until it is cleared.
        mIsLocked = locked;
        for (IControlComponent c : new ArrayList<>(mComponents)) {
            c.onLockStateChanged(locked);
        }
    }

    public void showShot(boolean showShot) {
        // Only stored; it is read back through isShowShot.
        mShowShot = showShot;
    }

    public boolean isShowShot() {
        return mShowShot;
    }
}
