/*
 * Singleton that configures a WebView for the verification page and answers the page's
 * file-chooser requests for its special accept type by starting the camera's video capture. There
 * are two record methods, one for the single-Uri callback and one for the Uri[] callback; each
 * keeps the page's callback and starts the capture. The host Activity passes its onActivityResult
 * to receiveH5FaceVerifyResult, which hands the recorded Uri, or null, to the waiting callback and
 * clears it. A false return from these methods means the request was not this kind, and the caller
 * handles it.
 */
package com.cl.h5view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Arrays;

/**
 * 人脸核身H5页面的支持：WebView设置，以及页面文件输入要求"video/webank"时调起摄像头录像，把录好的视频交回页面
 */
public class WBH5FaceVerifySDK {
    private static final String FACE_VERIFY_ACCEPT_TYPE = "video/webank";
    private static final int VIDEO_REQUEST = 0x11;
    private static WBH5FaceVerifySDK instance;
    /**
     * A pending page callback, set by the matching record method and cleared once the result is
     * delivered; a new request replaces one that was not delivered.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;

    public static synchronized WBH5FaceVerifySDK getInstance() {
        if (instance == null) {
            instance = new WBH5FaceVerifySDK();
        }
        return instance;
    }

    private WBH5FaceVerifySDK() {
    }

    public void setWebViewSettings(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
    }

    public boolean recordVideoForApiBelow21(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
        if (!FACE_VERIFY_ACCEPT_TYPE.equals(acceptType)) {
            return false;
        }
        mUploadMessage = uploadMsg;
        recordVideo(activity);
        return true;
    }

    public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                                       WebChromeClient.FileChooserParams fileChooserParams) {
        // Only an exact match of the face type among the input's accept values counts.
        if (!Arrays.asList(fileChooserParams.getAcceptTypes()).contains(FACE_VERIFY_ACCEPT_TYPE)) {
            return false;
        }
        mUploadCallbackAboveL = filePathCallback;
        recordVideo(activity);
        return true;
    }

    private void recordVideo(Activity activity) {
        //调起摄像头录像
        activity.startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), VIDEO_REQUEST);
    }

    /**
     * Returns true for this class's request code even when no callback was pending, so the caller
     * stops looking.
     */
    public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        // A cancelled capture or a missing Intent gives null, and null is still delivered so the
        // waiting file input gets an answer.
        Uri result = (resultCode == Activity.RESULT_OK && data != null) ? data.getData() : null;
        if (mUploadCallbackAboveL != null) {
            // The Uri[] callback receives a one-element array, or null when there is no result.
            mUploadCallbackAboveL.onReceiveValue(result == null ? null : new Uri[]{result});
            mUploadCallbackAboveL = null;
        }
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
        return true;
    }
}
