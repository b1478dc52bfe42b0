/*
 * Makes a video player into a Weex component that JavaScript can drive. The constructor reads the
 * isLive and initVideoData attributes and points the shared AssetUtil at a www base path.
 * initComponentHostView then builds the view (FixzPlayView when isLive, FixdPlayView otherwise),
 * passes its click messages on as the global "actionCallback" event and applies any stored initial
 * data. All JS methods except clearCache act only once fView exists. Those with a callback answer
 * {code:0, ...} on success and {code:-1} when there is no view or a failure is caught.
 */
package com.gardavex.oxeplayer;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;
import com.gardavex.oxeplayer.oxe.exo.ExoMediaSourceHelper;
import com.gardavex.oxeplayer.oxe.exo.player.VideoView;
import com.gardavex.oxeplayer.oxe.util.AssetUtil;
import com.gardavex.oxeplayer.oxe.util.ModuleUtil;
import com.gardavex.oxeplayer.oxe.util.PermissionUtils;
import com.gardavex.oxeplayer.oxe.util.UZUtility;
import com.gardavex.oxeplayer.oxe.view.FixdPlayView;
import com.gardavex.oxeplayer.oxe.view.FixzPlayView;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.io.IOException;
import java.util.List;

/**
 * Holds one player view per component; JS methods run through the Weex bridge against fView, which
 * the activity pause and destroy hooks also reach.
 */
public class OxePlayer extends WXComponent {
    /**
     * Fixed at construction, because initComponentHostView reads it to choose the view class and
     * setData receives it as well.
     */
    private boolean isLive = false;
    /**
     * Stays null until initComponentHostView runs, which is why every player call checks it first.
     */
    private VideoView fView;
    /**
     * Request code handed to PermissionUtils with the storage read and write permissions in the
     * constructor.
     */
    public static final int PERMISSION_CODE_SECOND = 19;
    /**
     * Keeps the initVideoData attribute until the host view exists to receive it; stays null when
     * the attribute is absent.
     */
    private JSONObject data = null;
    public OxePlayer(WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData) {
        super(instance, parent, basicComponentData);
        PermissionUtils.checkPermissionFirst(getInstance().getUIContext(),PERMISSION_CODE_SECOND,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE});
        if(basicComponentData.getAttrs().containsKey("isLive")){
           // The attribute must be a String for the cast; Boolean.valueOf yields true only for
           // "true" in any letter case, so "1" or "yes" gives false.
           isLive = Boolean.valueOf((String) basicComponentData.getAttrs().get("isLive"));
        }
        if(basicComponentData.getAttrs().containsKey("initVideoData")){
            // toString followed by a parse accepts either a JSON string or an object whose string
            // form is JSON; the result is only stored here and applied once the view is built.
            data = JSONObject.parseObject(basicComponentData.getAttrs().get("initVideoData").toString());
        }
        // Resolve the www base path: bundled app assets first, otherwise the bundle URL
        String basePath = "";
        String[] apps;
        try {
             // An IOException while listing the "apps" asset folder is treated the same as having
             // no bundled apps.
             apps = this.getContext().getAssets().list("apps");
        } catch (IOException e) {
            apps = null;
        }

        String wwwFolder = null;
        if (apps != null && apps.length > 0) {
            // Only the first entry under apps is used; any further folders are ignored.
            wwwFolder = apps[0];
        }

        if (wwwFolder == null || wwwFolder.length() == 0) {
            basePath = instance.getBundleUrl().split("www")[0] + "www";
        } else {
            // Example: a bundled folder "A1" gives the asset-relative base "apps/A1/www".
            basePath = "apps/" + wwwFolder + "/www";
        }

        // AssetUtil is a shared instance, so each new component overwrites the context and base
        // URL set by any earlier one.
        AssetUtil.getInstance().setContext(this.getContext());
        AssetUtil.getInstance().setBaseUrl(basePath);
    }

    @Override
    public void onActivityResume() {
        super.onActivityResume();
    }

    @Override
    public void onActivityPause() {
        super.onActivityPause();
        if (fView != null) {
            // Playback is paused with the activity, but onActivityResume does not restart it; JS
            // must call start or showPlay.
            fView.pause();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (fView != null) {
            // fView is released but not set to null, so later JS calls still reach the cleaned
            // view.
            fView.clean();
            fView.removeAllViews();
        }
    }

    @Override
    protected VideoView initComponentHostView(@NonNull Context context) {
        // The class chosen here decides later behaviour: setOptionValue and setOptionIntValue act
        // only on a FixzPlayView.
        if(isLive){
        fView = new FixzPlayView(context);
        }else{
           fView = new FixdPlayView(context);
        }
        fView.setOnActionListener(new VideoView.OnActionListener() {
            @Override
            public void onClick(org.json.JSONObject message) {
                if (message != null) {
                    try {
                        // The org.json message is re-parsed as fastjson so it can be fired as an
                        // event; a parse failure drops the event silently.
                        JSONObject event = JSONObject.parseObject(message.toString());
                        getInstance().fireGlobalEventCallback("actionCallback",event);
                    } catch (JSONException e) {

                    }
                }
            }

        });
        // Applies the initial data captured in the constructor, using the same conversion and
        // defaults as initVideoData.
        if(data != null){
            // A fastjson JSONObject is a Map, so the org.json Map constructor copies its entries
            // into the form the view expects.
            org.json.JSONObject jsonObject = new org.json.JSONObject(data);
            boolean openCache = jsonObject.optBoolean("openCache",false);
            // The radius is read in dp (default 0) and converted to pixels before setData, so JS
            // sizes stay density-independent.
            int radius = jsonObject.optInt("radius", 0);
            int radiusPix = UZUtility.dipToPix(getContext(), radius);
            fView.setData(jsonObject, isLive, openCache, radiusPix);
        }
        return fView;
    }

    @JSMethod
    public void initVideoData(com.alibaba.fastjson.JSONObject config) {
        // Does nothing when called before the host view exists, and unlike the attribute path the
        // config is not kept for later.
        if (fView != null) {
            org.json.JSONObject jsonObject = new org.json.JSONObject(config);
            boolean openCache = jsonObject.optBoolean("openCache",false);
            int radius = jsonObject.optInt("radius", 0);
            int radiusPix = UZUtility.dipToPix(getContext(), radius);
            fView.setData(jsonObject, isLive, openCache, radiusPix);
        }
    }

    @JSMethod
    public void addComponent(com.alibaba.fastjson.JSONObject config) {
        if (fView != null) {
            org.json.JSONObject jsonObject = new org.json.JSONObject(config);

            fView.addComponent(jsonObject);
        }
    }

    @JSMethod
    public void updateComponent(com.alibaba.fastjson.JSONObject config) {
        if (fView != null) {
            org.json.JSONObject jsonObject = new org.json.JSONObject(config);
            // Passes the config to the same addComponent call that addComponent uses.
            fView.addComponent(jsonObject);
        }
    }

    @JSMethod
    public void updateDataAtIndex(com.alibaba.fastjson.JSONObject param) {
        if (fView != null) {
            org.json.JSONObject jsonObject = new org.json.JSONObject(param);
            // The index defaults to 0 when it is absent.
            int index = jsonObject.optInt("index", 0);
            // Precondition: param must contain a "data" object; optJSONObject returns null
            // otherwise and the optString call below would throw.
            org.json.JSONObject dataObj = jsonObject.optJSONObject("data");
            String vid = dataObj.optString("vid", "");
            String uid = dataObj.optString("uid", "");
            String title = dataObj.optString("title", "");
            String thumb = dataObj.optString("thumb", "");
            String url = dataObj.optString("url", "");
            int scale = dataObj.optInt("screenScale", 0);
            String duration = dataObj.optString("duration", "");

            // Missing string fields become "", and a missing screenScale becomes 0; the fourth
            // argument is false, as in updateAll's getfixdList call.
            VideoInfoModel infoModel = new VideoInfoModel(title, thumb, url, false, scale, duration, vid, uid);
            fView.updateData(index, infoModel);
        }
    }


    @JSMethod
    public void updateAll(com.alibaba.fastjson.JSONObject param) {
        if (fView != null) {
            org.json.JSONObject jsonObject = new org.json.JSONObject(param);
            org.json.JSONArray arrays = jsonObject.optJSONArray("data");
            // The "data" array is turned into models by ModuleUtil with the same false flag used
            // for single updates.
            List<VideoInfoModel> list = ModuleUtil.getfixdList(arrays, false);
            fView.updateAll(list);
        }
    }

    @JSMethod
    public void showVipView() {
        if (fView != null) {
            fView.addVipView();
        }
    }
    @JSMethod
    public void hideVipView() {
        if (fView != null) {
            try {
                // A JSONException from removing the VIP view is swallowed, so JS gets no signal
                // that it failed.
                fView.removeVipView();
            } catch (JSONException e) {
            }
        }
    }
    @JSMethod
    public void clearCache() {
        // This is the one call that works without a view, since it goes through the media source
        // helper for the component's context.
        ExoMediaSourceHelper.getInstance(getContext()).clearCache();
    }

    @JSMethod
    public void next() {
        if (fView != null) {
            fView.next();
        }
    }

    @JSMethod
    public void prev() {
        if (fView != null) {
            fView.prev();
        }
    }

    @JSMethod
    public void playIndex(int num) {
        if (fView != null) {
            fView.playIndex(num);
        }
    }

    @JSMethod
    public void seekTo(long num) {
        if (fView != null) {
            fView.seekTo(num);
        }
    }


    @JSMethod
    public void setMuted(boolean state) {
        if (fView != null) {
            fView.setMute(state);
        }
    }

    @JSMethod
    public void setSpeed(float speed) {
        if (fView != null) {
            fView.setSpeed(speed);
        }
    }

    @JSMethod
    public void exitFullScreen() {
        if (fView != null) {
            fView.exitFullScreen();
        }
    }
    @JSMethod
    public void openDanmaku() {
        if (fView != null) {
            fView.openDanmaku();
        }
    }
    @JSMethod
    public void closeDanmaku() {
        if (fView != null) {
            fView.closeDanmaku();
        }
    }
    @JSMethod
    public void addDanmaku(com.alibaba.fastjson.JSONObject param) {
        if (fView != null) {
            // getBooleanValue yields false when isSelf is missing, while getString yields null
            // when text is missing.
            boolean isSelf = param.getBooleanValue("isSelf");
            String text = param.getString("text");
            fView.addDanmaku(text,isSelf);
        }
    }
    @JSMethod
    public void addDanmakus(com.alibaba.fastjson.JSONArray data) {
        if (fView != null) {
            // The fastjson array is a Collection, so the org.json constructor copies its elements
            // for the view.
            fView.addDanmakus(new org.json.JSONArray(data));
        }
    }

    @JSMethod
    public void enterFullScreen() {
        if (fView != null) {
            fView.enterFullScreen();
        }
    }

    @JSMethod
    public void setVolume(float num) {
        if (fView != null) {
            // The same level is applied to both the left and right channels.
            fView.setVolume(num,num);
        }
    }

    @JSMethod
    public void getSpeed(JSCallback callback) {
        if (fView != null) {
            // Reply shape: {code:0, speed}; without a view the reply is {code:-1}.
            float speed = fView.getSpeed();
            JSONObject object = new JSONObject();
            object.put("code", 0);
            object.put("speed", speed);
            callback.invoke(object);
        } else {
            JSONObject object = new JSONObject();
            object.put("code", -1);
            callback.invoke(object);
        }
    }

    @JSMethod
    public void screenShot(JSCallback callback) {
        if (fView != null) {
            try {
                // The captured bitmap is encoded as a base64 string; an IOException is reported to
                // JS as code -1.
                Bitmap shotbitmap = fView.doScreenShot();
                String base64 = ModuleUtil.base64String(shotbitmap);
                JSONObject object = new JSONObject();
                object.put("code", 0);
                object.put("base64", base64);
                callback.invoke(object);
            } catch (IOException e) {
                JSONObject object = new JSONObject();
                object.put("code", -1);
                callback.invoke(object);
            }
        } else {
            JSONObject object = new JSONObject();
            object.put("code", -1);
            callback.invoke(object);
        }
    }

    @JSMethod
    public void isFull(JSCallback callback) {
        if (fView != null) {
            JSONObject object = new JSONObject();
            object.put("code", 0);
            // Reports the view's current full-screen state under "isFull".
            object.put("isFull", fView.isFullScreen());
            callback.invoke(object);
        } else {
            JSONObject object = new JSONObject();
            object.put("code", -1);
            callback.invoke(object);
        }
    }
    @JSMethod
    public void start() {
        if (fView != null) {
            fView.start();
        }
    }

    @JSMethod
    public void pause() {
        if (fView != null) {
            fView.pause();
        }
    }

    @JSMethod
    public void replay() {
        if (fView != null) {
            // Always calls replay with true; JS cannot pass any other value.
            fView.replay(true);
        }
    }

    @JSMethod
    public void showPlay() {
        if (fView != null) {
            // Starts playback before making the view visible; hidePlay does the reverse with GONE,
            // so the hidden player takes no layout space.
            fView.start();
            fView.setVisibility(View.VISIBLE);
        }
    }

    @JSMethod
    public void hidePlay() {
        if (fView != null) {
            fView.pause();
            fView.setVisibility(View.GONE);
        }
    }

    @JSMethod
    public void adSkip() {
        if (fView != null) {
            fView.skip();
        }
    }
    @JSMethod
    public void duration(JSCallback callback) {
        if (fView != null) {
            // Returns the view's getDuration value as a long under "duration".
            long duration = fView.getDuration();
            JSONObject object = new JSONObject();
            object.put("code", 0);
            object.put("duration", duration);
            callback.invoke(object);
        } else {
            JSONObject object = new JSONObject();
            object.put("code", -1);
            callback.invoke(object);
        }
    }
    @JSMethod
    public void remove() {
        if (fView != null) {

            // Performs the same release as onActivityDestroy and also leaves fView non-null.
            fView.clean();
            fView.removeAllViews();

        }
    }
    @JSMethod
    public void setOptionValue(com.alibaba.fastjson.JSONObject config) {
        if (fView != null) {
            org.json.JSONObject jsonObject = new org.json.JSONObject(config);
            // On a FixdPlayView the call is ignored without any callback or error.
            if (fView instanceof FixzPlayView) {
                String value = jsonObject.optString("value","0");
                String key = jsonObject.optString("key","");
                // Category 1 adds a format option, 2 a codec option, 3 an sws option and 4 a
                // player option; any other category is ignored. The value defaults to "0" and the
                // key to "".
                int category = jsonObject.optInt("category", 0);
                FixzPlayView fixzPlayView = (FixzPlayView) fView;
                if (category == 1) {
                    fixzPlayView.addFormatOption(key,value);
                } else if (category == 2) {
                    fixzPlayView.addCodecOption(key,value);
                } else if (category == 3) {
                    fixzPlayView.addSwsOption(key,value);
                } else if (category == 4) {
                    fixzPlayView.addPlayerOption(key,value);
                }
            }
        }
    }

    @JSMethod
    public void setOptionIntValue(com.alibaba.fastjson.JSONObject config) {
        if (fView != null) {
            org.json.JSONObject jsonObject = new org.json.JSONObject(config);
            if (fView instanceof FixzPlayView) {
                // Applies the same category mapping as setOptionValue but passes the value as a
                // long (default 0), which selects the numeric overloads.
                long value = jsonObject.optLong("value",0);
                String key = jsonObject.optString("key","");
                int category = jsonObject.optInt("category", 0);
                FixzPlayView fixzPlayView = (FixzPlayView) fView;
                if (category == 1) {
                    fixzPlayView.addFormatOption(key,value);
                } else if (category == 2) {
                    fixzPlayView.addCodecOption(key,value);
                } else if (category == 3) {
                    fixzPlayView.addSwsOption(key,value);
                } else if (category == 4) {
                    fixzPlayView.addPlayerOption(key,value);
                }
            }
        }
    }


    @JSMethod
    public void setScreenScaleType(int scale) {
        if (fView != null) {
            // JS values 1, 2 and 3 map to the fit, centre-crop and fill scale types; any other
            // value leaves the scale unchanged.
            if (scale == 1) {
                fView.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
            } else if (scale == 2) {
                fView.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
            } else if (scale == 3) {
                fView.setScreenScaleType(VideoView.SCREEN_SCALE_MATCH_PARENT);
            }
        }
    }

}
