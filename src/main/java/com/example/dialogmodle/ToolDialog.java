/*
 * Exposes a native dialog to Weex scripts. show builds a fresh CommonDialog from an options object
 * and applies each text or color key only when it is present; background color and text alignment
 * get defaults instead. It reports the button pressed through one of two callbacks. The module
 * keeps one dialog in a field, and show, dismiss and destroy each close it first if it is still on
 * screen.
 */
package com.example.dialogmodle;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

public class ToolDialog extends WXSDKEngine.DestroyableModule {

    /**
     * Holds the dialog from the most recent show call and is null until then. It is never cleared
     * after a dismissal, so every close path checks isShowing before dismissing.
     */
    private  CommonDialog dialog;

    @JSMethod(uiThread = true)
    public void show(JSONObject optionsObj, final JSCallback okCallback, final JSCallback cancleCallback) {
        // A dialog from an earlier call that is still visible is closed before it is replaced, so
        // two never stack.
        if(dialog!=null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
        // A new instance is built on each call, so settings from a previous call never carry over
        // to the next one.
        dialog = new CommonDialog(mWXSDKInstance.getContext());

        String title=optionsObj.getString("title");
        if(title!=null){
            dialog.setTitle(title);
        }
        String con=optionsObj.getString("con");
        if(con!=null){
            dialog.setMessage(con);
        }

        String bgColor=optionsObj.getString("bgColor");
        // A missing bgColor becomes "#ffffff", so setBgColor is always called, unlike the optional
        // keys around it.
        if(bgColor==null){
            bgColor="#ffffff";
        }

        dialog.setBgColor(bgColor);

        String titleColor=optionsObj.getString("titleColor");
        if(titleColor!=null){
            dialog.setTitleColor(titleColor);
        }

        String conColor=optionsObj.getString("conColor");
        if(conColor!=null){
            dialog.setConColor(conColor);
        }

        String okTitle=optionsObj.getString("okTitle");
        if(okTitle!=null){
            dialog.setPositive(okTitle);
        }

        String cancleTitle=optionsObj.getString("cancleTitle");
        if(cancleTitle!=null){
            dialog.setNegtive(cancleTitle);
        }

        // The key is read as a Boolean object, so an absent "singer" yields null and setSingle is
        // skipped entirely.
        Boolean singer=optionsObj.getBoolean("singer");
        if(singer!=null){
            dialog.setSingle(singer);
        }


        String okColor=optionsObj.getString("okTextColor");
        if(okColor!=null){
            dialog.setOkColor(okColor);
        }

        String cancleTextColor=optionsObj.getString("cancleTextColor");
        if(cancleTextColor!=null){
            dialog.setCancleColor(cancleTextColor);
        }

        String align=optionsObj.getString("textAlign");
        // A missing textAlign defaults to "center" before it is applied.
        if(align==null){
            align="center";
        }
        dialog.setAlign(align);


        dialog.setOnClickBottomListener(new CommonDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                // Each button closes the dialog before notifying script and sends an empty object
                // to its callback. A null callback means that press only closes the dialog.
                dialog.dismiss();
                if(okCallback!=null){
                    okCallback.invoke(new JSONObject());
                }
            }

            @Override
            public void onNegtiveClick() {
                dialog.dismiss();
                if(cancleCallback!=null){
                    cancleCallback.invoke(new JSONObject());
                }
            }
        }).show();
    }

    @JSMethod(uiThread = true)
    public void dismiss() {
             if(dialog!=null){
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
             }
    }

    @Override
    public void destroy() {
        // Closes any dialog still showing when the module is destroyed, the same check that
        // dismiss performs.
        if(dialog!=null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
}
