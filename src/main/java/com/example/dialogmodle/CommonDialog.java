/*
 * An Android Dialog inflated from dialog_common, with title and message text views and two
 * buttons. The constructor finds the views once and wires both buttons to the bottom listener.
 * Callers then set the texts, colours, single-button mode and alignment through the setters, and
 * must set the listener before any button is clicked. A click calls only the listener, so the
 * listener decides whether the dialog closes.
 */
package com.example.dialogmodle;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Dialog with a title, a message and an OK / Cancel pair of buttons, styled by colour strings
 * ("#rrggbb").
 */
public class CommonDialog extends Dialog {

    private final View root;
    private final TextView titleTv;
    private final TextView messageTv;
    private final Button positiveBn;
    private final Button negtiveBn;
    /**
     * Null until setOnClickBottomListener is called; a button click before then throws
     * NullPointerException.
     */
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context);
        // This must come before setContentView, because window features cannot be requested once
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated without a parent; root keeps the view so setBgColor can colour it.
        root = getLayoutInflater().inflate(R.layout.dialog_common, null);
        setContentView(root);
        titleTv = findViewById(R.id.dialog_title);
        messageTv = findViewById(R.id.dialog_message);
        positiveBn = findViewById(R.id.dialog_positive);
        negtiveBn = findViewById(R.id.dialog_negtive);
        positiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomListener.onPositiveClick();
            }
        });
        negtiveBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBottomListener.onNegtiveClick();
            }
        });
    }

    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB or a colour name and throws
     * IllegalArgumentException for anything else, and the same holds for each colour setter here.
     */
    public void setBgColor(String color) {
        root.setBackgroundColor(Color.parseColor(color));
    }

    public void setTitleColor(String color) {
        titleTv.setTextColor(Color.parseColor(color));
    }

    public void setConColor(String color) {
        messageTv.setTextColor(Color.parseColor(color));
    }

    public void setPositive(String text) {
        positiveBn.setText(text);
    }

    public void setNegtive(String text) {
        negtiveBn.setText(text);
    }

    /** One button only: the cancel button goes. */
    public void setSingle(boolean single) {
        // GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
        negtiveBn.setVisibility(single ? View.GONE : View.VISIBLE);
    }

    public void setOkColor(String color) {
        positiveBn.setTextColor(Color.parseColor(color));
    }

    public void setCancleColor(String color) {
        negtiveBn.setTextColor(Color.parseColor(color));
    }

    /** Message alignment: "left", "center" or "right". */
    public void setAlign(String align) {
        // Any other value, including a different case, leaves the gravity as it was; a null align
        // throws NullPointerException in the string switch.
        switch (align) {
            case "left":
                messageTv.setGravity(Gravity.LEFT);
                break;
            case "center":
                messageTv.setGravity(Gravity.CENTER);
                break;
            case "right":
                messageTv.setGravity(Gravity.RIGHT);
                break;
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
