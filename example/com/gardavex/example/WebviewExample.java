/*
 * Loads a local HTML page into the web view component and plays both sides of its JS bridge
 * through Robolectric's shadow WebView. The page file is written to the app's files directory and
 * shown through the component; progress and page-finished are then fired by hand on the WebView's
 * clients. Messages from the page are delivered by calling the bridge's Java port with JSON, and
 * what the app sends the page is read as the last evaluated script. The callbackId in that script
 * is used to send the page's reply back.
 */
package com.gardavex.example;

import android.app.Activity;
import android.webkit.WebView;

import com.cl.h5view.CLwebview;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import static org.robolectric.Shadows.shadowOf;

/**
 * The web page component: a local page is loaded, then the page and the app exchange messages through the
 * bridge. No JavaScript engine runs here, so the page's side is played by calling the bridge's
 * JavascriptInterface as the injected script would, and what reaches the page is its last evaluated script.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebviewExample {
    @Test
    public void run() throws Exception {
        Activity activity = Host.activity();
        WXSDKInstance instance = Host.instance(activity);
        CLwebview component = new CLwebview(instance, null, new BasicComponentData());
        component.createView();
        // The component's WebView field and its Robolectric shadow, which expose the clients, the
        // JavaScript interfaces and the loaded URL.
        WebView web = component.mWebView;
        ShadowWebView engine = shadowOf(web);

        // The page is written into the app's files directory before loading, and its script
        // registers functionInJs and calls postMessageWeb once the bridge is ready.
        File html = new File(activity.getFilesDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(html)) {
            out.write(("<html><body><h1>Hello</h1><script>document.addEventListener('WebViewBridgeReady',function(){"
                    + "WebViewBridge.registerHandler('functionInJs',function(d,cb){cb('page got '+d);});"
                    + "WebViewBridge.callHandler('postMessageWeb',{from:'page'},function(r){});});</script></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // The callbacks are registered before the page loads, so the progress and error reports of
        // the load below can reach them.
        component.loadH5State(Host.print("webview progress"), Host.print("webview error"));
        component.showLoactionHtml(html.getAbsolutePath(), Host.print("webview data from page"));
        System.out.println("webview loads: " + engine.getLastLoadedUrl());
        Host.savePng(component.getHostView(), 360, 240, "webview");

        // Fires progress 100 and page-finished on the clients the component set on the WebView, so
        // the component acts as if the load had completed.
        engine.getWebChromeClient().onProgressChanged(web, 100);
        engine.getWebViewClient().onPageFinished(web, engine.getLastLoadedUrl());
        Host.idle();

        // The JavascriptInterface registered under the bridge's name; send takes the JSON a page
        // script would post, here a postMessageWeb call with callbackId js1.
        Object port = engine.getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
        ((BridgeWebView.Port) port).send("{\"handlerName\":\"postMessageWeb\",\"data\":{\"from\":\"page\"},\"callbackId\":\"js1\"}");
        Host.idle();
        System.out.println("webview page receives: " + engine.getLastEvaluatedJavascript());

        // The script the WebView last evaluated after this call is read as what the page receives.
        component.sendMessage("hello from the app");
        Host.idle();
        String toPage = engine.getLastEvaluatedJavascript();
        System.out.println("webview page receives: " + toPage);
        // Takes the JSON argument between the first '(' and the last ')' of that script and reads
        // its callbackId; for example, f({"callbackId":"x"}) gives x.
        String id = com.alibaba.fastjson.JSONObject.parseObject(
                toPage.substring(toPage.indexOf('(') + 1, toPage.lastIndexOf(')'))).getString("callbackId");
        ((BridgeWebView.Port) port).send("{\"responseId\":\"" + id + "\",\"responseData\":\"page got hello from the app\"}");
        Host.idle();
    }
}
