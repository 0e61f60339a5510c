/*
 * Builds a bottom popup in code with three full-width rows: album, camera and cancel. Each tap is
 * forwarded to the listener by row index. Being focusable and outside-touchable over a transparent
 * background lets a tap outside close it.
 */
package com.belmevan.webmodule.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

// Bottom popup: album, camera or cancel. The item callback runs before dismiss listeners.
public class TakePhoneWindow extends PopupWindow {

    public interface OnItemSelectListener {
        void onAlbum();

        void onCamera();

        void onCancel();
    }

    private OnItemSelectListener listener;

    public TakePhoneWindow(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFEEEEEE);
        float d = context.getResources().getDisplayMetrics().density;
        String[] names = {"相册", "拍照", "取消"};
        for (int i = 0; i < names.length; i++) {
            TextView tv = new TextView(context);
            tv.setText(names[i]);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(16);
            tv.setTextColor(i == 2 ? 0xFF888888 : 0xFF333333);
            tv.setBackgroundColor(Color.WHITE);
            // Each row is 50dp high, converted to pixels with the display density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * d));
            // Top gaps in dp are 0 above album, 1 between album and camera, and 8 before cancel;
            // at density 2 that gives 0, 2 and 16 px.
            lp.topMargin = (int) ((i == 0 ? 0 : i == 1 ? 1 : 8) * d);
            final int index = i;
            tv.setOnClickListener(v -> select(index));
            root.addView(tv, lp);
        }
        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Indexes follow the order of names: 0 is album, 1 is camera, and anything else is cancel. The
     * popup closes even when no listener is set.
     */
    private void select(int index) {
        if (listener != null) {
            if (index == 0) listener.onAlbum();
            else if (index == 1) listener.onCamera();
            else listener.onCancel();
        }
        dismiss();
    }
}
