package com.gardavex.oxeplayer.oxe.exo.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.ExoMediaSourceHelper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.ijk.IjkVideoView;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.view.StandardVideoController;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayerCoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void playable() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    @Test
    public void listFromJsonFillsMissingKeys() throws Exception {
        List<VideoInfoModel> list = ModuleUtil.getfixdList(new JSONArray("[{\"url\":\"a.mp4\"},{\"title\":\"t\",\"vid\":\"7\"}]"), true);
        assertEquals(2, list.size());
        assertEquals("a.mp4", list.get(0).getUrl());
        assertEquals("", list.get(0).getTitle());
        assertTrue(list.get(0).isLive());
        assertEquals("t", list.get(1).getTitle());
        assertEquals("7", list.get(1).getVid());
        assertEquals("", list.get(1).getUrl());
        assertEquals(0, ModuleUtil.getfixdList(null, false).size());
    }

    @Test
    public void urlWithoutSchemeResolvesAgainstAssetsOrBundleUrl() {
        AssetUtil util = AssetUtil.getInstance();
        util.setBaseUrl("apps/x/www");
        assertEquals("file:///android_asset/apps/x/www/static/a.mp4", util.getUrl("static/a.mp4"));
        assertEquals("http://h/b.mp4", util.getUrl("http://h/b.mp4"));
        util.setBaseUrl("http://127.0.0.1/app/www");
        assertEquals("http://127.0.0.1/app/www/static/a.mp4", util.getUrl("static/a.mp4"));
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
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(List.of(1, 2, 3, 5), listened);
        assertEquals(List.of("attach", "1", "2", "3", "progress 10000/0", "progress 10000/1000"), seen.subList(0, 6));
        assertEquals("5", seen.get(seen.size() - 1));
    }

    @Test
    public void liveOptionsReachTheNextPlayersEngine() {
        IjkVideoView view = new IjkVideoView(context);
        view.setEnableAccurateSeek(true);
        view.addFormatOption("probesize", "1024");
        view.addCodecOption("skip_loop_filter", 48);
        view.setUrl("rtmp://127.0.0.1/live");
        view.start();
        IjkMediaPlayer engine = (IjkMediaPlayer) view.mMediaPlayer;
        assertEquals(1L, engine.getOptions(IjkMediaPlayer.OPT_CATEGORY_PLAYER).get("enable-accurate-seek"));
        assertEquals("1024", engine.getOptions(IjkMediaPlayer.OPT_CATEGORY_FORMAT).get("probesize"));
        assertEquals(48L, engine.getOptions(IjkMediaPlayer.OPT_CATEGORY_CODEC).get("skip_loop_filter"));
    }

    @Test
    public void cachedHttpVideoIsSavedPlayedFromCacheAndCleared() throws Exception {
        byte[] video = new byte[300_000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        AtomicInteger requests = new AtomicInteger();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, video.length);
            exchange.getResponseBody().write(video);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
            ExoVideoView view = new ExoVideoView(context);
            view.setCacheEnabled(true);
            view.setUrl(url);
            view.start();
            File cached = ExoMediaSourceHelper.getInstance(context).getCacheFile(url);
            for (int i = 0; i < 100 && !cached.exists(); i++) {
                Thread.sleep(50);
            }
            assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
            view.release();
            view.start();
            ShadowLooper.idleMainLooper();
            assertTrue(view.isPlaying());
            assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(view.mMediaPlayer).getDataSource());
            assertEquals(1, requests.get());
            ExoMediaSourceHelper.getInstance(context).clearCache();
            assertFalse(cached.exists());
            assertEquals(0, cached.getParentFile().list().length);
        } finally {
            server.stop(0);
        }
    }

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
