// Stand-in for FloatingActionButton (com.melnykov.fab, built on the old support library): hides while a list scrolls down.
package com.melnykov.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class FloatingActionButton extends ImageButton {
    private boolean visible = true;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    /**
     * Only the base ImageButton reads attrs here; the library's own fab_ attributes, such as
     * fab_colorNormal and fab_type, and its round shadowed background are not applied.
     */
    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToRecyclerView(RecyclerView list) {
        int slop = (int) (4 * getResources().getDisplayMetrics().density);
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy > slop) hide(true);
                else if (dy < -slop) show(true);
            }
        });
    }

    public void show(boolean animate) { toggle(true, animate); }

    public void hide(boolean animate) { toggle(false, animate); }

    public boolean isVisible() { return visible; }

    private void toggle(boolean show, boolean animate) {
        if (visible == show) return;
        visible = show;
        int margin = getLayoutParams() instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) getLayoutParams()).bottomMargin : 0;
        float y = show ? 0 : getHeight() + margin;
        animate().cancel();
        if (animate) animate().translationY(y).setDuration(200).start();
        else setTranslationY(y);
    }
}
