/*
 * Plays through the video component the way a page does, under Robolectric with a shadow media
 * player. A list of two items with a skippable video ad and an image ad is played: the ad is
 * skipped, the player moves to the next item and the ad is skipped again, then next is called at
 * the end and the latest toast is printed. Then the script methods for speed, duration, full
 * screen, screenshot, an overlay and danmaku are called, and the view is saved once the image ad
 * has loaded from a loopback HTTP server. A live player then gets engine options and a replay.
 * step prints the events fired on the page instance, and printed keeps its place between calls.
 */
package com.gardavex.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.gardavex.oxeplayer.OxePlayer;
import com.sun.net.httpserver.HttpServer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The video player as a page uses it: a list with a video ad and an image ad, skipping the ad,
 * moving on, the controls' script methods; then the live player with engine options.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerExample {
    /**
     * The page instance shared by create and step; step reads the component's callbacks from its
     * global events.
     */
    private WXSDKInstance instance;
    /**
     * Count of global events already printed, so each step prints only the events that arrived
     * since the previous one.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        // Every data source the shadow media player opens gets the same media info, so preparing
        // succeeds without real video files.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        // Started before the player so the image ad URL can carry the server's port, which the OS
        // picks.
        HttpServer server = imageServer();
        String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/ad.png";
        Activity activity = Host.activity();
        instance = Host.instance(activity);
        // Sets the page's bundle URL; the item urls in the data below are relative, such as
        // static/1.mp4.
        instance.setBundleUrl("http://127.0.0.1/app/www/pages/index.js");

        // index 0 selects the first item; vad and ad describe the video ad and the image ad, and
        // the image ad URL points at the local server.
        String data = "{\"index\":0,\"showShot\":true,"
                + "\"vad\":{\"isShow\":true,\"url\":\"http://127.0.0.1/ad.mp4\",\"type\":\"video\",\"isShowSkip\":true},"
                + "\"ad\":{\"isShow\":true,\"url\":\"" + image + "\"},"
                + "\"data\":[{\"title\":\"第一集\",\"url\":\"static/1.mp4\",\"vid\":\"v1\",\"uid\":\"u1\"},"
                + "{\"title\":\"第二集\",\"url\":\"static/2.mp4\",\"vid\":\"v2\",\"uid\":\"u1\"}]}";
        OxePlayer player = create("false", data);
        View view = player.getHostView();
        // Gives the host view a 640 by 360 layout so its children have sizes before playback.
        layout(view);
        // Each step lets one or two seconds of main-looper time pass, then prints the events fired
        // in the meantime.
        step(1, "video ad playing");
        player.adSkip();
        step(1, "adSkip: item 0 plays");
        player.next();
        step(1, "next: the ad again");
        player.adSkip();
        step(1, "adSkip: item 1 plays");
        player.next();
        // Prints the text of the latest toast, which is null if no toast was shown.
        System.out.println("next at the end, toast: " + ShadowToast.getTextOfLatestToast());
        player.getSpeed(Host.print("getSpeed"));
        player.setSpeed(2);
        player.getSpeed(Host.print("getSpeed after setSpeed(2)"));
        player.duration(Host.print("duration"));
        player.enterFullScreen();
        player.isFull(Host.print("isFull after enterFullScreen"));
        player.exitFullScreen();
        player.isFull(Host.print("isFull after exitFullScreen"));
        // The screenshot reply can be long, so this callback prints at most its first 100
        // characters.
        player.screenShot(shortened("screenShot"));
        player.addComponent(JSON.parseObject("{\"id\":\"follow\",\"text\":\"关注\",\"x\":12,\"y\":56,\"w\":64,\"h\":28}"));
        player.openDanmaku();
        // Laid out again after the overlay and the danmaku are opened, so the new children get
        // sizes.
        layout(view);
        player.addDanmakus(JSON.parseArray("[{\"text\":\"前排围观\"},{\"text\":\"这一集真好看\"},{\"text\":\"我的弹幕\",\"isSelf\":true}]"));
        // Waits up to 100 rounds of 20 ms (about 2 seconds) for the image ad's drawable, which
        // comes from the server on another thread; each round runs the looper so a posted result
        // can apply.
        for (int i = 0; i < 100 && !image(view); i++) {
            Thread.sleep(20);
            Host.idle();
        }
        step(2, "danmaku on");
        Host.savePng(view, 640, 360, "player");

        // A live item with an rtmp URL; create passes isLive as the attribute string "true".
        String live = "{\"data\":[{\"title\":\"直播间\",\"url\":\"rtmp://127.0.0.1/live/room\"}]}";
        OxePlayer livePlayer = create("true", live);
        // The options are set before replay, the call that plays the live item here.
        livePlayer.setOptionValue(JSON.parseObject("{\"category\":1,\"key\":\"probesize\",\"value\":\"4096\"}"));
        livePlayer.setOptionIntValue(JSON.parseObject("{\"category\":4,\"key\":\"framedrop\",\"value\":1}"));
        livePlayer.setOptionIntValue(JSON.parseObject("{\"category\":9,\"key\":\"dropped\",\"value\":1}"));
        livePlayer.replay();
        step(1, "live replay with options");
        livePlayer.duration(Host.print("live duration"));
        Host.savePng(livePlayer.getHostView(), 640, 360, "player_live");
        // Cleanup: the live component is removed, the first player gets the activity-destroy call,
        // and the image server stops without delay.
        livePlayer.remove();
        player.onActivityDestroy();
        server.stop(0);
    }

    /**
     * Puts isLive and initVideoData into the component's attributes before constructing it and
     * creating its view.
     */
    private OxePlayer create(String isLive, String data) {
        BasicComponentData d = new BasicComponentData();
        d.getAttrs().put("isLive", isLive);
        d.getAttrs().put("initVideoData", data);
        OxePlayer player = new OxePlayer(instance, null, d);
        player.createView();
        return player;
    }

    /** Lets the looper run for a while, then prints the "actionCallback" events that came. */
    private void step(int seconds, String what) {
        // Runs the queued tasks first, then advances the looper clock so delayed tasks that fall
        // due within the given seconds also run.
        Host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        System.out.println("-- " + what);
        // Prints global events from index printed onward and advances printed, so events already
        // printed are not repeated.
        for (; printed < instance.getGlobalEvents().size(); printed++) {
            Map.Entry<String, Map<String, Object>> e = instance.getGlobalEvents().get(printed);
            System.out.println(e.getKey() + ": " + e.getValue());
        }
    }

    private static JSCallback shortened(String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                String s = String.valueOf(data);
                // Example: a 5000-character reply prints its first 100 characters followed by "...
                // (5000 chars)".
                System.out.println(name + ": " + (s.length() > 100 ? s.substring(0, 100) + "... (" + s.length() + " chars)" : s));
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /**
     * The same 640 by 360 size as the saved PNG, so the image matches what was laid out.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 360);
    }

    /** Whether the image ad has arrived. */
    private static boolean image(View v) {
        // Depth-first search of the view tree: a SmartImageView with a drawable means the image ad
        // has loaded, and any other leaf counts as not loaded.
        if (v instanceof com.gardavex.oxeplayer.oxe.widget.SmartImageView) {
            return ((android.widget.ImageView) v).getDrawable() != null;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (image(((android.view.ViewGroup) v).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Serves an orange picture on loopback for the image ad. */
    private static HttpServer imageServer() throws Exception {
        // A 256 by 144 bitmap in one colour, encoded once and reused for every request.
        Bitmap bitmap = Bitmap.createBitmap(256, 144, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFFFF9800);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the OS pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // Every path gets the same PNG with its exact length, and then the exchange is closed.
            ex.sendResponseHeaders(200, png.size());
            ex.getResponseBody().write(png.toByteArray());
            ex.close();
        });
        server.start();
        return server;
    }
}
