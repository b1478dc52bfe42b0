package com.gardavex.oxeplayer.oxe.widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * Placeholder on branch player-core so the controller compiles; branch player-ui's file replaces it.
 */
public class SmartImageView extends ImageView {
    public SmartImageView(Context context) {
        super(context);
    }

    public void setImageUrl(String url) {
    }
}
