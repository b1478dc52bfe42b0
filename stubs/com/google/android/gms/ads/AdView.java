/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served): a banner view. Its ad unit id
 * can be set once. A loaded ad shows as a green box with the word "Ad"; a click on it reports
 * clicked and left-application. Once destroyed it reports nothing more.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String mAdUnitId;
    private AdListener mAdListener = new AdListener() {
    };
    private boolean mLoaded;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setOnClickListener(v -> {
            if (mLoaded) {
                mAdListener.onAdClicked();
                mAdListener.onAdLeftApplication();
            }
        });
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(Math.round(adSize.width * density));
        setMinHeight(Math.round(adSize.height * density));
    }

    public void setAdUnitId(String adUnitId) {
        if (mAdUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        }
        mAdUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        adRequest.send(mAdUnitId, () -> {
            mLoaded = true;
            setBackgroundColor(0xFF2E7D32);
            setTextColor(Color.WHITE);
            setText("Ad");
            mAdListener.onAdLoaded();
        }, error -> mAdListener.onAdFailedToLoad(error));
    }

    public void destroy() {
        mLoaded = false;
        mAdListener = new AdListener() {
        };
    }
}
