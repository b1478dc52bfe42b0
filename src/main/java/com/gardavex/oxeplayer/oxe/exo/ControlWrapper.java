/*
 * Gives components one object for both the VideoView and its StandardVideoController, and each
 * method forwards directly to one of the two. Playback, mute, speed, full screen, screenshot and
 * scaling go to the player; progress, showing, lock and screenshot-button state go to the
 * controller. Its only state is the two references fixed at construction.
 */
package com.gardavex.oxeplayer.oxe.exo;

import android.graphics.Bitmap;

import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.view.StandardVideoController;

/**
 * The player and its controller, as the components see them.
 */
public class ControlWrapper {
    private final VideoView mPlayer;
    private final StandardVideoController mController;

    public ControlWrapper(VideoView player, StandardVideoController controller) {
        mPlayer = player;
        mController = controller;
    }

    public void pause() {
        mPlayer.pause();
    }

    public boolean isPlaying() {
        return mPlayer.isPlaying();
    }

    /**
     * Reads the player's current state first, so a player that is not playing starts and a playing
     * one pauses.
     */
    public void togglePlay() {
        if (isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
    }

    public void seekTo(long pos) {
        mPlayer.seekTo(pos);
    }

    public boolean isMute() {
        return mPlayer.isMute();
    }

    public void setMute(boolean isMute) {
        mPlayer.setMute(isMute);
    }

    public void setSpeed(float speed) {
        mPlayer.setSpeed(speed);
    }

    public float getSpeed() {
        return mPlayer.getSpeed();
    }

    public boolean isFullScreen() {
        return mPlayer.isFullScreen();
    }

    public void startFullScreen() {
        mPlayer.startFullScreen();
    }

    public void stopFullScreen() {
        mPlayer.stopFullScreen();
    }

    public Bitmap doScreenShot() {
        return mPlayer.doScreenShot();
    }

    public void setScreenScaleType(int screenScaleType) {
        mPlayer.setScreenScaleType(screenScaleType);
    }

    public void startProgress() {
        mController.startProgress();
    }

    public boolean isShowing() {
        return mController.isShowing();
    }

    public boolean isLocked() {
        return mController.isLocked();
    }

    public void setLocked(boolean locked) {
        mController.setLocked(locked);
    }

    public boolean isShowShot() {
        return mController.isShowShot();
    }
}
