/*
 * Runs the rewarded ad module through the same order of calls as the interstitial test. Here the
 * module's context is a started Activity, and the messages are recorded by the shared Calls list.
 */
package com.lanlanex.hxrgooglemobilead;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.lanlanex.hxrgooglemobilead.HXRGoogleInterstitialAdTest.Calls;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HXRGoogleRewardedAdTest {
    @Test
    public void showFailsBeforeCreateIsNotReadyBeforeLoadAndShowsAfter() {
        HXRGoogleRewardedAd m = new HXRGoogleRewardedAd();
        m.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        Calls load = new Calls();
        Calls show = new Calls();
        m.showWithCallback(show);
        m.createADWithAdUnitID("ca-app-pub-1/3", load);
        m.showWithCallback(null);
        ShadowLooper.idleMainLooper();
        m.createADWithAdUnitID("", null);
        m.createADWithAdUnitID(null, null);
        // After two failed creates the show still runs, so the loaded ad survives them.
        m.showWithCallback(null);
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("adLoaded: 广告加载完成", "adFail: 需要adUnitID才能创建广告", "adFail: 需要adUnitID才能创建广告"), load);
        // Unlike in the interstitial test, every event of the show cycle reaches the show
        // callback: opened, then the reward, then closed.
        assertEquals(List.of("adFail: 请先调用createADWithAdUnitID()创建广告", "adNotReady: 广告还未加载完成，稍后再试",
                "adDidPresent: adDidPresent", "userDidEarnReward: userDidEarnReward", "adDidDismiss: adDidDismiss"), show);
    }
}
