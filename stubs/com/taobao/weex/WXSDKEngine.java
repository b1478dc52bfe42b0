/*
 * Stand-in for the Weex host's engine (not served): only the module base that the host destroys
 * with its page.
 */
package com.taobao.weex;

import com.taobao.weex.common.WXModule;

public class WXSDKEngine {
    public static abstract class DestroyableModule extends WXModule {
        public abstract void destroy();
    }
}
