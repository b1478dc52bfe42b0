/*
 * Shared helpers for the example runs: a set-up Activity, a Weex page instance on it, JSCallbacks
 * that print what they receive, draining of the main looper, and rendering a view to a PNG.
 * Examples create the Activity first and pass it to instance.
 */
package com.gardavex.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The host's part in the examples: an Activity with a page instance, callbacks that print what
 * the plug-ins answer, and a PNG of a component's view under target/.
 */
public final class Host {
    private Host() {}

    /**
     * setup() takes the Activity through its lifecycle up to visible, so views can be attached to
     * it.
     */
    public static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static WXSDKInstance instance(Activity activity) {
        return new WXSDKInstance(activity);
    }

    /**
     * invokeAndKeepAlive prints the same way as invoke, so a callback that is invoked repeatedly
     * prints every call under the given name.
     */
    public static JSCallback print(final String name) {
        return new JSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(name + ": " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                invoke(data);
            }
        };
    }

    /**
     * Runs the tasks already due on the main looper; delayed tasks that are not yet due stay
     * queued.
     */
    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /**
     * Measures and lays out the view at exactly width by height before drawing, so even a detached
     * view has a size. The file goes under target/ relative to the working directory, and
     * FileOutputStream throws if that directory does not exist.
     */
    public static void savePng(View view, int width, int height, String name) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        File file = new File("target/" + name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getPath());
    }
}
