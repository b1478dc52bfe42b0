/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served): an ad request, and the ad
 * service's answer to it. A non-empty ad unit id gets an ad, an empty one an error; the answer
 * arrives on the main looper.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Consumer;

public class AdRequest {
    private AdRequest() {
    }

    /** Sends this request for an ad unit; loaded or failed runs on the main looper. */
    public void send(String adUnitId, Runnable loaded, Consumer<LoadAdError> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                // Code 1: an invalid request.
                failed.accept(new LoadAdError(1, "Ad unit ID is empty.", "com.google.android.gms.ads"));
            } else {
                loaded.run();
            }
        });
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
