// A wait dialog: a spinning ProgressBar beside a message.
package com.belmevan.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Builds its whole layout in the constructor: a white rounded box with a 40 dp spinner and a
 * message, on a transparent window so that only the box's rounded corners show.
 */
public class PublicDialog extends Dialog {
    private final TextView message;

    public PublicDialog(Context context) {
        super(context);
        // Must come before setContentView, since requesting a window feature after content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout box = new LinearLayout(context);
        box.setGravity(Gravity.CENTER_VERTICAL);
        box.setPadding((int) (20 * dp), (int) (16 * dp), (int) (24 * dp), (int) (16 * dp));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * dp);
        box.setBackground(bg);
        box.addView(new ProgressBar(context), new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
        message = new TextView(context);
        message.setTextSize(16);
        message.setTextColor(0xFF333333);
        message.setPadding((int) (16 * dp), 0, 0, 0);
        box.addView(message);
        setContentView(box);
        if (getWindow() != null) getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Touches outside do not close it, while Back still cancels it because cancelable keeps
        // its default of true.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sets the text before showing, so calling this again on a shown dialog updates the message.
     */
    public void show(String msg) {
        message.setText(msg);
        show();
    }
}
