/*
 * Plays one url with a replaceable MediaPlayer engine on a TextureView, under a controller.
 * start() runs startPrepare(), which creates the engine, wires its callbacks, gives it the source
 * and calls prepareAsync. The callbacks then drive the play state, and setPlayState() passes each
 * state to the controller and to every registered listener. The surface callbacks attach the
 * engine to the surface, whichever of the two exists first. Full screen moves mPlayerContainer
 * between this view and the activity's content view. Subclasses change the engine through
 * createPlayer() and the source through setDataSource().
 */
package com.gardavex.oxeplayer.oxe.exo.player;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.view.StandardVideoController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays one url through Android's MediaPlayer on a TextureView, with a controller over it. The
 * player does not wait for the surface: it prepares at once and gets the surface when it exists.
 */
public class VideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    /**
     * Play states, in order: IDLE, then PREPARING, PREPARED, PLAYING and PAUSED, and COMPLETED at
     * the end; ERROR can occur from PREPARING onwards. isInPlaybackState() is true only for
     * PREPARED, PLAYING, PAUSED and COMPLETED.
     */
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;
    /**
     * Player states tell whether mPlayerContainer sits in this view (NORMAL) or in the activity's
     * content view (FULL_SCREEN).
     */
    public static final int PLAYER_NORMAL = 10;
    public static final int PLAYER_FULL_SCREEN = 11;
    /** Screen scale types: the whole video inside the view, stretched to the view, cropped to fill it. */
    public static final int SCREEN_SCALE_DEFAULT = 0;
    public static final int SCREEN_SCALE_MATCH_PARENT = 3;
    public static final int SCREEN_SCALE_CENTER_CROP = 5;

    protected MediaPlayer mMediaPlayer;
    protected String mUrl;
    protected StandardVideoController mController;
    protected OnActionListener listener;
    /**
     * Stored so that each new engine gets the setting in startPrepare(), and also applied at once
     * to a live engine.
     */
    protected boolean mIsLooping;
    protected int mCurrentScreenScaleType = SCREEN_SCALE_DEFAULT;
    protected int mCurrentPlayState = STATE_IDLE;
    protected int mCurrentPlayerState = PLAYER_NORMAL;
    /** Holds the texture and the controller; it is what moves into the content view in full screen. */
    protected FrameLayout mPlayerContainer;
    protected RenderView mRenderView;
    /**
     * Kept between the surface callbacks so that an engine created after the texture appears still
     * receives it in startPrepare().
     */
    private Surface mSurface;
    private boolean mIsMute;
    private float mLeftVolume = 1f, mRightVolume = 1f;
    private float mSpeed = 1f;
    /** Position to go to once prepared (replay without reset, a seek before prepared). */
    private long mCurrentPosition;
    /** Cleared by a pause while preparing: the video then stays prepared instead of playing. */
    private boolean mStartOnPrepared;
    private final List<OnStateChangeListener> mStateListeners = new ArrayList<>();

    public VideoView(@NonNull Context context) {
        this(context, null);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The render view is added first, so a controller added later by setVideoController() is drawn
     * above the video.
     */
    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPlayerContainer = new FrameLayout(context);
        mPlayerContainer.setBackgroundColor(0xFF000000);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRenderView = new RenderView(context);
        mRenderView.setSurfaceTextureListener(this);
        mPlayerContainer.addView(mRenderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Any previous controller is taken out first. The new one is detached from its old parent
     * because addView throws IllegalStateException for a view that already has a parent.
     */
    public void setVideoController(StandardVideoController controller) {
        if (mController != null) {
            mPlayerContainer.removeView(mController);
        }
        mController = controller;
        if (controller != null) {
            if (controller.getParent() != null) {
                ((ViewGroup) controller.getParent()).removeView(controller);
            }
            controller.setMediaPlayer(this);
            mPlayerContainer.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public void addOnStateChangeListener(OnStateChangeListener l) {
        mStateListeners.add(l);
    }

    /**
     * Prepares and plays the url when idle; resumes it when prepared, paused or completed.
     */
    public void start() {
        // ERROR is treated like IDLE, so start() after a failure prepares the url again from
        // scratch.
        if (mCurrentPlayState == STATE_IDLE || mCurrentPlayState == STATE_ERROR) {
            startPrepare();
        } else if (mCurrentPlayState == STATE_PREPARING) {
            mStartOnPrepared = true;
        } else if (isInPlaybackState() && mCurrentPlayState != STATE_PLAYING) {
            mMediaPlayer.start();
            applySpeed();
            setKeepScreenOn(true);
            setPlayState(STATE_PLAYING);
        }
    }

    private void startPrepare() {
        // With no url, this returns without changing the state, the engine or the pending
        // position.
        if (mUrl == null || mUrl.length() == 0) {
            return;
        }
        // Each prepare gets a fresh engine, and the old one is released first.
        releasePlayer();
        mStartOnPrepared = true;
        mMediaPlayer = createPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setPlayState(STATE_PREPARED);
                // A position saved by replay(false) or by an early seekTo() is applied before
                // playback starts, then cleared so it is not applied again.
                if (mCurrentPosition > 0) {
                    mp.seekTo((int) mCurrentPosition);
                    mCurrentPosition = 0;
                }
                if (mStartOnPrepared) {
                    mp.start();
                    // A new engine starts at speed 1, so the speed only needs setting when it
                    // differs.
                    if (mSpeed != 1f) {
                        applySpeed();
                    }
                    setPlayState(STATE_PLAYING);
                } else {
                    // Prepared but not started, because pause() came during preparing; the screen
                    // is allowed to sleep.
                    setKeepScreenOn(false);
                }
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setKeepScreenOn(false);
                setPlayState(STATE_PLAYBACK_COMPLETED);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true means MediaPlayer does not also call the completion listener
                // after this error.
                setPlayState(STATE_ERROR);
                return true;
            }
        });
        mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // The texture measures itself to the reported video size, as traced in
                // RenderView.onMeasure.
                mRenderView.setVideoSize(width, height);
            }
        });
        // Looping, volume and mute set before this prepare carry over to the new engine.
        mMediaPlayer.setLooping(mIsLooping);
        applyVolume();
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        try {
            // PREPARING must be set before prepareAsync returns control, so that start() and
            // pause() during preparation take their flag branches.
            setDataSource(mMediaPlayer, AssetUtil.getInstance().getUrl(mUrl));
            setKeepScreenOn(true);
            setPlayState(STATE_PREPARING);
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            setKeepScreenOn(false);
            setPlayState(STATE_ERROR);
        }
    }

    /**
     * The engine of the next play. Views with another engine return theirs.
     */
    protected MediaPlayer createPlayer() {
        // Called once for each prepare, by startPrepare().
        return new MediaPlayer();
    }

    /**
     * Gives the player its source: an asset of the app, or any path or url MediaPlayer opens.
     */
    protected void setDataSource(MediaPlayer player, String url) throws IOException {
        if (url.startsWith(AssetUtil.ASSET_PREFIX)) {
            player.setDataSource(getContext().getAssets().openFd(url.substring(AssetUtil.ASSET_PREFIX.length())));
        } else {
            player.setDataSource(getContext(), Uri.parse(url));
        }
    }

    public void pause() {
        // During preparation only the flag is cleared, so the video stops at PREPARED instead of
        // playing.
        if (mCurrentPlayState == STATE_PREPARING) {
            mStartOnPrepared = false;
        } else if (isPlaying()) {
            mMediaPlayer.pause();
            setKeepScreenOn(false);
            setPlayState(STATE_PAUSED);
        }
    }

    /**
     * Releases the engine and goes back to idle with no url, as a new player: start() does nothing
     * until a url is set again.
     */
    public void release() {
        // The url is cleared even when no engine exists, but the state changes only if an engine
        // was released.
        mUrl = null;
        if (mMediaPlayer != null) {
            releasePlayer();
            mCurrentPosition = 0;
            setKeepScreenOn(false);
            setPlayState(STATE_IDLE);
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    public void replay(boolean resetPosition) {
        // The position is read before the release, because getCurrentPosition() returns 0 once the
        // engine is gone.
        long position = resetPosition ? 0 : getCurrentPosition();
        releasePlayer();
        mCurrentPosition = position;
        startPrepare();
    }

    public void seekTo(long pos) {
        // Before the engine is prepared, the position is stored and applied in onPrepared. It is
        // cast to int milliseconds, which is what MediaPlayer.seekTo takes.
        if (isInPlaybackState()) {
            mMediaPlayer.seekTo((int) pos);
        } else {
            mCurrentPosition = pos;
        }
    }

    public long getDuration() {
        // Returns 0 outside the playback states, including while preparing.
        return isInPlaybackState() ? mMediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    protected boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentPlayState != STATE_ERROR && mCurrentPlayState != STATE_IDLE
                && mCurrentPlayState != STATE_PREPARING;
    }

    /**
     * Muting sends 0 to the engine but keeps the stored volumes, so unmuting brings them back.
     */
    public void setMute(boolean isMute) {
        mIsMute = isMute;
        applyVolume();
    }

    public boolean isMute() {
        return mIsMute;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        mLeftVolume = leftVolume;
        mRightVolume = rightVolume;
        applyVolume();
    }

    private void applyVolume() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(mIsMute ? 0 : mLeftVolume, mIsMute ? 0 : mRightVolume);
        }
    }

    public void setSpeed(float speed) {
        mSpeed = speed;
        // When not playing, the speed is only stored; start() and onPrepared apply it later.
        if (isPlaying()) {
            applySpeed();
        }
    }

    public float getSpeed() {
        return mSpeed;
    }

    /** Setting a speed starts a paused MediaPlayer, so it is applied only while playing. */
    private void applySpeed() {
        mMediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(mSpeed));
    }

    public void setLooping(boolean looping) {
        mIsLooping = looping;
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(looping);
        }
    }

    public void setScreenScaleType(int screenScaleType) {
        mCurrentScreenScaleType = screenScaleType;
        // Remeasures the texture with the new type; the value should be one of the three
        // SCREEN_SCALE constants.
        mRenderView.requestLayout();
    }

    /**
     * The current frame; without a surface yet (no frame drawn), the player's view as drawn.
     */
    public Bitmap doScreenShot() {
        Bitmap bitmap = mRenderView.getBitmap();
        if (bitmap == null) {
            // Both sides are at least 1 pixel, because Bitmap.createBitmap throws for a zero width
            // or height, such as that of a view not yet laid out.
            bitmap = Bitmap.createBitmap(Math.max(mPlayerContainer.getWidth(), 1), Math.max(mPlayerContainer.getHeight(), 1), Bitmap.Config.ARGB_8888);
            mPlayerContainer.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    public boolean isFullScreen() {
        return mCurrentPlayerState == PLAYER_FULL_SCREEN;
    }

    /**
     * Moves the player (texture and controller) into the activity's content view.
     */
    public void startFullScreen() {
        ViewGroup content = getContentView();
        // Without an activity in the context chain, full screen cannot start and the state stays
        // NORMAL.
        if (isFullScreen() || content == null) {
            return;
        }
        // The container has to leave this view before it is added to the content view, since a
        // view has only one parent.
        removeView(mPlayerContainer);
        content.addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_FULL_SCREEN);
    }

    /**
     * Moves the player back into this view.
     */
    public void stopFullScreen() {
        if (!isFullScreen()) {
            return;
        }
        ((ViewGroup) mPlayerContainer.getParent()).removeView(mPlayerContainer);
        addView(mPlayerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setPlayerState(PLAYER_NORMAL);
    }

    /**
     * Leaves full screen first, so the player does not stay over the activity: through the view's
     * own exit (which gives the orientation back), then directly where that exit could not act.
     */
    @Override
    public void removeAllViews() {
        // exitFullScreen() may be overridden; stopFullScreen() afterwards returns at once if that
        // exit has already moved the player back.
        exitFullScreen();
        stopFullScreen();
        super.removeAllViews();
    }

    private ViewGroup getContentView() {
        Context context = getContext();
        // Unwraps wrapper contexts until an Activity is reached. A chain with no Activity gives
        // null.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? ((Activity) context).findViewById(android.R.id.content) : null;
    }

    protected void setPlayState(int playState) {
        mCurrentPlayState = playState;
        if (mController != null) {
            mController.setPlayState(playState);
        }
        // Iterating over a copy lets a listener add a listener without a
        // ConcurrentModificationException.
        for (OnStateChangeListener l : new ArrayList<>(mStateListeners)) {
            l.onPlayStateChanged(playState);
        }
    }

    protected void setPlayerState(int playerState) {
        mCurrentPlayerState = playerState;
        if (mController != null) {
            mController.setPlayerState(playerState);
        }
        for (OnStateChangeListener l : new ArrayList<>(mStateListeners)) {
            l.onPlayerStateChanged(playerState);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
        // If no engine exists yet, the surface waits in mSurface for the next startPrepare().
        mSurface = new Surface(surface);
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(mSurface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(null);
        }
        // Returning true lets the TextureView release the SurfaceTexture itself.
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
    }

    // Hooks the list players override; here the plain behaviour of a single-video player.

    /**
     * Plays the item at "index" of "data" (autoPlay as in the list players).
     */
    public void setData(JSONObject context, boolean isLive, boolean openCache, int radius) {
        // The items come from the "data" array, and "loop", "index" and "autoPlay" are read from
        // the same object.
        List<VideoInfoModel> list = ModuleUtil.getfixdList(context.optJSONArray("data"), isLive);
        setLooping(context.optBoolean("loop", false));
        // release() clears the url, so it has to run before setUrl().
        release();
        // An index outside the list, for example with an empty or absent "data", throws
        // IndexOutOfBoundsException.
        setUrl(list.get(context.optInt("index", 0)).getUrl());
        if (context.optBoolean("autoPlay", true)) {
            start();
        }
    }

    public void next() {
        // With a single video, next, prev and playIndex all restart the current url from 0.
        replay(true);
    }

    public void prev() {
        replay(true);
    }

    public void playIndex(int index) {
        replay(true);
    }

    public void openDanmaku() {
    }

    public void closeDanmaku() {
    }

    public void addDanmaku(String text, boolean isSelf) {
    }

    public void addDanmakus(JSONArray list) {
    }

    public void addVipView() {
    }

    public void removeVipView() {
    }

    public void enterFullScreen() {
        startFullScreen();
    }

    public void exitFullScreen() {
        stopFullScreen();
    }

    public void skip() {
    }

    /**
     * The video is paused first, then the engine is released and the url cleared.
     */
    public void clean() {
        pause();
        release();
    }

    public void updateData(int index, VideoInfoModel model) {
    }

    public void updateAll(List<VideoInfoModel> list) {
    }

    public void addComponent(JSONObject object) {
    }

    public boolean isLock() {
        // Without a controller the view never reports itself locked.
        return mController != null && mController.isLocked();
    }

    public interface OnActionListener {
        void onClick(JSONObject object);
    }

    public interface OnStateChangeListener {
        void onPlayerStateChanged(int playerState);

        void onPlayStateChanged(int playState);
    }

    /**
     * Empty implementations, so a listener overrides only the callback it needs.
     */
    public static class SimpleOnStateChangeListener implements OnStateChangeListener {
        @Override
        public void onPlayerStateChanged(int playerState) {
        }

        @Override
        public void onPlayStateChanged(int playState) {
        }
    }

    /**
     * The texture, measured for the video's size and the screen scale type and centred in the player.
     */
    protected class RenderView extends TextureView {
        /**
         * Both stay 0 until the engine reports a size. Until then, the texture fills the space it
         * is given.
         */
        private int mVideoWidth, mVideoHeight;

        RenderView(Context context) {
            super(context);
        }

        void setVideoSize(int width, int height) {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // For example, with a 1000x1000 view and 1920x1080 video, wider is true, so DEFAULT
            // gives 1000x562 and CENTER_CROP gives 1777x1000; MATCH_PARENT keeps 1000x1000.
            if (mVideoWidth > 0 && mVideoHeight > 0 && mCurrentScreenScaleType != SCREEN_SCALE_MATCH_PARENT) {
                // The products are taken as long so that large sizes cannot overflow int.
                boolean wider = (long) mVideoWidth * height > (long) width * mVideoHeight;
                if (wider == (mCurrentScreenScaleType != SCREEN_SCALE_CENTER_CROP)) {
                    height = (int) ((long) width * mVideoHeight / mVideoWidth);
                } else {
                    width = (int) ((long) height * mVideoWidth / mVideoHeight);
                }
            }
            setMeasuredDimension(width, height);
        }
    }
}
