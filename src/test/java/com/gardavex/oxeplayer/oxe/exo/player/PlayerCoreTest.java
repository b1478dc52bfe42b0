/*
 * A VideoView plays a stubbed 10-second file through a StandardVideoController that carries a
 * recording control component. The test checks that state listeners see states 1, 2, 3 and then 5,
 * and that the component receives attach, each play state and the progress reports in order.
 */
package com.gardavex.oxeplayer.oxe.exo.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.view.StandardVideoController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerCoreTest {
    /**
     * The application context is enough; no activity is built.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void playable() {
        // Every data source reports 10000 ms and no preparation delay, so start plays after one
        // idle.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void urlPreparesPlaysAndReportsStates() {
        VideoView view = new VideoView(context);
        List<Integer> listened = new ArrayList<>();
        view.addOnStateChangeListener(new VideoView.SimpleOnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                listened.add(playState);
            }
        });
        List<String> seen = new ArrayList<>();
        StandardVideoController controller = new StandardVideoController(context);
        controller.addControlComponent(new Recorder(seen));
        view.setVideoController(controller);
        view.setUrl("file:///sdcard/a.mp4");
        view.start();
        ShadowLooper.idleMainLooper();
        assertTrue(view.isPlaying());
        assertEquals(10000, view.getDuration());
        // Moving 11 seconds passes the end of the clip, so the final state 5 is reported.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(List.of(1, 2, 3, 5), listened);
        // Progress comes as duration then position: first at 0, then at 1000 after one second of
        // play.
        assertEquals(List.of("attach", "1", "2", "3", "progress 10000/0", "progress 10000/1000"), seen.subList(0, 6));
        assertEquals("5", seen.get(seen.size() - 1));
    }

    /**
     * Records attach, each play state and each progress call as strings. It returns no view, and
     * the rest of its callbacks do nothing.
     */
    private static class Recorder implements IControlComponent {
        private final List<String> seen;

        Recorder(List<String> seen) {
            this.seen = seen;
        }

        public void attach(ControlWrapper controlWrapper) {
            seen.add("attach");
        }

        public View getView() {
            return null;
        }

        public void onVisibilityChanged(boolean isVisible, Animation anim) {
        }

        public void onPlayStateChanged(int playState) {
            seen.add(String.valueOf(playState));
        }

        public void onPlayerStateChanged(int playerState) {
        }

        public void setProgress(int duration, int position) {
            seen.add("progress " + duration + "/" + position);
        }

        public void onLockStateChanged(boolean isLocked) {
        }
    }
}
