package com.gardavex.oxeplayer.oxe.util;

import android.content.Context;
import android.net.Uri;

/**
 * Where the player finds a video url without a scheme: under the app's www folder in the assets
 * ("apps/x/www") or beside the page's bundle url ("http://host/app/www").
 */
public class AssetUtil {
    /** A url of the app's assets; the player opens what follows it as an asset. */
    public static final String ASSET_PREFIX = "file:///android_asset/";
    private static AssetUtil sInstance;
    private Context mContext;
    private String mBaseUrl;

    public static synchronized AssetUtil getInstance() {
        if (sInstance == null) {
            sInstance = new AssetUtil();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void setBaseUrl(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * A url with a scheme, or a path from the root, comes back as it is; "static/a.mp4" comes back
     * under the base: "file:///android_asset/apps/x/www/static/a.mp4" for an assets base,
     * "http://host/app/www/static/a.mp4" for a bundle-url base.
     */
    public String getUrl(String url) {
        if (mBaseUrl == null || Uri.parse(url).getScheme() != null || url.startsWith("/")) {
            return url;
        }
        String path = mBaseUrl + "/" + url;
        if (Uri.parse(mBaseUrl).getScheme() == null && !mBaseUrl.startsWith("/")) {
            return ASSET_PREFIX + path;
        }
        return path;
    }
}
