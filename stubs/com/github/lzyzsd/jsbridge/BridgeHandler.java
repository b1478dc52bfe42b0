/*
 * Replacement for JsBridge (not served): a handler the app registers for messages the page sends;
 * it answers the page through the function it is given (null when the page wants no answer).
 */
package com.github.lzyzsd.jsbridge;

public interface BridgeHandler {
    void handler(String data, CallBackFunction function);
}
