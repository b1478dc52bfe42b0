/*
 * Stand-in for the Weex host's component data (not served): the attributes a page gives a
 * component.
 */
package com.taobao.weex.ui.action;

import java.util.HashMap;
import java.util.Map;

public class BasicComponentData {
    private final Map<String, Object> mAttrs = new HashMap<>();

    public Map<String, Object> getAttrs() {
        return mAttrs;
    }
}
