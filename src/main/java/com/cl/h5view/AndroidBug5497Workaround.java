/*
 * Hooks a global layout listener on the Activity's content frame and, on each layout pass, sets
 * the frame's first child to the height of the window's visible area. assistActivity is the only
 * way to create it, since the constructor is private. While the content frame has no child, each
 * layout pass returns without change.
 */
package com.cl.h5view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏Activity中软键盘弹出时页面不随之上移的问题(Android bug 5497)：
 * 每次布局时把内容视图的高度改为可见区域的高度，页面内容就留在软键盘上方
 */
public class AndroidBug5497Workaround {
    private final ViewGroup mContent;
    /**
     * The last height applied; it starts at 0, so the first layout with a non-zero visible height
     * always applies.
     */
    private int usableHeightPrevious;

    /**
     * The new object is kept alive by the listener it registers, so nothing needs to be returned.
     */
    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        mContent = (ViewGroup) activity.findViewById(android.R.id.content);
        mContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        View child = mContent.getChildAt(0);
        if (child == null) {
            return;
        }
        Rect r = new Rect();
        child.getWindowVisibleDisplayFrame(r);
        // For example, a visible frame with top 72 and bottom 1200 gives a usable height of 1128.
        int usableHeightNow = r.bottom - r.top;
        // Setting the height and requesting layout causes another global layout; this comparison
        // stops a loop, because the next pass finds the same height.
        if (usableHeightNow != usableHeightPrevious) {
            child.getLayoutParams().height = usableHeightNow;
            child.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
