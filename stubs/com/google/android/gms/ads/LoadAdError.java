/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served): the error a failed ad
 * request answers with.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
