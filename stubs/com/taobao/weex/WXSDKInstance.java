/*
 * Stand-in for the Weex host's page instance (the host app is not served): holds the page's
 * Context and bundle url, and keeps each global event fired so the host side can read it.
 */
package com.taobao.weex;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;
    private String mBundleUrl = "";
    private final List<Map.Entry<String, Map<String, Object>>> mGlobalEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public Context getUIContext() {
        return mContext;
    }

    public String getBundleUrl() {
        return mBundleUrl;
    }

    public void setBundleUrl(String bundleUrl) {
        mBundleUrl = bundleUrl;
    }

    public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
        mGlobalEvents.add(new AbstractMap.SimpleEntry<>(eventName, params));
    }

    public List<Map.Entry<String, Map<String, Object>>> getGlobalEvents() {
        return mGlobalEvents;
    }
}
