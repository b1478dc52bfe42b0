/*
 * Exposes interstitial ads to Weex JavaScript through two UI-thread methods that share the
 * module's fields. createADWithAdUnitID stores the unit id, builds and starts loading a new
 * InterstitialAd, and attaches a listener that turns each SDK event into a JSON object with
 * eventType and msg. showWithCallback shows the ad only once it reports loaded, and otherwise
 * answers with adFail or adNotReady. Load, open and click events go to the callback from create;
 * left-app and close events go to the callback from show, so create must be called before show.
 * Both callbacks are invoked with invokeAndKeepAlive so they can fire many times.
 */
package com.lanlanex.hxrgooglemobilead;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class HXRGoogleInterstitialAd extends WXModule {

    /**
     * Null until the first create call with a non-empty id; showWithCallback uses null to mean no
     * ad exists yet.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Replaced only by a non-null callback, so a later call that passes null keeps the earlier
     * one.
     */
    private JSCallback loadcallback;
    /**
     * Stays null until showWithCallback gets a callback, and until then the left-app and close
     * events are dropped.
     */
    private JSCallback enventCallback;
    /**
     * Read by createAndLoadInterstitial, so it has to be assigned before that method runs.
     */
    private String adUnitID;

    @JSMethod(uiThread = true)
    public void createADWithAdUnitID(String adUnitID, JSCallback callback) {
        // The id is logged before it is checked, so null or empty values appear in the log too.
        Log.e("hxr ad", "**********************" + adUnitID);
        if (callback != null) {
            loadcallback = callback;
        }
        // A missing or empty id is reported as adFail on the load callback. Any previously created
        // ad is left as it was.
        if (adUnitID == null || adUnitID.length() <= 0) {
            if (loadcallback != null) {
                JSONObject params = new JSONObject();
                params.put("eventType", "adFail");
                params.put("msg", "需要adUnitID才能创建广告");
                loadcallback.invokeAndKeepAlive(params);
            }
            return;
        }
        // This assignment must come before the next line, which reads the field to set the unit
        // id.
        this.adUnitID = adUnitID;
        // Each valid call builds a new ad and starts a new request, and the module stops
        // referencing the previous ad.
        mInterstitialAd = createAndLoadInterstitial();
        // The listener is set after loading has already started inside createAndLoadInterstitial.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("hxr ad", "***********load***********");
                JSONObject params = new JSONObject();
                params.put("eventType", "adLoaded");
                params.put("msg", "广告加载完成");
                if (loadcallback != null) {
                    loadcallback.invokeAndKeepAlive(params);
                }

            }

            // The SDK error is flattened into one string, for example "domain: d, code: 3,
            // message: m".
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                String error = String.format("domain: %s, code: %d, message: %s",
                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                Log.e("hxr ad", "***********error***********" + error);
                JSONObject params = new JSONObject();
                params.put("eventType", "adFail");
                params.put("msg", error);
                if (loadcallback != null) {
                    loadcallback.invokeAndKeepAlive(params);
                }
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.e("hxr ad", "***********adopen***********");
                JSONObject params = new JSONObject();
                params.put("eventType", "adWillPresentScreen");
                params.put("msg", "adWillPresentScreen");
                if (loadcallback != null) {
                    loadcallback.invokeAndKeepAlive(params);
                }
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.e("hxr ad", "***********adclick***********");
                JSONObject params = new JSONObject();
                params.put("eventType", "adClicked");
                params.put("msg", "adClicked");
                if (loadcallback != null) {
                    loadcallback.invokeAndKeepAlive(params);
                }
            }

            // Unlike load, open and click, this event goes to the show callback.
            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.e("hxr ad", "***********ad left app***********");
                JSONObject params = new JSONObject();
                params.put("eventType", "adWillLeaveApp");
                params.put("msg", "adWillLeaveApp");
                if (enventCallback != null) {
                    enventCallback.invokeAndKeepAlive(params);
                }
            }

            // eventType is adDidDismissScreen, not the adWillDismissScreen name used by the banner
            // component.
            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Log.e("hxr ad", "***********adclose***********");
                JSONObject params = new JSONObject();
                params.put("eventType", "adDidDismissScreen");
                params.put("msg", "adDidDismissScreen");
                if (enventCallback != null) {
                    enventCallback.invokeAndKeepAlive(params);
                }
            }
        });
    }

    @JSMethod(uiThread = true)
    public void showWithCallback(JSCallback callback) {
        if (callback != null) {
            enventCallback = callback;
        }

        // Reached when show comes before any successful create.
        if (mInterstitialAd == null) {
            if (enventCallback != null) {
                JSONObject params = new JSONObject();
                params.put("eventType", "adFail");
                params.put("msg", "请先调用createADWithAdUnitID()创建广告");
                enventCallback.invokeAndKeepAlive(params);
            }
            return;
        }

        // isLoaded is false while the request is still running or after it failed; the code
        // reports adNotReady and does not start another load.
        if (mInterstitialAd.isLoaded()) {
            Log.e("hxr ad", "+++++++++++++++");
            mInterstitialAd.show();
        } else {
            if (enventCallback != null) {
                JSONObject params = new JSONObject();
                params.put("eventType", "adNotReady");
                params.put("msg", "广告还未加载完成，稍后再试");
                enventCallback.invokeAndKeepAlive(params);
            }
            Log.d("hxr ad", "The interstitial wasn't loaded yet.");
        }

    }


    /**
     * Uses the Weex instance's context and the stored unit id. loadAd only starts the request, and
     * the result arrives later through the listener.
     */
    private InterstitialAd createAndLoadInterstitial() {
        InterstitialAd interstitialAd = new InterstitialAd(mWXSDKInstance.getContext());
        Log.e("hxr ad", "*************interstitialAd*********" + interstitialAd);
        Log.e("hxr ad", "*************context*********" + mWXSDKInstance.getContext());
        interstitialAd.setAdUnitId(adUnitID);
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        return interstitialAd;
    }

}
