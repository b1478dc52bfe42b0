/*
 * Stand-in for the Weex host's script callback (not served): the host hands one in with a call.
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
