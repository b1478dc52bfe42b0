/*
 * Tests the DLNA module against small UPnP renderers started in the same process. A search must
 * report each renderer, playVideo must send a URL to the one addressed by ip, and stopSearch or
 * destroy must end the search. All answers go to one list read through last(), and await idles the
 * main looper so answers posted there arrive. The device manager is a singleton, so tearDown ends
 * its discovery and clears its chosen device before the next test.
 */
package com.seldatia.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seldatia.dlna.manager.DLNADeviceManager;
import com.seldatia.dlna.renderer.MediaRenderer;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.cybergarage.net.HostInterface;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs in the build's private network namespace: the searches stay on loopback. */
@RunWith(RobolectricTestRunner.class)
public class SeldatiaDLNAWXModuleTest {
    private static final String URL = "http://localhost/movie.mp4";
    private final List<Object> answers = new ArrayList<>();
    private final List<MediaRenderer> renderers = new ArrayList<>();
    private final JSCallback callback = new JSCallback() {
        @Override
        public void invoke(Object data) {
            answers.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add(data);
        }
    };
    private SeldatiaDLNAWXModule module;

    @Before
    public void setUp() {
        // These flags are static, so they stay set for the rest of the run.
        HostInterface.USE_LOOPBACK_ADDR = true;
        HostInterface.USE_ONLY_IPV4_ADDR = true;
        module = new SeldatiaDLNAWXModule();
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        DLNADeviceManager.getInstance().stopDiscovery();
        DLNADeviceManager.getInstance().setCurrentDevice(null);
        renderers.forEach(MediaRenderer::stop);
    }

    /**
     * Throws if nothing has answered yet, which is why the await conditions check
     * answers.isEmpty() first.
     */
    private Object last() {
        return answers.get(answers.size() - 1);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Checks before sleeping, so a condition that is already true costs no wait. At most 150
        // rounds of 100 ms gives about 15 seconds before the final assert fails the test.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private MediaRenderer renderer(String name) throws Exception {
        MediaRenderer renderer = new MediaRenderer(name);
        // The renderer is listed before start, so tearDown stops it even when start fails.
        renderers.add(renderer);
        assertTrue(renderer.start());
        return renderer;
    }

    private JSONArray result() {
        // Reads last() right after the call, so this relies on the module answering within
        // getSearchResult. Each call also adds one entry to answers.
        module.getSearchResult(callback);
        return (JSONArray) last();
    }

    private int play(String ip, String url) {
        JSONObject param = new JSONObject();
        param.put("ip", ip);
        param.put("mediaURL", url);
        module.playVideo(param, callback);
        return ((JSONObject) last()).getIntValue("code");
    }

    @Test
    public void searchReportsEachRendererThenPlaysAndStopsOnOne() throws Exception {
        renderer("Living room TV");
        renderer("Bedroom TV");
        module.startSearch(callback);
        await(() -> !answers.isEmpty() && last().toString().contains("Living room TV")
                && last().toString().contains("Bedroom TV"));
        assertEquals(2, ((JSONArray) last()).size());
        JSONArray found = result();
        assertEquals(2, found.size());
        assertEquals(0, play(found.getJSONObject(0).getString("ip"), URL));
        // The renderer to watch is the one whose name the first entry carries, whatever order the
        // search reported them in.
        MediaRenderer tv = renderers.get(found.getJSONObject(0).getString("name").startsWith("Living") ? 0 : 1);
        await(() -> URL.equals(tv.getUri()) && "PLAYING".equals(tv.getState()));
        module.stopVideo();
        // stopVideo takes no address; it reaches the renderer that the playVideo call above chose.
        await(() -> "STOPPED".equals(tv.getState()));
    }

    @Test
    public void stopSearchAndDestroyEndTheSearch() throws Exception {
        renderer("Kitchen TV");
        // destroy runs last, so nothing but result() uses the module after it.
        for (Runnable end : new Runnable[] {module::stopSearch, module::destroy}) {
            answers.clear();
            module.startSearch(callback);
            await(() -> !answers.isEmpty());
            end.run();
            int heard = answers.size();
            // A renderer that appears after the end must bring no further answer. The one-second
            // wait with the looper idled gives any late answer time to arrive.
            renderer("Late TV");
            Thread.sleep(1000);
            ShadowLooper.idleMainLooper();
            assertEquals(heard, answers.size());
            assertEquals(0, result().size());
        }
    }

    @Test
    public void playVideoAnswersParameterNoResultAndNoMatchCodesEvenWithADeviceChosen() throws Exception {
        assertEquals(0, result().size());
        // Codes: 1 for a missing ip or an empty URL, 2 while the search has no result, 3 for an ip
        // that matches no found device, and 0 when one matches.
        assertEquals(1, play(null, URL));
        assertEquals(1, play("tv", ""));
        assertEquals(2, play("tv", URL));
        renderer("Hall TV");
        module.startSearch(callback);
        await(() -> result().size() == 1);
        assertEquals(3, play("tv", URL));
        assertEquals(0, play(result().getJSONObject(0).getString("ip"), URL));
        // Even after the successful play chose a device, an unmatched ip still answers 3.
        assertEquals(3, play("tv", URL));
    }

    @Test
    public void ipAddressIsANonLoopbackIpv4OrEmpty() throws Exception {
        module.getIpAddress(callback);
        String ip = (String) last();
        // && binds tighter than ||, and the empty check comes first. Otherwise the address must be
        // IPv4 and not loopback, even though setUp enables loopback for the UPnP stack.
        assertTrue(ip.isEmpty() || InetAddress.getByName(ip) instanceof Inet4Address
                && !InetAddress.getByName(ip).isLoopbackAddress());
    }
}
