/*
 * Replacement for JsBridge (not served): a WebView that carries messages between the app and the
 * page. The page calls the JavascriptInterface object "AndroidBridge" (send(json)); the app
 * reaches the page through evaluateJavascript on window.WebViewBridge, the script injected by
 * BridgeWebViewClient when a page finishes loading (the page then has WebViewBridge.registerHandler and
 * callHandler, and gets the event "WebViewBridgeReady"). A message is {handlerName, data, callbackId},
 * an answer {responseId, responseData}. Handlers and callbacks run on the main thread; messages
 * the app sends before the first page is ready wait for it.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {
    public static final String INTERFACE_NAME = "AndroidBridge";
    private static final String PAGE_SCRIPT = "(function(){if(window.WebViewBridge)return;"
            + "var n=0,cbs={},hs={};function post(m){AndroidBridge.send(JSON.stringify(m));}"
            + "window.WebViewBridge={registerHandler:function(name,h){hs[name]=h;},"
            + "callHandler:function(name,data,cb){var m={handlerName:name,data:data};"
            + "if(cb){m.callbackId='js'+(++n);cbs[m.callbackId]=cb;}post(m);},"
            + "_receive:function(m){if(m.responseId){var c=cbs[m.responseId];delete cbs[m.responseId];"
            + "if(c)c(m.responseData);return;}var h=hs[m.handlerName],id=m.callbackId;"
            + "if(h)h(m.data,function(r){if(id)post({responseId:id,responseData:r});});}};"
            + "document.dispatchEvent(new Event('WebViewBridgeReady'));})();";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Map<String, CallBackFunction> callbacks = new HashMap<>();
    private List<String> waiting = new ArrayList<>();
    private int lastId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Port(), INTERFACE_NAME);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void callHandler(final String handlerName, final String data, final CallBackFunction callBack) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> message = new HashMap<>();
                message.put("handlerName", handlerName);
                message.put("data", data);
                if (callBack != null) {
                    String id = "java" + (++lastId);
                    callbacks.put(id, callBack);
                    message.put("callbackId", id);
                }
                send(message);
            }
        });
    }

    /** Called by BridgeWebViewClient when a page has finished loading. */
    void injectBridge() {
        StringBuilder script = new StringBuilder(PAGE_SCRIPT);
        if (waiting != null) {
            for (String message : waiting) {
                script.append(message);
            }
            waiting = null;
        }
        evaluateJavascript(script.toString(), null);
    }

    private void send(Map<String, Object> message) {
        String script = "window.WebViewBridge._receive(" + new JSONObject(message) + ");";
        if (waiting != null) {
            waiting.add(script);
        } else {
            evaluateJavascript(script, null);
        }
    }

    private void receive(JSONObject message) {
        String responseId = message.optString("responseId", null);
        if (responseId != null) {
            CallBackFunction callBack = callbacks.remove(responseId);
            if (callBack != null) {
                callBack.onCallBack(message.isNull("responseData") ? null : message.optString("responseData"));
            }
            return;
        }
        BridgeHandler handler = handlers.get(message.optString("handlerName"));
        if (handler == null) {
            return;
        }
        final String callbackId = message.optString("callbackId", null);
        handler.handler(message.isNull("data") ? null : message.optString("data"),
                callbackId == null ? null : new CallBackFunction() {
            @Override
            public void onCallBack(String responseData) {
                Map<String, Object> answer = new HashMap<>();
                answer.put("responseId", callbackId);
                answer.put("responseData", responseData);
                send(answer);
            }
        });
    }

    /** The object the page-side script calls; its calls come on a JavaScript thread. */
    public class Port {
        @JavascriptInterface
        public void send(String json) {
            final JSONObject message;
            try {
                message = new JSONObject(json);
            } catch (JSONException e) {
                return; // not a bridge message
            }
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receive(message);
                }
            });
        }
    }
}
