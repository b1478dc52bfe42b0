/*
 * Calls the dialog module the way a page script does, with JSON options and two printing
 * callbacks, and inspects the resulting Android dialog through Robolectric. The first call sets
 * the title, the message, the colours and both button labels; that dialog is read back by view id,
 * saved as an image, and its OK button is clicked. The second call asks for a single button and
 * left alignment, and the module's dismiss then closes it. Each inspection takes the latest dialog
 * from ShadowDialog, so it must come after the show it checks.
 */
package com.gardavex.example;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.dialogmodle.R;
import com.example.dialogmodle.ToolDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The dialog module as a page calls it: show, press OK, show with one button, dismiss. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogExample {
    @Test
    public void run() throws Exception {
        Activity activity = Host.activity();
        ToolDialog m = new ToolDialog();
        // The module is created with no arguments and given a page instance before show.
        m.mWXSDKInstance = Host.instance(activity);

        // The options carry the title, the message as con, the background and text colours and
        // both button labels.
        m.show(JSON.parseObject("{\"title\":\"提示\",\"con\":\"确定要删除这条记录吗？\",\"bgColor\":\"#fff8e1\","
                        + "\"titleColor\":\"#d32f2f\",\"conColor\":\"#424242\",\"okTitle\":\"删除\","
                        + "\"cancleTitle\":\"再想想\",\"okTextColor\":\"#ffeb3b\",\"cancleTextColor\":\"#1565c0\"}"),
                Host.print("dialog ok"), Host.print("dialog cancel"));
        // ShadowDialog returns the dialog most recently shown, which is the one the show just
        // above opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("dialog shown: " + dialog.isShowing() + ", title "
                + ((TextView) dialog.findViewById(R.id.dialog_title)).getText() + ", buttons "
                + ((TextView) dialog.findViewById(R.id.dialog_negtive)).getText() + " / "
                + ((TextView) dialog.findViewById(R.id.dialog_positive)).getText());
        // Saves the dialog window's decor view at 600 by 170 while the dialog is still showing.
        Host.savePng(dialog.getWindow().getDecorView(), 600, 170, "dialog");
        // Clicking the positive button runs the module's OK path; the next line prints whether
        // that closed the dialog.
        dialog.findViewById(R.id.dialog_positive).performClick();
        System.out.println("dialog shown after OK: " + dialog.isShowing());

        // singer set to true asks for one button, and the printout checks whether the cancel
        // button is still visible.
        m.show(JSON.parseObject("{\"title\":\"提示\",\"con\":\"已保存\",\"singer\":true,\"textAlign\":\"left\"}"),
                Host.print("dialog ok"), Host.print("dialog cancel"));
        dialog = ShadowDialog.getLatestDialog();
        System.out.println("single dialog shown: " + dialog.isShowing() + ", cancel button visible "
                + (dialog.findViewById(R.id.dialog_negtive).getVisibility() == View.VISIBLE));
        Host.savePng(dialog.getWindow().getDecorView(), 600, 170, "dialog-single");
        // Closes the dialog through the module rather than through the dialog, so the printed
        // state shows whether the module's dismiss reached it.
        m.dismiss();
        System.out.println("single dialog shown after dismiss: " + dialog.isShowing());
    }
}
