/*
 * Stand-in for the Weex host's module base (not served): the host sets the page instance on the
 * module before calling its script methods.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
