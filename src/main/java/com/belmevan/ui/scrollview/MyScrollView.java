// The user-info page's vertical scroll container.
package com.belmevan.ui.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Adds nothing to ScrollView; both constructors pass straight through, so it works from code or
 * XML.
 */
public class MyScrollView extends ScrollView {
    public MyScrollView(Context c) { super(c); }

    public MyScrollView(Context c, AttributeSet a) { super(c, a); }
}
