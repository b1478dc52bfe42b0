/*
 * Supplies IjkMediaPlayer as the engine of the shared VideoView. The add…Option methods store each
 * option by category and name in an insertion-ordered map. createPlayer() copies all of them into
 * each new engine, in the order their keys were first added. Options therefore take effect on the
 * next prepare, whether from start(), replay() or next(); an engine already playing keeps the
 * options it was created with.
 */
package com.gardavex.oxeplayer.oxe.ijk;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gardavex.oxeplayer.oxe.exo.player.VideoView;

import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The live player: plays through an IjkMediaPlayer given the options set here, in their order.
 */
public class IjkVideoView extends VideoView {
    /** Each option as {category, name, value (String or Long)}; a name set again in its category replaces it. */
    private final Map<String, Object[]> mOptions = new LinkedHashMap<>();

    public IjkVideoView(@NonNull Context context) {
        super(context);
    }

    public IjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IjkVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * An int argument widens to long and so picks the long overload, giving 1 or 0.
     */
    public void setEnableAccurateSeek(boolean isEnable) {
        addPlayerOption("enable-accurate-seek", isEnable ? 1 : 0);
    }

    public void addFormatOption(String name, String value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, name, value);
    }

    public void addFormatOption(String name, long value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, name, value);
    }

    public void addCodecOption(String name, String value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, name, value);
    }

    public void addCodecOption(String name, long value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, name, value);
    }

    public void addSwsOption(String name, String value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_SWS, name, value);
    }

    public void addSwsOption(String name, long value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_SWS, name, value);
    }

    public void addPlayerOption(String name, String value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, name, value);
    }

    public void addPlayerOption(String name, long value) {
        addOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, name, value);
    }

    private void addOption(int category, String name, Object value) {
        // Because the key is "category:name", the same name may exist in different categories.
        // Setting a key again replaces its value but keeps its first position: for example, player
        // "x"=1, then format "y", then player "x"=0 applies x=0 before y.
        mOptions.put(category + ":" + name, new Object[]{category, name, value});
    }

    @Override
    protected MediaPlayer createPlayer() {
        IjkMediaPlayer player = new IjkMediaPlayer();
        // A long value was boxed to Long when it was stored, so any value that is not a String is
        // read back as a Long.
        for (Object[] option : mOptions.values()) {
            if (option[2] instanceof String) {
                player.setOption((Integer) option[0], (String) option[1], (String) option[2]);
            } else {
                player.setOption((Integer) option[0], (String) option[1], (Long) option[2]);
            }
        }
        return player;
    }
}
