/*
 * Robolectric tests for the CLwebview Weex component, which drive its web view through the
 * ShadowWebView's clients and JavaScript interface and check what gets loaded, evaluated and
 * returned. Each callback the component receives is the shared JSCallback, which appends every
 * payload to got in arrival order, so a test can compare got with the expected sequence. Tests
 * idle the main looper after page events so that work posted by the component runs before the
 * assertions.
 */
package com.cl.h5view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;

import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CLwebviewTest {
    private Activity activity;
    private CLwebview component;
    private ShadowWebView web;
    /**
     * Every payload from every callback in arrival order; the order is what the assertions
     * compare.
     */
    private final List<Object> got = new ArrayList<>();
    /**
     * Both invoke and invokeAndKeepAlive record the same way, so a test's result does not depend
     * on which one the component calls.
     */
    private final JSCallback keep = new JSCallback() {
        @Override
        public void invoke(Object data) {
            got.add(data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            got.add(data);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        component = new CLwebview(new WXSDKInstance(activity), null, new BasicComponentData());
        // createView runs before shadowOf, since the shadow wraps the component's mWebView as it
        // exists after createView.
        component.createView();
        web = shadowOf(component.mWebView);
    }

    private View loading() {
        return component.getHostView().findViewById(R.id.loading_container);
    }

    private void finishPage() {
        // Reports the last loaded url as finished and then idles the main looper, so anything the
        // component posts on finish has run.
        web.getWebViewClient().onPageFinished(component.mWebView, web.getLastLoadedUrl());
        ShadowLooper.idleMainLooper();
    }

    /** The page's side: what the injected script passes to the bridge's interface. */
    private void pageSends(String json) {
        ((BridgeWebView.Port) web.getJavascriptInterface(BridgeWebView.INTERFACE_NAME)).send(json);
        // Idled so the bridge's handling of the message, and any reply it evaluates, takes effect
        // before the test reads it.
        ShadowLooper.idleMainLooper();
    }

    private JSONObject lastToPage() {
        String js = web.getLastEvaluatedJavascript();
        // Takes the text between the last "_receive(" (9 characters, hence + 9) and the last ')'
        // as JSON; for example "x._receive({\"a\":1})" yields {"a":1}.
        return JSONObject.parseObject(js.substring(js.lastIndexOf("_receive(") + 9, js.lastIndexOf(')')));
    }

    private static WebChromeClient.FileChooserParams accepting(final String type) {
        // Only the accept type varies; the test builds one to control what the file input asks
        // for.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void loadsPagesWithTheLoadingViewUntilFinished() {
        assertEquals(View.GONE, loading().getVisibility());
        component.startGetData("", keep);
        // An empty url loads nothing and leaves the loading view hidden.
        assertNull(web.getLastLoadedUrl());
        component.startGetData("http://127.0.0.1/a.html", keep);
        assertEquals("http://127.0.0.1/a.html", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading().getVisibility());
        finishPage();
        assertEquals(View.GONE, loading().getVisibility());
        // Finishing a page injects the bridge script, which defines window.WebViewBridge for the
        // page.
        assertTrue(web.getLastEvaluatedJavascript().contains("window.WebViewBridge"));
        component.showLoactionHtml("/sdcard/b.html", keep);
        assertEquals("file:///sdcard/b.html", web.getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading().getVisibility());
    }

    @Test
    public void reportsProgressAndErrors() {
        component.loadH5State(keep, keep);
        web.getWebChromeClient().onProgressChanged(component.mWebView, 40);
        // The handler returns false for any method, so isForMainFrame reads false and the error
        // counts as a subresource one.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false); // a subresource
        web.getWebViewClient().onReceivedError(component.mWebView, request, new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // Progress 40 arrives as the fraction 0.4, and the error arrives as its description
        // string, in that order.
        assertEquals(List.of(0.4, "net::ERR_NAME_NOT_RESOLVED"), got);
    }

    @Test
    public void messagesTravelBothWays() {
        component.startGetData("http://127.0.0.1/a.html", keep);
        component.sendMessage("hello");
        ShadowLooper.idleMainLooper();
        // sendMessage was called before the page finished; the message reaches the page only once
        // finishPage injects the bridge.
        finishPage(); // a message sent before the page is ready waits for it
        JSONObject toPage = lastToPage();
        assertEquals("functionInJs", toPage.getString("handlerName"));
        assertEquals("hello", toPage.getString("data"));
        // The page answers using the message's callbackId as responseId, which routes "page got
        // it" back as got[0].
        pageSends("{\"responseId\":\"" + toPage.getString("callbackId") + "\",\"responseData\":\"page got it\"}");

        // The data is a JSON string inside the JSON; the component passes it on parsed, so got[1]
        // is an object with a = 1.
        pageSends("{\"handlerName\":\"postMessageWeb\",\"data\":\"{\\\"a\\\":1}\",\"callbackId\":\"js1\"}");
        assertEquals("page got it", got.get(0));
        assertEquals(1, ((JSONObject) got.get(1)).getIntValue("a"));
        JSONObject answer = lastToPage();
        assertEquals("js1", answer.getString("responseId"));
        // The page's postMessageWeb call is answered with its own callbackId, and the responseData
        // JSON has type "callback".
        assertEquals("callback", JSONObject.parseObject(answer.getString("responseData")).getString("type"));
    }

    @Test
    public void goBackAnswersWhetherItCould() {
        component.goBack(keep);
        web.setCanGoBack(true);
        component.goBack(keep);
        // "2" means the web view could not go back and "1" means it did; goBack runs on the web
        // view only in the second case.
        assertEquals(List.of("2", "1"), got);
        assertEquals(1, web.getGoBackInvocations());
    }

    @Test
    public void fileInputsGetTheChosenFileOrTheRecordedVideo() {
        ShadowActivity host = shadowOf(activity);
        final List<Object> page = new ArrayList<>();
        ValueCallback<Uri[]> files = value -> page.add(value);
        WebChromeClient chrome = web.getWebChromeClient();
        Uri chosen = Uri.parse("content://media/1");

        chrome.onShowFileChooser(component.mWebView, files, accepting("image/*"));
        ShadowActivity.IntentForResult asked = host.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, asked.intent.getAction());
        // A plain accept type opens a chooser wrapping an intent of that type, and the chosen uri
        // returns as a one-element array.
        assertEquals("image/*", ((Intent) asked.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        component.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(chosen));
        chrome.onShowFileChooser(component.mWebView, files, accepting(""));
        asked = host.getNextStartedActivityForResult();
        assertEquals("*/*", ((Intent) asked.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        component.onActivityResult(asked.requestCode, Activity.RESULT_CANCELED, null);

        chrome.onShowFileChooser(component.mWebView, files, accepting("video/webank"));
        // "video/webank" first requests permissions and then starts video capture, whose result
        // uri goes back to the page.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", host.getNextStartedActivityForResult().intent.getAction());
        asked = host.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, asked.intent.getAction());
        Uri video = Uri.parse("content://media/video/2");
        component.onActivityResult(asked.requestCode, Activity.RESULT_OK, new Intent().setData(video));

        // One answer per file input: the chosen file, null for the cancel, then the recorded
        // video.
        assertEquals(3, page.size());
        assertArrayEquals(new Uri[]{chosen}, (Uri[]) page.get(0));
        assertNull(page.get(1));
        assertArrayEquals(new Uri[]{video}, (Uri[]) page.get(2));
    }

    @Test
    public void fullScreenContentFitsTheVisibleFrame() {
        View page = new View(activity);
        activity.setContentView(page);
        // A second component is created after setContentView, and the test expects the next global
        // layout to set the page's height.
        new CLwebview(new WXSDKInstance(activity), null, new BasicComponentData()).createView();
        page.getViewTreeObserver().dispatchOnGlobalLayout();
        Rect frame = new Rect();
        page.getWindowVisibleDisplayFrame(frame);
        // The expected height is the window's visible display frame height, the part of the window
        // the page can use.
        assertEquals(frame.height(), page.getLayoutParams().height);
    }

    @Test
    public void destroyClearsTheCacheAndTheWebView() {
        component.destroy();
        // destroy is expected to clear the web view's cache and then destroy the view.
        assertTrue(web.wasClearCacheCalled());
        assertTrue(web.wasDestroyCalled());
    }
}
