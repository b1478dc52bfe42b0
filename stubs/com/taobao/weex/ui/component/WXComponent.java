/*
 * Stand-in for the Weex host's component base (not served): the host calls createView() to make
 * the host view, then the lifecycle calls; each event fired is kept so the host side can read it.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class WXComponent<T extends View> {
    private final WXSDKInstance mInstance;
    private T mHost;
    private final List<Map.Entry<String, Map<String, Object>>> mFiredEvents = new ArrayList<>();

    /**
     * This stub drops the parent and the component data, unlike Weex, which keeps both.
     */
    public WXComponent(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        mInstance = instance;
    }

    public WXComponent(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        this(instance, parent, basicComponentData);
    }

    protected abstract T initComponentHostView(Context context);

    public T createView() {
        mHost = initComponentHostView(getContext());
        return mHost;
    }

    public WXSDKInstance getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return mInstance.getContext();
    }

    public T getHostView() {
        return mHost;
    }

    /**
     * This stub only records the event for getFiredEvents, whereas Weex's WXComponent sends it on
     * to the page's script.
     */
    public void fireEvent(String type, Map<String, Object> params) {
        mFiredEvents.add(new AbstractMap.SimpleEntry<>(type, params));
    }

    public List<Map.Entry<String, Map<String, Object>>> getFiredEvents() {
        return mFiredEvents;
    }

    public void onActivityResume() {
    }

    public void onActivityPause() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void destroy() {
    }
}
