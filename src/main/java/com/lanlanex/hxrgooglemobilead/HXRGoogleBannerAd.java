package com.lanlanex.hxrgooglemobilead;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.HashMap;
import java.util.Map;

/**
 * Weex component whose host view is an AdMob banner. Ad lifecycle callbacks become component
 * events, each with a "detail" map whose single key is the event name.
 */
public class HXRGoogleBannerAd extends WXComponent<AdView> {


    public HXRGoogleBannerAd(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
    }

    @Override
    protected AdView initComponentHostView(Context context) {
        AdView bannerView = new AdView(context);
        // The size is fixed at BANNER, and no prop changes it.
        bannerView.setAdSize(AdSize.BANNER);
        // The listener is attached before any request is made, because loading starts only when
        // the adUnitID prop arrives.
        bannerView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Map<String, Object> params = new HashMap<>();
                Map<String, String> detail = new HashMap<>();
                detail.put("adLoaded", "success");
                params.put("detail", detail);
                fireEvent("adLoaded", params);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                Map<String, Object> params = new HashMap<>();
                Map<String, String> detail = new HashMap<>();
                // The error is flattened into one string, e.g. code 3 gives "domain: <domain>,
                // code: 3, message: <message>".
                detail.put("adFail", String.format("domain: %s, code: %d, message: %s",
                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage()));
                params.put("detail", detail);
                fireEvent("adFail", params);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Map<String, Object> params = new HashMap<>();
                Map<String, String> detail = new HashMap<>();
                // JS listeners must use these event names, not the SDK callback names: opened maps
                // to "adWillPresentScreen" and closed to "adWillDismissScreen".
                detail.put("adWillPresentScreen", "true");
                params.put("detail", detail);
                fireEvent("adWillPresentScreen", params);
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Map<String, Object> params = new HashMap<>();
                Map<String, String> detail = new HashMap<>();
                detail.put("adClicked", "true");
                params.put("detail", detail);
                fireEvent("adClicked", params);
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Map<String, Object> params = new HashMap<>();
                Map<String, String> detail = new HashMap<>();
                detail.put("adWillLeaveApp", "true");
                params.put("detail", detail);
                fireEvent("adWillLeaveApp", params);
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                Map<String, Object> params = new HashMap<>();
                Map<String, String> detail = new HashMap<>();
                detail.put("adWillDismissScreen", "true");
                params.put("detail", detail);
                fireEvent("adWillDismissScreen", params);
            }
        });
        return bannerView;
    }


    /**
     * Every time this prop is set, a fresh request is loaded. The first value set stays the unit
     * id, as an AdView takes one only once. This relies on the host view already existing.
     */
    @WXComponentProp(name = "adUnitID")
    public void setAdUnitId(String adUnitID){
        if (getHostView().getAdUnitId() == null) {
            getHostView().setAdUnitId(adUnitID);
        }
        // Create an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        getHostView().loadAd(adRequest);


        Log.e("hxr ad", "------start load ------"+adUnitID);
    }



    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        getHostView().destroy();
    }
}
