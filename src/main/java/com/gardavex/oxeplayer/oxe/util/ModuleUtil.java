/*
 * Helpers that the players use to turn plugin input and output into Java values. getfixdList()
 * turns a JSON array of video objects into VideoInfoModel items, which VideoView.setData() uses to
 * pick its url. base64String() encodes a bitmap, such as one from doScreenShot(), as a single-line
 * base64 PNG.
 */
package com.gardavex.oxeplayer.oxe.util;

import android.graphics.Bitmap;
import android.util.Base64;

import com.gardavex.oxeplayer.oxe.bean.VideoInfoModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ModuleUtil {

    /**
     * One item per object of the array; absent keys give "" (0 for screenScale), an absent array
     * an empty list.
     */
    public static List<VideoInfoModel> getfixdList(JSONArray array, boolean isLive) {
        List<VideoInfoModel> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            // optJSONObject gives null for an entry that is not an object, such as a string or a
            // number, and that entry is skipped; list indices can therefore differ from array
            // indices.
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new VideoInfoModel(item.optString("title", ""), item.optString("thumb", ""),
                        item.optString("url", ""), isLive, item.optInt("screenScale", 0),
                        item.optString("duration", ""), item.optString("vid", ""), item.optString("uid", "")));
            }
        }
        return list;
    }

    /**
     * The bitmap as a PNG, in base64.
     */
    public static String base64String(Bitmap bitmap) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // NO_WRAP keeps the whole encoding on one line with no line breaks.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
