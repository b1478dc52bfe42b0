/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not served): the reward a rewarded ad
 * grants; its callers read nothing from it.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
