/*
 * Robolectric tests for a Weex banner ad component. Each test builds the component in a fresh
 * activity and sets an ad unit id. It idles the main looper, then reads the fired events as
 * "type=detail" strings. Setting the same id twice loads an ad twice. A tap on the host view fires
 * adClicked and then adWillLeaveApp, and an empty id fires adFail carrying the error's domain,
 * code and message.
 */
package com.lanlanex.hxrgooglemobilead;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HXRGoogleBannerAdTest {
    /**
     * The id is set only after createView, and the looper is idled so the load result is delivered
     * as an event before the test reads the events.
     */
    private static HXRGoogleBannerAd banner(String adUnitID) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HXRGoogleBannerAd ad = new HXRGoogleBannerAd(new WXSDKInstance(activity), null, new BasicComponentData());
        ad.createView();
        ad.setAdUnitId(adUnitID);
        ShadowLooper.idleMainLooper();
        return ad;
    }

    /** Each fired event as "type=detail". */
    private static List<String> events(HXRGoogleBannerAd ad) {
        List<String> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> e : ad.getFiredEvents()) {
            list.add(e.getKey() + "=" + e.getValue().get("detail"));
        }
        return list;
    }

    @Test
    public void adUnitIdLoadsAnAdEachTimeItIsSetAndATapReportsClickAndLeave() {
        HXRGoogleBannerAd ad = banner("ca-app-pub-1/2");
        ad.setAdUnitId("ca-app-pub-1/2");
        ShadowLooper.idleMainLooper();
        // Setting the same id again is not ignored; it fires a second adLoaded.
        assertEquals(List.of("adLoaded={adLoaded=success}", "adLoaded={adLoaded=success}"), events(ad));
        ad.getHostView().performClick();
        assertEquals(List.of("adLoaded={adLoaded=success}", "adLoaded={adLoaded=success}", "adClicked={adClicked=true}",
                "adWillLeaveApp={adWillLeaveApp=true}"), events(ad));
    }

    @Test
    public void emptyAdUnitIdFiresAdFailWithTheError() {
        assertEquals(List.of("adFail={adFail=domain: com.google.android.gms.ads, code: 1, message: Ad unit ID is empty.}"),
                events(banner("")));
    }
}
