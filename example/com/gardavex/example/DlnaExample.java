/*
 * Starts a local media renderer, lets the DLNA module search for it, and casts a video URL to it,
 * printing each answer from the module. Discovery, playback and stop all happen asynchronously, so
 * after each of them waitFor polls until the device list or the renderer's state changes. The
 * finally block destroys the module and stops the renderer even when a step throws.
 */
package com.gardavex.example;

import com.alibaba.fastjson.JSONObject;
import com.seldatia.dlna.SeldatiaDLNAWXModule;
import com.seldatia.dlna.manager.DLNADeviceManager;
import com.seldatia.dlna.renderer.MediaRenderer;

import org.cybergarage.net.HostInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The DLNA module finds a renderer (a stand-in TV) and casts a video to it. Runs in the build's
 * private network namespace, so the search stays on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaExample {
    @Test
    public void run() throws Exception {
        // Limits the UPnP stack to loopback IPv4 addresses, so the search finds the renderer
        // started on this machine.
        HostInterface.USE_LOOPBACK_ADDR = true;
        HostInterface.USE_ONLY_IPV4_ADDR = true;
        MediaRenderer tv = new MediaRenderer("Living room TV");
        tv.start();
        SeldatiaDLNAWXModule m = new SeldatiaDLNAWXModule();
        m.mWXSDKInstance = Host.instance(Host.activity());
        try {
            m.startSearch(Host.print("startSearch"));
            waitFor(() -> !DLNADeviceManager.getInstance().getSearchResult().isEmpty());
            m.getSearchResult(Host.print("getSearchResult"));
            JSONObject param = new JSONObject();
            // The interface address of the first device found is the ip passed to the module's
            // playVideo.
            param.put("ip", DLNADeviceManager.getInstance().getSearchResult().get(0).getInterfaceAddress());
            param.put("mediaURL", "http://localhost/movie.mp4");
            m.playVideo(param, Host.print("playVideo " + param));
            waitFor(() -> "PLAYING".equals(tv.getState()));
            System.out.println("renderer: uri " + tv.getUri() + ", state " + tv.getState());
            m.stopVideo();
            waitFor(() -> "STOPPED".equals(tv.getState()));
            System.out.println("after stopVideo: renderer state " + tv.getState());
            m.getIpAddress(Host.print("getIpAddress"));
        } finally {
            m.destroy();
            tv.stop();
        }
    }

    /**
     * Polls up to 150 times, 100 ms apart (about 15 seconds), running the main looper each time so
     * posted callbacks land. On timeout it returns quietly, and the next printout shows the state
     * that was reached.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            Host.idle();
        }
    }
}
