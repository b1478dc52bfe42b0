/*
 * Drives the banner, interstitial and rewarded ad components of a Weex page under Robolectric and
 * prints what each one answers. One Activity and one page instance serve all three. Each banner is
 * created, given its ad unit, and the main looper is drained before its fired events are read. The
 * two full-screen ads are loaded and shown with printing callbacks, then shown a second time with
 * no callback.
 */
package com.gardavex.example;

import android.app.Activity;

import com.lanlanex.hxrgooglemobilead.HXRGoogleBannerAd;
import com.lanlanex.hxrgooglemobilead.HXRGoogleInterstitialAd;
import com.lanlanex.hxrgooglemobilead.HXRGoogleRewardedAd;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Map;

/** The Google ad plug-in on the ads stand-in: a banner, an interstitial and a rewarded ad. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsExample {
    @Test
    public void run() throws Exception {
        Activity activity = Host.activity();
        WXSDKInstance instance = Host.instance(activity);

        // Runs the banner twice, once with a unit id and once with an empty one, printing what
        // each run fires; only the run with a unit id is saved as an image.
        for (String adUnitID : new String[] {"banner-unit-1", ""}) {
            HXRGoogleBannerAd banner = new HXRGoogleBannerAd(instance, null, new BasicComponentData());
            banner.createView();
            banner.setAdUnitId(adUnitID);
            // Drains queued main-looper work so events the banner posts are recorded before
            // getFiredEvents is read.
            Host.idle();
            for (Map.Entry<String, Map<String, Object>> event : banner.getFiredEvents()) {
                System.out.println("banner \"" + adUnitID + "\" event " + event.getKey() + ": " + event.getValue());
            }
            if (!adUnitID.isEmpty()) {
                Host.savePng(banner.getHostView(), 320, 50, "ads-banner");
            }
        }

        HXRGoogleInterstitialAd interstitial = new HXRGoogleInterstitialAd();
        // Assigned directly after the no-argument constructor, before the first call to the
        // module.
        interstitial.mWXSDKInstance = instance;
        interstitial.createADWithAdUnitID("interstitial-unit-1", Host.print("interstitial load"));
        interstitial.showWithCallback(Host.print("interstitial show"));
        Host.idle();
        // Shows again with no callback, after the first show's queued work has run.
        interstitial.showWithCallback(null);
        Host.idle();

        HXRGoogleRewardedAd rewarded = new HXRGoogleRewardedAd();
        rewarded.mWXSDKInstance = instance;
        rewarded.createADWithAdUnitID("rewarded-unit-1", Host.print("rewarded load"));
        rewarded.showWithCallback(Host.print("rewarded show"));
        Host.idle();
        rewarded.showWithCallback(null);
        Host.idle();
    }
}
