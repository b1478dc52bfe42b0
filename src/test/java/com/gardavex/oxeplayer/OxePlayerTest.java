/*
 * Robolectric tests that drive an OxePlayer component through a Weex instance. Each test builds
 * the component from its isLive and initVideoData attributes and lets the main looper run. It then
 * calls script methods or taps views, and checks titles, playback state and the global events the
 * instance records. setUp stubs every MediaPlayer data source as a 10-second clip and starts a
 * local HTTP server that returns a 4x4 PNG for ad images; tearDown stops that server. The helpers
 * find views by type and text, collect event codes, wait for images to load and read private
 * VideoView fields by reflection.
 */
package com.gardavex.oxeplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.oxe.exo.ExoMediaSourceHelper;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;
import com.gardavex.oxeplayer.oxe.view.StandardVideoController;
import com.gardavex.oxeplayer.oxe.view.component.AdImageView;
import com.gardavex.oxeplayer.oxe.view.component.AdVideoView;
import com.gardavex.oxeplayer.oxe.view.component.MDanmakuView;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OxePlayerTest {
    /**
     * A JSON fragment, not a whole object: tests wrap it in braces next to keys such as index, vad
     * or ad. It holds three items titled A, B and C with relative urls, so the base path the
     * component resolves is put in front of each url.
     */
    private static final String LIST = "\"data\":[{\"title\":\"A\",\"url\":\"static/a.mp4\",\"vid\":\"va\"},"
            + "{\"title\":\"B\",\"url\":\"static/b.mp4\",\"vid\":\"vb\"},{\"title\":\"C\",\"url\":\"static/c.mp4\",\"vid\":\"vc\"}]";
    private Activity activity;
    private WXSDKInstance instance;
    private HttpServer server;
    /**
     * URL of the PNG on the local server. It is built in setUp because the port is only known
     * after the server binds.
     */
    private String image;

    @Before
    public void setUp() throws Exception {
        // Each data source reports a 10000 ms duration and no preparation delay. So a clip
        // prepares as soon as the looper idles, and an ad video ends once the clock has moved 11
        // seconds.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        instance = new WXSDKInstance(activity);
        instance.setBundleUrl("http://127.0.0.1/app/www/pages/index.js");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The PNG is encoded once, and the handler writes the same bytes for every request.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, so tests can run side by side; a backlog of 0
        // asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, including /ad.png. A longer context added later,
        // such as /v.mp4, takes those requests instead.
        server.createContext("/", ex -> {
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        image = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * With create false the view is never built, so tests can call methods on a component that has
     * no player yet.
     */
    private OxePlayer player(String isLive, String data, boolean create) {
        BasicComponentData d = new BasicComponentData();
        d.getAttrs().put("isLive", isLive);
        if (data != null) {
            d.getAttrs().put("initVideoData", data);
        }
        OxePlayer p = new OxePlayer(instance, null, d);
        if (create) {
            p.createView();
            // Runs the work createView posted, without moving the clock.
            idle(0);
        }
        return p;
    }

    /**
     * idleMainLooper runs the tasks due now. idleFor then moves the fake clock and runs each task
     * that falls due, so idle(11) passes the end of a 10-second clip.
     */
    private static void idle(int seconds) {
        ShadowLooper.idleMainLooper();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Event codes in the order they were fired, so a test can check the full sequence and not only
     * the last event.
     */
    private List<Object> codes() {
        List<Object> codes = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : instance.getGlobalEvents()) {
            codes.add(e.getValue().get("code"));
        }
        return codes;
    }

    /**
     * Payload of the most recent global event; it throws if no event has fired yet.
     */
    private Map<String, Object> last() {
        return instance.getGlobalEvents().get(instance.getGlobalEvents().size() - 1).getValue();
    }

    /**
     * Each reply overwrites reply[0], whichever invoke variant the component calls. Tests clear
     * the slot or read it right after the call that fills it.
     */
    private static JSCallback into(Object[] reply) {
        return new JSCallback() {
            public void invoke(Object data) {
                reply[0] = data;
            }

            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) {
            return (T) v;
        }
        // The instanceof check runs on each pass, so leaf views end the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void tap(View root, String text) {
        // Throws NullPointerException when no TextView shows exactly that text, which fails the
        // test.
        find(root, TextView.class, text).performClick();
    }

    private static String title(View root) {
        return ((TextView) root.findViewById(R.id.oxe_title)).getText().toString();
    }

    /**
     * Reads only fields declared on VideoView itself, such as mMediaPlayer and
     * mCurrentScreenScaleType, not inherited ones.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = VideoView.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void assertPng(byte[] png) {
        assertNotNull(BitmapFactory.decodeByteArray(png, 0, png.length));
    }

    /**
     * The image comes from the local server off the main thread. The loop waits up to 200 x 20 ms,
     * about 4 seconds, and idles the main looper each time so the loaded drawable can be posted to
     * the view.
     */
    private static void loaded(ImageView view) throws Exception {
        for (int i = 0; i < 200 && view.getDrawable() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void basePathFromTheAppsAssets() throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/apps/demo/"));
            zip.putNextEntry(new ZipEntry("assets/apps/demo/www/index.html"));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // Only getAssets is swapped, so the instance sees the temporary APK while every other call
        // goes to the activity.
        instance = new WXSDKInstance(new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        // The view is not created; constructing the component is enough to set the base path used
        // by AssetUtil.
        player("false", "{}", false);
        assertEquals("file:///android_asset/apps/demo/www/static/a.mp4", AssetUtil.getInstance().getUrl("static/a.mp4"));
    }

    @Test
    public void basePathFromBundleUrlAndQueriesBeforeTheView() throws Exception {
        OxePlayer p = player("false", "{\"index\":0," + LIST + "}", false);
        assertEquals("http://127.0.0.1/app/www/static/a.mp4", AssetUtil.getInstance().getUrl("static/a.mp4"));
        Object[] reply = new Object[1];
        // Before createView, getSpeed, duration and isFull reply with code -1, and screenShot
        // replies with exactly {"code":-1}.
        p.getSpeed(into(reply));
        assertEquals(-1, ((JSONObject) reply[0]).get("code"));
        // Cleared so that a stale reply cannot pass the next assertion.
        reply[0] = null;
        p.duration(into(reply));
        assertEquals(-1, ((JSONObject) reply[0]).get("code"));
        reply[0] = null;
        p.isFull(into(reply));
        assertEquals(-1, ((JSONObject) reply[0]).get("code"));
        reply[0] = null;
        p.screenShot(into(reply));
        assertEquals("{\"code\":-1}", reply[0].toString());
    }

    @Test
    public void videoAdPlaysFirstThenTheListMoves() throws Exception {
        // Starts at index 1 with both a video ad and an image ad. The main player must wait until
        // the video ad ends.
        OxePlayer p = player("false", "{\"index\":1,\"vad\":{\"isShow\":true,\"url\":\"http://127.0.0.1/ad.mp4\"},"
                + "\"ad\":{\"isShow\":true,\"url\":\"" + image + "\"}," + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        // The ad's player is a VideoView nested inside AdVideoView. A search from v would return v
        // itself, hence the search inside the ad view.
        VideoView ad = find(find(v, AdVideoView.class, null), VideoView.class, null);
        assertTrue(ad.isPlaying());
        assertFalse(v.isPlaying());
        p.openDanmaku();
        p.closeDanmaku();
        // Moving 11 seconds ends the 10-second ad, and item B starts. Code 20 is then the only
        // event fired, so openDanmaku and closeDanmaku during the ad fired nothing.
        idle(11);
        assertEquals("B", title(v));
        assertTrue(v.isPlaying());
        assertFalse(ad.isPlaying());
        assertEquals(List.of(20), codes());
        ImageView adImage = find(find(v, AdImageView.class, null), ImageView.class, null);
        loaded(adImage);
        adImage.performClick();
        // Tapping the loaded ad image fires code 3.
        assertEquals(3, last().get("code"));

        // Moving from B to C shows the video ad again; adSkip removes it and C plays.
        p.next();
        idle(1);
        assertNotNull(find(v, AdVideoView.class, null));
        p.adSkip();
        idle(0);
        assertEquals("C", title(v));
        p.next();
        // At the last item, next only shows a toast and leaves C selected.
        assertEquals("没有下一集了!", ShadowToast.getTextOfLatestToast());
        // Moving back to B shows no ad view right after idle(0).
        p.prev();
        idle(0);
        assertEquals("B", title(v));
        assertNull(find(v, AdVideoView.class, null));
        p.playIndex(0);
        idle(1);
        // During the ad for item A, tapping ad_time fires code 14, and A then plays.
        v.findViewById(R.id.ad_time).performClick();
        assertEquals(14, last().get("code"));
        idle(0);
        assertEquals("A", title(v));
        assertTrue(v.isPlaying());
        p.prev();
        // At the first item, prev only shows a toast.
        assertEquals("没有上一集了!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageAdCountsDownThenPlaysTheItem() throws Exception {
        // An image ad lasting 2 seconds with the skip control hidden. After 1 second ad_time shows
        // "1" and there is no title view. After 2 more seconds the ad is gone and A plays.
        OxePlayer p = player("false", "{\"vad\":{\"isShow\":true,\"type\":\"image\",\"duration\":2,\"isShowSkip\":false,"
                + "\"url\":\"" + image + "\"}," + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        loaded((ImageView) v.findViewById(R.id.ad_image));
        idle(1);
        assertEquals("1", ((TextView) v.findViewById(R.id.ad_time)).getText().toString());
        assertNull(v.findViewById(R.id.oxe_title));
        idle(2);
        assertEquals("A", title(v));
        assertTrue(v.isPlaying());
    }

    @Test
    public void controlsReportAndChangeTheList() throws Exception {
        OxePlayer p = player("false", "{\"index\":0," + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        idle(1);
        // The episode picker lists the titles. Choosing C fires code 11 with index 2, and C plays
        // after a second of idling.
        tap(v, "选集");
        tap(v, "C");
        assertEquals(11, last().get("code"));
        assertEquals(2, last().get("index"));
        idle(1);
        assertEquals("C", title(v));
        SeekBar bar = find(v, SeekBar.class, null);
        // setProgress alone does not seek; releasing the thumb fires code 1 with the position and
        // the current vid, then seeks to 3000 ms.
        bar.setProgress(3000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(1, last().get("code"));
        assertEquals(3000, last().get("position"));
        assertEquals("vc", last().get("vid"));
        idle(0);
        assertEquals(3000, v.getCurrentPosition());

        // After replacing item 1, playIndex(1) shows the new title with no idling.
        p.updateDataAtIndex(JSON.parseObject("{\"index\":1,\"data\":{\"title\":\"Z\",\"url\":\"static/z.mp4\"}}"));
        p.playIndex(1);
        assertEquals("Z", title(v));
        // updateAll swaps the list but keeps the current index 1, so next goes to the third new
        // item, N3.
        p.updateAll(JSON.parseObject("{\"data\":[{\"title\":\"N1\"},{\"title\":\"N2\"},{\"title\":\"N3\",\"url\":\"static/n3.mp4\"}]}"));
        p.next();
        idle(0);
        assertEquals("N3", title(v));

        // updateComponent finds the component by id and changes its text. A component without an
        // id adds no view.
        p.addComponent(JSON.parseObject("{\"id\":\"c1\",\"text\":\"关注\",\"x\":10,\"y\":10,\"w\":60,\"h\":30}"));
        p.updateComponent(JSON.parseObject("{\"id\":\"c1\",\"text\":\"已关注\"}"));
        p.addComponent(JSON.parseObject("{\"text\":\"无id\"}"));
        assertNull(find(v, TextView.class, "关注"));
        assertNull(find(v, TextView.class, "无id"));
        tap(v, "已关注");
        // Tapping an added component fires code 8 with its id.
        assertEquals(8, last().get("code"));
        assertEquals("c1", last().get("id"));

        // Showing the VIP view pauses playback; its button fires code 7, and hideVipView sets the
        // view to GONE.
        p.showVipView();
        assertFalse(v.isPlaying());
        tap(v, "开通VIP");
        assertEquals(7, last().get("code"));
        p.hideVipView();
        assertEquals(View.GONE, v.findViewById(R.id.oxe_vip).getVisibility());

        MDanmakuView danmaku = find(v, MDanmakuView.class, null);
        // Opening the danmaku fires an event with isOpen true and shows the danmaku view.
        p.openDanmaku();
        assertEquals(true, last().get("isOpen"));
        assertEquals(View.VISIBLE, danmaku.getVisibility());
        ((TextView) v.findViewById(R.id.oxe_pan_text)).setText("我来了");
        // Sending fires code 6 with the text typed into oxe_pan_text.
        tap(v, "发送");
        assertEquals(6, last().get("code"));
        assertEquals("我来了", last().get("text"));
        p.addDanmaku(JSON.parseObject("{\"text\":\"好看\",\"isSelf\":true}"));
        p.addDanmakus(JSON.parseArray("[{\"text\":\"a\"},{\"text\":\"b\"}]"));
        // One single add plus a batch of two gives three items on screen. All of them are removed
        // after 9 seconds.
        assertEquals(3, danmaku.getChildCount());
        idle(9);
        assertEquals(0, danmaku.getChildCount());
        p.closeDanmaku();
        assertEquals(5, last().get("code"));
        assertEquals(false, last().get("isOpen"));
        assertEquals(View.GONE, danmaku.getVisibility());

        // While locked, a tap on the controller shows it but keeps the bottom bar GONE. After
        // unlocking, the next tap hides the controller.
        tap(v, "锁定");
        StandardVideoController controller = find(v, StandardVideoController.class, null);
        controller.performClick();
        assertTrue(controller.isShowing());
        assertEquals(View.GONE, v.findViewById(R.id.oxe_bottom).getVisibility());
        tap(v, "解锁");
        controller.performClick();
        assertFalse(controller.isShowing());
        controller.performClick();

        // The back button fires code 0. The screenshot button fires code 4 with the path of a PNG
        // file it wrote.
        tap(v, "返回");
        assertEquals(0, last().get("code"));
        tap(v, "截图");
        assertEquals(4, last().get("code"));
        assertPng(Files.readAllBytes(new File((String) last().get("path")).toPath()));
    }

    @Test
    public void scriptMethodsReachThePlayer() throws Exception {
        OxePlayer p = player("false", "{" + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        Object[] reply = new Object[1];
        p.seekTo(4000);
        idle(0);
        assertEquals(4000, v.getCurrentPosition());
        // A volume set while muted is stored but not applied: the left channel stays at 0 until
        // unmuting applies 0.5.
        p.setMuted(true);
        p.setVolume(0.5f);
        assertEquals(0f, shadowOf((MediaPlayer) field(v, "mMediaPlayer")).getLeftVolume(), 0);
        p.setMuted(false);
        assertEquals(0.5f, shadowOf((MediaPlayer) field(v, "mMediaPlayer")).getRightVolume(), 0);
        p.setSpeed(1.5f);
        p.getSpeed(into(reply));
        // The speed comes back as a Float, and the duration comes back as a Long equal to the
        // stubbed 10000 ms.
        assertEquals(1.5f, ((JSONObject) reply[0]).get("speed"));
        p.duration(into(reply));
        assertEquals(10000L, ((JSONObject) reply[0]).get("duration"));

        // Full screen asks for landscape, and leaving it sets the orientation back to unspecified.
        p.enterFullScreen();
        p.isFull(into(reply));
        assertEquals(true, ((JSONObject) reply[0]).get("isFull"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        p.exitFullScreen();
        assertFalse(v.isFullScreen());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        p.screenShot(into(reply));
        // The screenshot reply carries the frame as base64-encoded PNG.
        assertPng(Base64.decode(((JSONObject) reply[0]).getString("base64"), Base64.DEFAULT));

        p.pause();
        assertFalse(v.isPlaying());
        p.start();
        assertTrue(v.isPlaying());
        // replay restarts from position 0 even though the clip was playing.
        p.replay();
        idle(0);
        assertEquals(0, v.getCurrentPosition());
        // Hiding sets the view to GONE and pauses; showing makes it visible again and resumes.
        p.hidePlay();
        assertEquals(View.GONE, v.getVisibility());
        assertFalse(v.isPlaying());
        p.showPlay();
        assertEquals(View.VISIBLE, v.getVisibility());
        assertTrue(v.isPlaying());
        // Type 2 and type 4 leave the same stored value, 5.
        p.setScreenScaleType(2);
        assertEquals(5, field(v, "mCurrentScreenScaleType"));
        p.setScreenScaleType(4);
        assertEquals(5, field(v, "mCurrentScreenScaleType"));

        // Pausing the activity pauses playback. After remove, start has no effect and the host
        // view has no children left.
        p.onActivityPause();
        assertFalse(v.isPlaying());
        p.start();
        p.remove();
        assertFalse(v.isPlaying());
        p.start();
        idle(0);
        assertFalse(v.isPlaying());
        assertEquals(0, v.getChildCount());
    }

    @Test
    public void destroyInFullScreenGivesThePageBack() {
        OxePlayer p = player("false", "{" + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        p.enterFullScreen();
        p.onActivityDestroy();
        Object[] reply = new Object[1];
        p.isFull(into(reply));
        assertEquals(false, ((JSONObject) reply[0]).get("isFull"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertNull(find(activity.findViewById(android.R.id.content), StandardVideoController.class, null));
        assertFalse(v.isPlaying());
        assertEquals(0, v.getChildCount());
    }

    @Test
    public void adSkipWithNoAdOnScreenLeavesTheItemPlaying() {
        OxePlayer p = player("false", "{\"vad\":{\"isShow\":true,\"url\":\"http://127.0.0.1/ad.mp4\"}," + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        // The ad ends after 11 seconds, and A plays for 3 more.
        idle(11);
        idle(3);
        // With no ad on screen, adSkip neither restarts nor changes the item, so A keeps its
        // position of at least 3000 ms.
        p.adSkip();
        idle(0);
        assertEquals("A", title(v));
        assertTrue(v.getCurrentPosition() >= 3000);
    }

    @Test
    public void startDuringTheNextItemsAdLeavesTheMainPlayerIdle() {
        OxePlayer p = player("false", "{\"vad\":{\"isShow\":true,\"url\":\"http://127.0.0.1/ad.mp4\"}," + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        idle(11);
        // The next item's ad is showing, so a pause and start does not start the main player. No
        // event beyond the first item's code 20 fires.
        p.next();
        idle(1);
        p.pause();
        p.start();
        idle(1);
        assertFalse(v.isPlaying());
        assertEquals(List.of(20), codes());
    }

    @Test
    public void danmakuLinesInARowNeverOverlap() {
        OxePlayer p = player("false", "{" + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        // Laid out at 640x360 so that danmaku widths and lane positions are real values and not
        // zero.
        v.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 640, 360);
        MDanmakuView danmaku = find(v, MDanmakuView.class, null);
        for (int i = 0; i < 6; i++) {
            // Five short texts and one long one; the long one would catch up with a shorter text
            // ahead of it in the same lane.
            p.addDanmaku(JSON.parseObject("{\"text\":\"" + (i == 5 ? "一条长得多的弹幕追不上前面" : "短" + i) + "\"}"));
        }
        p.addDanmakus(JSON.parseArray("[{\"text\":\"第七条\"},{\"text\":\"第八条也很长很长\"}]"));
        // Every 200 ms, each pair of views in the same lane (same topMargin) must not overlap
        // horizontally. The loop ends when all views are removed and fails after 200 steps, that
        // is 40 seconds.
        for (int step = 0; danmaku.getChildCount() > 0; step++) {
            assertTrue(step < 200);
            for (int i = 0; i < danmaku.getChildCount(); i++) {
                for (int j = i + 1; j < danmaku.getChildCount(); j++) {
                    View a = danmaku.getChildAt(i), b = danmaku.getChildAt(j);
                    if (((ViewGroup.MarginLayoutParams) a.getLayoutParams()).topMargin == ((ViewGroup.MarginLayoutParams) b.getLayoutParams()).topMargin) {
                        float left = Math.max(a.getTranslationX(), b.getTranslationX());
                        float right = Math.min(a.getTranslationX() + a.getMeasuredWidth(), b.getTranslationX() + b.getMeasuredWidth());
                        // Spans overlap when the larger left edge is below the smaller right edge.
                        // For example, a at 0..100 and b at 80..150 give left 80 and right 100,
                        // which fails.
                        assertTrue(left >= right);
                    }
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    @Test
    public void cacheFromInitVideoDataSavesPlaysFromItAndClears() throws Exception {
        // A byte pattern of i mod 256, so a truncated or reordered cache file fails the array
        // comparison.
        byte[] video = new byte[300_000];
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) i;
        }
        // Counts downloads, to show that replay reads the cache and does not fetch the file again.
        AtomicInteger requests = new AtomicInteger();
        server.createContext("/v.mp4", ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(200, video.length);
            ex.getResponseBody().write(video);
            ex.close();
        });
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/v.mp4";
        // The player starts with no data, and initVideoData later supplies one item with
        // openCache.
        OxePlayer p = player("false", null, true);
        p.initVideoData(JSON.parseObject("{\"openCache\":true,\"data\":[{\"url\":\"" + url + "\"}]}"));
        VideoView v = (VideoView) p.getHostView();
        File cached = ExoMediaSourceHelper.getInstance(activity).getCacheFile(url);
        // The cache file is written off the main thread, so the test waits up to 100 x 50 ms for
        // it.
        for (int i = 0; i < 100 && !cached.exists(); i++) {
            Thread.sleep(50);
        }
        assertArrayEquals(video, Files.readAllBytes(cached.toPath()));
        p.replay();
        idle(0);
        assertTrue(v.isPlaying());
        // After replay the MediaPlayer reads the local cache file, not the URL.
        assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf((MediaPlayer) field(v, "mMediaPlayer")).getDataSource());
        assertEquals(1, requests.get());
        // Clearing deletes the file and leaves the cache directory empty.
        p.clearCache();
        assertFalse(cached.exists());
        assertEquals(0, cached.getParentFile().list().length);
    }

    @Test
    public void liveEventsFollowTheItemPlayingAndAChoiceWithoutAutoPlayMovesNothing() {
        // A live player with selectAutoPlay off. Choosing C fires code 11 but A keeps playing.
        // next then moves to B, and after the ad is skipped the event fired is code 20 with vid
        // vb.
        OxePlayer p = player("true", "{\"selectAutoPlay\":false,\"vad\":{\"isShow\":true,\"url\":\"http://127.0.0.1/ad.mp4\"}," + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        p.openDanmaku();
        p.adSkip();
        idle(0);
        tap(v, "选集");
        tap(v, "C");
        assertEquals(11, last().get("code"));
        idle(0);
        assertEquals("A", title(v));
        p.next();
        p.adSkip();
        idle(0);
        assertEquals("B", title(v));
        assertEquals(20, last().get("code"));
        assertEquals("vb", last().get("vid"));
    }

    @Test
    public void liveOptionsReachTheEngine() throws Exception {
        // "TRUE" in capitals still counts as live, so the seek bar is hidden.
        OxePlayer p = player("TRUE", "{" + LIST + "}", true);
        VideoView v = (VideoView) p.getHostView();
        assertEquals(View.GONE, find(v, SeekBar.class, null).getVisibility());
        for (int category = 1; category <= 5; category++) {
            p.setOptionValue(JSON.parseObject("{\"category\":" + category + ",\"key\":\"s" + category + "\",\"value\":\"v\"}"));
            p.setOptionIntValue(JSON.parseObject("{\"category\":" + category + ",\"key\":\"i" + category + "\",\"value\":7}"));
        }
        // The options take effect when the engine is set up again on replay. Categories 1 to 4
        // hold the string and the int value, the int stored as a Long. The category 5 keys appear
        // in none of them.
        p.replay();
        IjkMediaPlayer engine = (IjkMediaPlayer) field(v, "mMediaPlayer");
        for (int category = 1; category <= 4; category++) {
            assertEquals("v", engine.getOptions(category).get("s" + category));
            assertEquals(7L, engine.getOptions(category).get("i" + category));
            assertFalse(engine.getOptions(category).containsKey("s5"));
        }
    }
}
