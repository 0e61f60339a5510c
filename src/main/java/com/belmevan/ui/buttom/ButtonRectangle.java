// A clickable title-bar button that centres its logo or text children and shows press feedback.
package com.belmevan.ui.buttom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;

public class ButtonRectangle extends LinearLayout {
    public ButtonRectangle(Context c) { this(c, null); }

    public ButtonRectangle(Context c, AttributeSet a) {
        super(c, a);
        // Centres children only when no android:gravity attribute is given, so a gravity set in
        // XML is kept.
        if (a == null || a.getAttributeValue("http://schemas.android.com/apk/res/android", "gravity") == null)
            setGravity(Gravity.CENTER);
        setClickable(true);
        setFocusable(true);
        TypedValue v = new TypedValue();
        // The theme's selectableItemBackground becomes the foreground, so press feedback draws
        // over the children; this is skipped when the theme does not resolve it.
        if (c.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, v, true) && v.resourceId != 0)
            setForeground(c.getDrawable(v.resourceId));
    }
}
