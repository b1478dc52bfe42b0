/*
 * Shows one ad image in a fixed box and reports taps on it through AdImageListener. It is a
 * control component only so a controller can host it, and it ignores every player, progress,
 * visibility and lock event.
 */
package com.gardavex.oxeplayer.oxe.view.component;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.gardavex.oxeplayer.oxe.exo.ControlWrapper;
import com.gardavex.oxeplayer.oxe.exo.IControlComponent;
import com.gardavex.oxeplayer.oxe.widget.SmartImageView;

import org.json.JSONObject;

/**
 * 广告图: the image at the ad's "url", in the top right corner under the title bar, over the video
 * while it plays. A tap on the image is an ad click; taps elsewhere pass to the controller.
 */
public class AdImageView extends FrameLayout implements IControlComponent {
    private final SmartImageView mImage;
    private AdImageListener mListener;

    public AdImageView(@NonNull Context context) {
        super(context);
        mImage = new SmartImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        float density = getResources().getDisplayMetrics().density;
        // A 128 by 72 dp box: at density 2 that is 256 by 144 px. The cast truncates rather than
        // rounds.
        LayoutParams lp = new LayoutParams((int) (128 * density), (int) (72 * density), Gravity.TOP | Gravity.END);
        // A 48 dp top margin and an 8 dp right margin from the corner.
        lp.topMargin = (int) (48 * density);
        lp.rightMargin = (int) (8 * density);
        addView(mImage, lp);
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the image still takes the tap, but nothing is reported.
                if (mListener != null) {
                    mListener.onAdClick();
                }
            }
        });
    }

    public void setAdImage(JSONObject ad) {
        // optString does not throw when "url" is missing.
        mImage.setImageUrl(ad.optString("url"));
    }

    public void setListener(AdImageListener listener) {
        mListener = listener;
    }

    @Override
    public void attach(@NonNull ControlWrapper controlWrapper) {
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible, Animation anim) {
    }

    @Override
    public void onPlayStateChanged(int playState) {
    }

    @Override
    public void onPlayerStateChanged(int playerState) {
    }

    @Override
    public void setProgress(int duration, int position) {
    }

    @Override
    public void onLockStateChanged(boolean isLocked) {
    }

    /**
     * Implemented by the page to hear image taps.
     */
    public interface AdImageListener {
        void onAdClick();
    }
}
