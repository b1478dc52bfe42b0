/*
 * Drives the interstitial ad module through script-style calls under Robolectric. The ad classes
 * post load answers and the show cycle to the main looper, so each test idles that looper before
 * asserting. Calls records every message, so the tests can check which callback each event reaches
 * and in what order.
 */
package com.lanlanex.hxrgooglemobilead;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HXRGoogleInterstitialAdTest {
    /** A script callback that keeps each message as "eventType: msg". */
    static class Calls extends ArrayList<String> implements JSCallback {
        @Override
        public void invoke(Object data) {
            // Casts the answer to a fastjson object, so an answer of any other type fails the test
            // with a ClassCastException.
            add(((JSONObject) data).getString("eventType") + ": " + ((JSONObject) data).getString("msg"));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            invoke(data);
        }
    }

    @Test
    public void showFailsBeforeCreateIsNotReadyBeforeLoadAndShowsAfter() {
        HXRGoogleInterstitialAd m = new HXRGoogleInterstitialAd();
        m.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        Calls load = new Calls();
        Calls show = new Calls();
        m.showWithCallback(show);
        m.createADWithAdUnitID("ca-app-pub-1/2", load);
        // This show comes before the looper has run the load answer, so the ad is not ready yet.
        // Its adNotReady still lands on the list given to the first show, so a null callback
        // leaves that earlier one in place.
        m.showWithCallback(null);
        ShadowLooper.idleMainLooper();
        m.showWithCallback(null);
        ShadowLooper.idleMainLooper();
        // The opened event reaches the callback given to create, while the closed event reaches
        // the kept show callback.
        assertEquals(List.of("adLoaded: 广告加载完成", "adWillPresentScreen: adWillPresentScreen"), load);
        assertEquals(List.of("adFail: 请先调用createADWithAdUnitID()创建广告",
                "adNotReady: 广告还未加载完成，稍后再试", "adDidDismissScreen: adDidDismissScreen"), show);
    }

    @Test
    public void emptyOrMissingAdUnitIdFailsAndKeepsTheAdCreatedBefore() {
        HXRGoogleInterstitialAd m = new HXRGoogleInterstitialAd();
        m.mWXSDKInstance = new WXSDKInstance(RuntimeEnvironment.getApplication());
        Calls load = new Calls();
        m.createADWithAdUnitID("ca-app-pub-1/2", load);
        ShadowLooper.idleMainLooper();
        // With null callbacks, both failures land on the list given to the earlier create.
        m.createADWithAdUnitID("", null);
        m.createADWithAdUnitID(null, null);
        assertEquals("adFail: 需要adUnitID才能创建广告", load.get(1));
        assertEquals("adFail: 需要adUnitID才能创建广告", load.get(2));
        // The show still succeeds, so neither failed create dropped the ad loaded before.
        m.showWithCallback(null);
        ShadowLooper.idleMainLooper();
        assertEquals("adWillPresentScreen: adWillPresentScreen", load.get(3));
    }
}
