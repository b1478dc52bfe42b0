/*
 * Replacement for JsBridge (not served): the answer to a message, carried to the side that sent it.
 */
package com.github.lzyzsd.jsbridge;

public interface CallBackFunction {
    void onCallBack(String data);
}
