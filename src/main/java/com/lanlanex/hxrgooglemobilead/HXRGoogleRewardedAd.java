/*
 * Exposes rewarded ads to Weex JavaScript. createADWithAdUnitID stores the unit id and starts
 * loading a new RewardedAd, reporting adLoaded or adFail to the callback it was given.
 * showWithCallback, which must come after create, builds a fresh RewardedAdCallback on each call
 * and shows the ad only if it has loaded. That callback sends open, dismiss, reward and
 * show-failure events to the show callback, and both callbacks are kept alive so they can fire
 * repeatedly. Showing casts the Weex instance context to an Activity.
 */
package com.lanlanex.hxrgooglemobilead;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class HXRGoogleRewardedAd extends WXModule {
    /**
     * Null until create succeeds; showWithCallback reports adFail while it is null.
     */
    private RewardedAd rewardedAd;
    /**
     * Receives only the load outcome, adLoaded or adFail, plus the empty-id error; a null argument
     * keeps the previous callback.
     */
    private JSCallback loadcallback;
    /**
     * Receives every event during display and also the not-created and not-ready errors from
     * showWithCallback.
     */
    private JSCallback enventCallback;
    /**
     * Passed to the RewardedAd constructor, so it must be set before createAndLoadRewardedAd is
     * called.
     */
    private String adUnitID;

    @JSMethod(uiThread = true)
    public void createADWithAdUnitID(String adUnitID, JSCallback callback) {
        Log.e("hxr ad", "**********************" + adUnitID);
        if (callback != null) {
            loadcallback = callback;
        }
        // A missing or empty id is reported as adFail on the load callback, and the previous ad is
        // kept.
        if (adUnitID == null || adUnitID.length() <= 0) {
            if (loadcallback != null) {
                JSONObject params = new JSONObject();
                params.put("eventType", "adFail");
                params.put("msg", "需要adUnitID才能创建广告");
                loadcallback.invokeAndKeepAlive(params);
            }
            return;
        }
        // This assignment must come before the next line, which reads the field through the
        // constructor call.
        this.adUnitID = adUnitID;
        // Each valid call replaces the ad and starts a new load; the old ad is no longer
        // referenced here.
        rewardedAd = createAndLoadRewardedAd();

    }

    @JSMethod(uiThread = true)
    public void showWithCallback(JSCallback callback) {
        if (callback != null) {
            enventCallback = callback;
        }

        // Reached when show comes before any successful create.
        if (rewardedAd == null) {
            if (enventCallback != null) {
                JSONObject params = new JSONObject();
                params.put("eventType", "adFail");
                params.put("msg", "请先调用createADWithAdUnitID()创建广告");
                enventCallback.invokeAndKeepAlive(params);
            }
            return;
        }

        // isLoaded is false while loading is still running or after a failure, and that case ends
        // in adNotReady.
        if (rewardedAd.isLoaded()) {
            Log.e("hxr ad", "+++++++++++++++");
            // Built on each show call, so every call's events reach whatever enventCallback holds
            // when they fire.
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                    JSONObject params = new JSONObject();
                    params.put("eventType", "adDidPresent");
                    params.put("msg", "adDidPresent");
                    if (enventCallback != null) {
                        enventCallback.invokeAndKeepAlive(params);
                    }
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                    JSONObject params = new JSONObject();
                    params.put("eventType", "adDidDismiss");
                    params.put("msg", "adDidDismiss");
                    if (enventCallback != null) {
                        enventCallback.invokeAndKeepAlive(params);
                    }
                }

                // Only the event name is forwarded; the reward item's type and amount are not
                // passed to JavaScript.
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward.
                    JSONObject params = new JSONObject();
                    params.put("eventType", "userDidEarnReward");
                    params.put("msg", "userDidEarnReward");
                    if (enventCallback != null) {
                        enventCallback.invokeAndKeepAlive(params);
                    }

                }

                @Override
                public void onRewardedAdFailedToShow(AdError adError) {
                    // Ad failed to display.
                    JSONObject params = new JSONObject();
                    params.put("eventType", "adFailToPresent");
                    params.put("msg", "adFailToPresent");
                    if (enventCallback != null) {
                        enventCallback.invokeAndKeepAlive(params);
                    }
                }
            };

            // The cast throws ClassCastException if the instance context is not an Activity.
            Activity activityContext = (Activity) mWXSDKInstance.getContext();
            rewardedAd.show(activityContext, adCallback);
        } else {
            if (enventCallback != null) {
                JSONObject params = new JSONObject();
                params.put("eventType", "adNotReady");
                params.put("msg", "广告还未加载完成，稍后再试");
                enventCallback.invokeAndKeepAlive(params);
            }
            // This log text says interstitial, although it is written on the rewarded path.
            Log.d("hxr ad", "The interstitial wasn't loaded yet.");
        }
    }


    /**
     * Builds the ad with the instance context and the stored id, then starts an asynchronous load
     * whose result comes through the load callback.
     */
    private RewardedAd createAndLoadRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(mWXSDKInstance.getContext(), adUnitID);
        Log.e("hxr ad", "*************interstitialAd*********" + rewardedAd);
        Log.e("hxr ad", "*************context*********" + mWXSDKInstance.getContext());
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
                Log.e("hxr ad", "*********** reward load***********");
                JSONObject params = new JSONObject();
                params.put("eventType", "adLoaded");
                params.put("msg", "广告加载完成");
                if (loadcallback != null) {
                    loadcallback.invokeAndKeepAlive(params);
                }
            }

            // The error is formatted the same way as the interstitial's, for example "domain: d,
            // code: 3, message: m".
            @Override
            public void onRewardedAdFailedToLoad(LoadAdError adError) {
                // Ad failed to load.
                String error = String.format("domain: %s, code: %d, message: %s",
                        adError.getDomain(), adError.getCode(), adError.getMessage());
                Log.e("hxr ad", "***********error***********" + error);
                JSONObject params = new JSONObject();
                params.put("eventType", "adFail");
                params.put("msg", error);
                if (loadcallback != null) {
                    loadcallback.invokeAndKeepAlive(params);
                }
            }
        };

        // A default request with no extra targeting is built for each new ad.
        AdRequest adRequest = new AdRequest.Builder().build();

        rewardedAd.loadAd(adRequest, adLoadCallback);
        return rewardedAd;
    }
}
