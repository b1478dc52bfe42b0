/*
 * Chooses how a video's source reaches the MediaPlayer that the base player has just created. When
 * the cache is switched on and the url is plain http or https, ExoMediaSourceHelper takes over the
 * source. Every other case, including asset urls, local paths and other schemes, goes to the base
 * VideoView, as it also does whenever the cache is off.
 */
package com.gardavex.oxeplayer.oxe.exo.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavex.oxeplayer.oxe.exo.ExoMediaSourceHelper;

import java.io.IOException;

/**
 * The on-demand player: with the cache on, a http(s) video plays through ExoMediaSourceHelper.
 */
public class ExoVideoView extends VideoView {
    private boolean mIsCacheEnabled;

    public ExoVideoView(@NonNull Context context) {
        super(context);
    }

    public ExoVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Read only when a video is prepared, so changing it affects the next start or replay, not the
     * current playback.
     */
    public void setCacheEnabled(boolean isEnableCache) {
        mIsCacheEnabled = isEnableCache;
    }

    @Override
    protected void setDataSource(MediaPlayer player, String url) throws IOException {
        if (mIsCacheEnabled && (url.startsWith("http://") || url.startsWith("https://"))) {
            ExoMediaSourceHelper.getInstance(getContext()).setDataSource(player, url);
        } else {
            super.setDataSource(player, url);
        }
    }
}
