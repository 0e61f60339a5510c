// One banner page: makes its view, then fills it with an item.
package com.ui.banner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    /**
     * Fills the view returned by createView; position and data belong to the same page.
     */
    void UpdateUI(Context context, int position, T data);
}
