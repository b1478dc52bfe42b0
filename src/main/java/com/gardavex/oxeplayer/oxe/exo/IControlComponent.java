package com.gardavex.oxeplayer.oxe.exo;

import android.view.View;
import android.view.animation.Animation;

import androidx.annotation.NonNull;

/**
 * A view the controller lays over the video. The controller passes it the play and player states,
 * the progress, its visibility and the lock state.
 */
public interface IControlComponent {
    void attach(@NonNull ControlWrapper controlWrapper);

    View getView();

    void onVisibilityChanged(boolean isVisible, Animation anim);

    void onPlayStateChanged(int playState);

    void onPlayerStateChanged(int playerState);

    void setProgress(int duration, int position);

    void onLockStateChanged(boolean isLocked);
}
