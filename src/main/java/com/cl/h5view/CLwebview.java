/*
 * Wraps a bridge-enabled WebView as a Weex component. The script side sets callbacks with
 * loadH5State and startGetData or showLoactionHtml, then receives load progress, errors and page
 * messages through them. The host view is built once in initComponentHostView, which configures
 * the WebView, installs the chrome and view clients and registers the "postMessageWeb" handler.
 * File pickers and camera permission requests leave through the host Activity, so results only
 * arrive if that Activity forwards them to onActivityResult and onRequestPermissionsResult here.
 * The callbacks and pending upload callbacks are instance fields that these paths share.
 */
package com.cl.h5view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

public class CLwebview extends WXComponent<View>{
    /**
     * Request code passed to requestPermissions for the camera, audio, storage and phone-state
     * bundle; onRequestPermissionsResult reacts only to this value.
     */
    private static final int PERMISSION_QUEST_FACE_VERIFY = 12;
    private WXSDKInstance mWXSDKInstance;
    public BridgeWebView mWebView;
    private AlertDialog dialog;
    private AlertDialog.Builder builder = null;
    private boolean mVideoFlag = false;
    /**
     * Request code for the older openFileChooser path, whose callback takes a single Uri;
     * onActivityResult uses it to tell the two chooser paths apart.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 1;
    /**
     * Request code for onShowFileChooser, whose callback takes a Uri array.
     */
    private static final int FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5 = 2;

    private View mLayout;
    private LinearLayout loading_container;
    /**
     * Pending single-Uri callback from openFileChooser; it is cleared after one delivery so the
     * page is answered exactly once.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Pending Uri-array callback from onShowFileChooser, answered and cleared in onActivityResult.
     */
    private ValueCallback<Uri[]> uploadMessage;
    private JSCallback callDataBack;//加载进度回调
    private JSCallback callError;//异常回调
    private JSCallback callH5Data;//H5数据回调
    /**
     * Both constructors keep the instance because later steps cast its context to Activity for
     * dialogs, permissions and startActivityForResult.
     */
    public CLwebview(WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData) {
        super(instance, parent, type, basicComponentData);
        mWXSDKInstance = instance;
    }

    public CLwebview(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        mWXSDKInstance = instance;
    }
    @Override
    protected View initComponentHostView(@NonNull Context context) {
        // The instance context is cast to Activity here and in the chooser and permission code, so
        // the component requires an Activity context.
        AndroidBug5497Workaround.assistActivity((Activity) mWXSDKInstance.getContext());//解决页面webview布局上移的问题
        // 使用自定义的布局文件，包含一个loading视图
        mLayout = LayoutInflater.from(context).inflate(R.layout.webh5, null);
        loading_container = mLayout.findViewById(R.id.loading_container);
        // The loading view starts hidden; startGetData and showLoactionHtml show it and
        // onPageFinished hides it again.
        loading_container.setVisibility(View.GONE);
        mWebView = mLayout.findViewById(R.id.webview);
        /*
         * 开启 DOM storage
         * 缓存文件的最大尺寸
         * 启用 JavaScript
         * 设置应用程序的缓存路径
         * 允许访问文件
         * 开启 application Cache功能
         */
        mWebView.getSettings().setDomStorageEnabled(true);
        // The app cache is capped at 8*1024*1024 = 8,388,608 bytes and stored under the context
        // cache directory set just below.
        mWebView.getSettings().setAppCacheMaxSize(8*1024*1024);
        mWebView.getSettings().setJavaScriptEnabled(true);
        final String cacheDirPath = context.getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        // The client must be a BridgeWebViewClient built on the same view so the JS bridge
        // messages are routed to registered handlers.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(mWebView, mWXSDKInstance.getContext());
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if(callDataBack != null){
                    // Progress arrives as 0 to 100 and is sent as a fraction, for example 45
                    // becomes 0.45; invokeAndKeepAlive lets the same callback fire for every
                    // update.
                    callDataBack.invokeAndKeepAlive(newProgress / (double)100);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, final String title) {
                super.onReceivedTitle(view, title);
            }

            @Override
            @RequiresApi(api = 21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // When the face-verify helper returns true it has taken over the request, so only
                // the camera permission prompt is added and the normal chooser is skipped.
                if (WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView, filePathCallback,
                        (Activity) mWXSDKInstance.getContext(), fileChooserParams)) {
                    // 这里需要请求Android摄像头权限
                    if (Build.VERSION.SDK_INT >= 23) {
                        askForPermission();
                    }
                    return true;
                }
                // The callback is stored before launching the chooser because the answer only
                // comes back later through onActivityResult.
                uploadMessage = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Only the first accept type is used; an empty or null type falls back to any MIME
                // type.
                String acceptType = fileChooserParams.getAcceptTypes()[0];
                if (acceptType != null && acceptType.length() > 0) {
                    intent.setType(acceptType);
                } else {
                    intent.setType("*/*");
                }
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, intent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5);
                return true;
            }

            // Method with no override annotation, handling the older single-Uri file chooser
            // request; it mirrors onShowFileChooser but stores into mUploadMessage and uses
            // request code 1.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg, acceptType,
                        (Activity) mWXSDKInstance.getContext())) {
                    // 这里需要请求Android摄像头权限
                    if (Build.VERSION.SDK_INT >= 23) {
                        askForPermission();
                    }
                    return;
                }
                mUploadMessage = uploadMsg;
                //接着把选择的文件赋值给ValueCallback变量，当选择结果页面再回来的时候我们会用到这个变量
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                //设置捕获文件的类型
                if (acceptType != null && acceptType.length() > 0) {
                    i.setType(acceptType);
                } else {
                    i.setType("*/*");
                }
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, i);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "File Chooser");
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(chooserIntent, FILE_CHOOSER_RESULT_CODE);
            }
        });

        mWebView.registerHandler("postMessageWeb", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // The page message is parsed as JSON and forwarded to the callback set by
                // startGetData or showLoactionHtml, the same callback that sendMessage replies
                // use.
                Object objectData = JSONObject.parse(data);
                if (callH5Data != null) {
                    callH5Data.invokeAndKeepAlive(objectData);
                }
                if (function != null) {
                    // The page always gets a fixed acknowledgement object with type "callback",
                    // whatever it sent.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("type", "callback");
                    function.onCallBack(jsonObject.toJSONString());
                }
            }
        });
        return mLayout;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the face-verify permission request is handled; other codes fall through with no
        // effect.
        switch (requestCode) {
            case PERMISSION_QUEST_FACE_VERIFY:
                if (grantResults.length > 0) {
                    // The four results follow the order of the permissions array passed to
                    // requestPermissions: camera, audio, storage, then phone state; the first
                    // denial leads to askPermissionError.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //同意授权
                        if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                            //同意授权
                            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                                //同意授权
                                if (grantResults[3] == PackageManager.PERMISSION_GRANTED) {
                                    //同意授权
                                } else {
                                    askPermissionError();
                                }
                            } else {
                                askPermissionError();
                            }
                        } else {
                            askPermissionError();
                        }
                    } else {
                        askPermissionError();
                    }

                }
                break;
        }
    }
    /**
     * Dismisses and drops the rationale dialog if one is still shown; nothing else is done on
     * denial.
     */
    private void askPermissionError() {
        if(dialog!=null){
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Requests the four permissions only if any one is missing. If the system says a rationale
     * should be shown for any of them, a dialog explains the need first and the positive button
     * issues the request; otherwise the request is made directly.
     */
    private void askForPermission() {
        if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED
                ) { //没有授权
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(),
                    Manifest.permission.CAMERA) || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(),
                    Manifest.permission.RECORD_AUDIO) || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(),
                    Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale((Activity) mWXSDKInstance.getContext(),
                    Manifest.permission.READ_PHONE_STATE)) {
                // The builder is created once and reused, so each later prompt reconfigures the
                // same builder before showing a new dialog.
                if (builder == null) {
                    builder = new AlertDialog.Builder(mWXSDKInstance.getContext());
                }
                builder.setTitle("温馨提示").setMessage("调用摄像头录像需要授权相应的权限")
                        .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                                        PERMISSION_QUEST_FACE_VERIFY);
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (dialogInterface != null) {
                                    dialogInterface.dismiss();
                                }
                            }
                        });
                // The shown dialog is kept so askPermissionError can dismiss it after a denial.
                dialog = builder.show();
            } else {//申请权限
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_QUEST_FACE_VERIFY);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The face-verify helper gets the first look at every result; when it returns true the
        // result is treated as its own and the chooser callbacks are left untouched.
        if (WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode,
                data)) {
            return;
        }
        // With no pending upload callback there is nobody to answer, so the result is ignored.
        if (uploadMessage == null && mUploadMessage == null) return;
        // On cancel or failure both pending callbacks get null, which tells the page the selection
        // ended without a file so it can open a chooser again.
        if (resultCode != Activity.RESULT_OK) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }

            return;
        }

        Uri result = null;
        // For code 2 the page always receives a one-element array; if no data came back that
        // element is null.
        if(requestCode == FILE_CHOOSER_RESULT_CODE_FOR_ANDROID_5) {
            if (data != null && data.getData() != null) {
                result = data.getData();
            }
            if (uploadMessage != null) {
                uploadMessage.onReceiveValue(new Uri[] { result });
                uploadMessage = null;
            }

        } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (data != null) {
                result = data.getData();
            }
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
    }

    /**
     * Shows the loading overlay; only onPageFinished hides it.
     */
    private void showLoadingPage(){
        loading_container.setVisibility(View.VISIBLE);
    }

    private void showSucessPage(){
        loading_container.setVisibility(View.GONE);
    }

    private class MyWebViewClient extends BridgeWebViewClient {

        public MyWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Any finished page load hides the overlay, including loads the page starts itself.
            super.onPageFinished(view, url);
            showSucessPage();
        }

        @RequiresApi(api = 23)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // The error description is turned into a string before being sent, and the callback is
            // kept alive so each failed resource reports.
            if (callError != null) {
                callError.invokeAndKeepAlive(error.getDescription() + "");
            }
        }
    }

    @JSMethod
    public void goBack(JSCallback jsCallback){
        // Reports "1" when there was history and the view went back, and "2" when there was none,
        // so the script can decide to leave the page.
        if(mWebView.canGoBack()){
            mWebView.goBack();
            jsCallback.invoke("1");
        }else{
            jsCallback.invoke("2");
        }
    }

    @JSMethod
    public void loadH5State(JSCallback jsCallback, JSCallback erroCallback){
        // Stores the progress and error callbacks; loads that happen before this call report
        // nothing.
        callDataBack = jsCallback;
        callError = erroCallback;
    }

    @JSMethod(uiThread = true)
    public void startGetData(String url, JSCallback jsCallback){
        // The new callback replaces any earlier one for page messages. An empty url loads nothing,
        // so the overlay stays visible until some other page finishes.
        callH5Data = jsCallback;
        showLoadingPage();
        if(url.length() > 0){
            mWebView.loadUrl(url);
        }
    }

    @JSMethod(uiThread = true)
    public void showLoactionHtml(String filePath, JSCallback jsCallback){
        callH5Data = jsCallback;
        showLoadingPage();
        filePath = "file://" + filePath;
        mWebView.loadUrl(filePath);
    }

    @JSMethod
    public void  sendMessage(String data){
        // Calls the page's "functionInJs" handler; a non-null reply goes to the same callback that
        // receives postMessageWeb data.
        mWebView.callHandler("functionInJs", data, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if(data != null && callH5Data != null){
                    callH5Data.invokeAndKeepAlive(data);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // The base component is torn down first, then the WebView cache is cleared and the view is
        // destroyed, so it must not be used after this call.
        super.destroy();
        mWebView.clearCache(true);
        mWebView.destroy();
    }
}
