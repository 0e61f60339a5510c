// A rounded dialog built in code: title, message, an item list and negative/positive buttons.
package com.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;

/**
 * Dialog whose whole content comes from Builder.build(). The constructor is package-private, so
 * outside this package the builder is the only way to get one.
 */
public class SuperDialog extends Dialog {
    public interface OnClickPositiveListener { void onClick(View v); }

    public interface OnClickNegativeListener { void onClick(View v); }

    public interface OnItemClickListener { void onItemClick(int position); }

    SuperDialog(Context context) {
        super(context);
        // requestWindowFeature has to run before setContentView, which build() calls later. Here
        // it drops the platform title bar, so the only title shown is the built one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class Builder {
        private final Context ctx;
        private boolean cancelOutside = true;
        /**
         * radius is the corner radius in pixels, passed to the background as is. sideGap is the
         * number of pixels left free on each side of the window's width. Both default to 0.
         */
        private int radius, sideGap;
        /**
         * Only the white background gets this alpha; text keeps full opacity. build() clamps it to
         * 0..1 and scales it to 0..255.
         */
        private float alpha = 1f;
        private String title, message, posText, negText;
        private List<String> items;
        private OnItemClickListener itemListener;
        private OnClickPositiveListener posListener;
        private OnClickNegativeListener negListener;

        public Builder(Context context) { ctx = context; }

        public Builder setCanceledOnTouchOutside(boolean b) { cancelOutside = b; return this; }

        public Builder setRadius(int r) { radius = r; return this; }

        public Builder setAlpha(float a) { alpha = a; return this; }

        public Builder setLeftAndRightJL(int px) { sideGap = px; return this; }

        public Builder setTitle(String t) { title = t; return this; }

        public Builder setMessage(String m) { message = m; return this; }

        public Builder setItems(List<String> list, OnItemClickListener l) { items = list; itemListener = l; return this; }

        public Builder setPositiveButton(String text, OnClickPositiveListener l) { posText = text; posListener = l; return this; }

        public Builder setNegativeButton(String text, OnClickNegativeListener l) { negText = text; negListener = l; return this; }

        /**
         * Converts dp to px and rounds. For example, 16 dp at density 2.75 gives 44.0, plus 0.5 is
         * 44.5, which truncates to 44.
         */
        private int dp(int v) { return (int) (v * ctx.getResources().getDisplayMetrics().density + 0.5f); }

        private TextView text(String s, float sp, int color, boolean bold) {
            TextView t = new TextView(ctx);
            t.setText(s);
            t.setTextSize(sp);
            t.setTextColor(color);
            t.setGravity(Gravity.CENTER);
            if (bold) t.setTypeface(Typeface.DEFAULT_BOLD);
            t.setPadding(dp(16), dp(12), dp(16), dp(12));
            return t;
        }

        /**
         * One-pixel, full-width grey divider. It goes between items and above the button row.
         */
        private View line() {
            View v = new View(ctx);
            v.setBackgroundColor(0xFFE0E0E0);
            v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            return v;
        }

        /**
         * Lays out the title, message, item list and buttons top to bottom, and skips any section
         * whose value is null. Each call builds a new dialog and new views, and the dialog is
         * already showing when returned.
         */
        public SuperDialog build() {
            SuperDialog d = new SuperDialog(ctx);
            LinearLayout root = new LinearLayout(ctx);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            bg.setCornerRadius(radius);
            // Scales the clamped alpha to the drawable's 0..255 range. For example, 0.5 gives
            // 127.5, truncated to 127, and 3f is clamped to 1, giving 255.
            bg.setAlpha((int) (255 * Math.max(0f, Math.min(1f, alpha))));
            root.setBackground(bg);
            if (title != null) root.addView(text(title, 18, 0xFF212121, true));
            if (message != null) root.addView(text(message, 15, 0xFF424242, false));
            if (items != null) {
                LinearLayout list = new LinearLayout(ctx);
                list.setOrientation(LinearLayout.VERTICAL);
                for (int i = 0; i < items.size(); i++) {
                    // A divider goes only before each item after the first, so n items get n-1
                    // dividers.
                    if (i > 0) list.addView(line());
                    TextView t = text(items.get(i), 16, 0xFF1E88E5, false);
                    // Copies the loop index into a final local so the click lambda can capture it.
                    final int p = i;
                    t.setOnClickListener(v -> {
                        // Dismisses before calling the listener, so the listener always runs with
                        // the dialog closed. Both button handlers keep the same order.
                        d.dismiss();
                        if (itemListener != null) itemListener.onItemClick(p);
                    });
                    list.addView(t);
                }
                // The item list sits inside a ScrollView, so it can scroll when its content is
                // taller than the space the dialog gets.
                ScrollView sv = new ScrollView(ctx);
                sv.addView(list);
                root.addView(sv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            // The divider and row are added only when at least one button text is set. Each button
            // has zero width and weight 1, so two buttons split the row evenly and a single button
            // fills it.
            if (posText != null || negText != null) {
                root.addView(line());
                LinearLayout row = new LinearLayout(ctx);
                if (negText != null) {
                    TextView n = text(negText, 16, 0xFF757575, false);
                    n.setOnClickListener(v -> {
                        d.dismiss();
                        if (negListener != null) negListener.onClick(v);
                    });
                    row.addView(n, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                }
                if (posText != null) {
                    // The one-pixel vertical separator is added only when both buttons exist,
                    // between the negative button on the left and the positive one on the right.
                    if (negText != null) {
                        View sep = new View(ctx);
                        sep.setBackgroundColor(0xFFE0E0E0);
                        row.addView(sep, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
                    }
                    TextView p = text(posText, 16, 0xFF1E88E5, true);
                    p.setOnClickListener(v -> {
                        d.dismiss();
                        if (posListener != null) posListener.onClick(v);
                    });
                    row.addView(p, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                }
                root.addView(row);
            }
            d.setContentView(root);
            d.setCanceledOnTouchOutside(cancelOutside);
            Window w = d.getWindow();
            // A transparent window background lets only the rounded GradientDrawable show, so no
            // rectangular frame appears behind the corners.
            if (w != null) w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            d.show();
            if (w != null) {
                // The width is the screen width minus sideGap on both sides, applied after show().
                // For example, 1080 px with sideGap 40 gives 1000. That exceeds dp(200), which is
                // 550 at density 2.75, so the width is 1000; anything at or under 200 dp falls
                // back to WRAP_CONTENT.
                int width = ctx.getResources().getDisplayMetrics().widthPixels - 2 * sideGap;
                w.setLayout(width > dp(200) ? width : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            return d;
        }
    }
}
