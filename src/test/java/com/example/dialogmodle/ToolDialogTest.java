/*
 * Robolectric tests for ToolDialog.show, which builds a CommonDialog from a JSON options object
 * and holds an ok and a cancel JSCallback. Each test parses options with fastjson, shows the
 * dialog, takes it as the latest dialog and reads its views by id. The checks cover how each
 * option is applied, the defaults, the buttons and their callbacks, and closing by a second show,
 * dismiss or destroy. Every callback records its name followed by its data in calls, so a
 * callback's payload and order can be compared as strings.
 */
package com.example.dialogmodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolDialogTest {
    /**
     * Records "ok" or "cancel" followed by the payload, e.g. "ok{}", in the order the callbacks
     * run.
     */
    private final List<String> calls = new ArrayList<>();
    private ToolDialog m;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        m = new ToolDialog();
        // The module gets its instance directly from the test, which gives show an activity
        // context for the dialog.
        m.mWXSDKInstance = new WXSDKInstance(activity);
    }

    private JSCallback cb(String name) {
        return new JSCallback() {
            public void invoke(Object data) { calls.add(name + data); }
            public void invokeAndKeepAlive(Object data) { invoke(data); }
        };
    }

    private CommonDialog show(String options) {
        m.show(JSON.parseObject(options), cb("ok"), cb("cancel"));
        // Relies on show having just opened a dialog, so the latest dialog is the one the call
        // built.
        CommonDialog d = (CommonDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static TextView text(CommonDialog d, int id) {
        return d.findViewById(id);
    }

    private static int bg(CommonDialog d) {
        // The background is read from the title's parent view, which must hold a ColorDrawable for
        // this cast to work.
        return ((ColorDrawable) ((View) text(d, R.id.dialog_title).getParent()).getBackground()).getColor();
    }

    private static int align(CommonDialog d) {
        // Masks out the vertical bits so only the horizontal alignment, such as RIGHT or
        // CENTER_HORIZONTAL, is compared.
        return text(d, R.id.dialog_message).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void showAppliesEveryOption() {
        CommonDialog d = show("{title:'T',con:'C',bgColor:'#102030',titleColor:'#ff0000',conColor:'#00ff00',"
                + "okTitle:'Yes',cancleTitle:'No',singer:true,okTextColor:'#0000ff',cancleTextColor:'#123456',"
                + "textAlign:'right'}");
        assertEquals("T", text(d, R.id.dialog_title).getText().toString());
        assertEquals("C", text(d, R.id.dialog_message).getText().toString());
        assertEquals(Color.parseColor("#102030"), bg(d));
        assertEquals(Color.RED, text(d, R.id.dialog_title).getCurrentTextColor());
        assertEquals(Color.GREEN, text(d, R.id.dialog_message).getCurrentTextColor());
        assertEquals(Gravity.RIGHT, align(d));
        TextView ok = text(d, R.id.dialog_positive), cancel = text(d, R.id.dialog_negtive);
        assertEquals("Yes", ok.getText().toString());
        assertEquals(Color.BLUE, ok.getCurrentTextColor());
        assertEquals("No", cancel.getText().toString());
        assertEquals(Color.parseColor("#123456"), cancel.getCurrentTextColor());
        // With singer set, the cancel button is gone even though its title and color were still
        // applied.
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(View.VISIBLE, ok.getVisibility());
    }

    @Test
    public void absentOptionsKeepTheDefaults() {
        CommonDialog d = show("{}");
        // With no options, the background is white, the message is centred and both buttons show.
        assertEquals(Color.WHITE, bg(d));
        assertEquals(Gravity.CENTER_HORIZONTAL, align(d));
        assertEquals(View.VISIBLE, text(d, R.id.dialog_negtive).getVisibility());
    }

    @Test
    public void buttonsCloseTheDialogAndCallBackOnce() {
        CommonDialog d = show("{}");
        d.findViewById(R.id.dialog_positive).performClick();
        assertFalse(d.isShowing());
        d = show("{}");
        d.findViewById(R.id.dialog_negtive).performClick();
        assertFalse(d.isShowing());
        // Each button closes the dialog and calls only its own callback once, with a payload that
        // prints as "{}".
        assertEquals(List.of("ok{}", "cancel{}"), calls);
    }

    @Test
    public void secondShowDismissAndDestroyClose() {
        CommonDialog first = show("{}");
        CommonDialog second = show("{}");
        assertNotSame(first, second);
        // A second show builds a new dialog and closes the first one.
        assertFalse(first.isShowing());
        m.dismiss();
        assertFalse(second.isShowing());
        CommonDialog third = show("{}");
        m.destroy();
        assertFalse(third.isShowing());
        // Closing through a second show, dismiss or destroy calls no callback.
        assertTrue(calls.isEmpty());
    }
}
