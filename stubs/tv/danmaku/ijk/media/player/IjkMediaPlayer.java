/*
 * Stand-in for ijkplayer's IjkMediaPlayer (not served): Android's MediaPlayer does the playing; the
 * options it is given are kept, per category (1 format, 2 codec, 3 sws, 4 player).
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class IjkMediaPlayer extends MediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    private final Map<Integer, Map<String, Object>> mOptions = new HashMap<>();

    public void setOption(int category, String name, String value) {
        getOptions(category).put(name, value);
    }

    public void setOption(int category, String name, long value) {
        getOptions(category).put(name, value);
    }

    /** The options of a category, by name (String or Long values). */
    public Map<String, Object> getOptions(int category) {
        Map<String, Object> options = mOptions.get(category);
        if (options == null) {
            options = new LinkedHashMap<>();
            mOptions.put(category, options);
        }
        return options;
    }
}
