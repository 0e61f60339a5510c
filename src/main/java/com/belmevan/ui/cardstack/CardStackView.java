// A scrolling stack of cards: collapsed cards overlap a little; the expanded card goes on top and the rest pile below it.
package com.belmevan.ui.cardstack;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a single Stack child that measures and places the cards; the ScrollView only scrolls it.
 * Cards come from a StackAdapter through refresh, and a tap on a card toggles which card is
 * selected (expanded).
 */
public class CardStackView extends ScrollView {
    public interface ItemExpendListener { void onItemExpend(boolean expend); }

    public abstract static class ViewHolder {
        public final View itemView;
        int viewType;
        /**
         * Where the card appeared on screen just before a selection change; captured in select and
         * used during layout to compute the animation's starting offset.
         */
        float oldTop;

        public ViewHolder(View view) { itemView = view; }

        public Context getContext() { return itemView.getContext(); }

        public void onItemExpand(boolean b) { }
    }

    private final Stack cards;
    private final List<ViewHolder> holders = new ArrayList<>();
    /**
     * overlap is how far each collapsed card tucks under the next; slice is how much of each
     * unselected card shows while one card is expanded.
     */
    private final int overlap, slice;
    private StackAdapter adapter;
    private ItemExpendListener expendListener;
    private AnimatorAdapter animator;
    /**
     * -1 means no card is expanded; otherwise an index into holders.
     */
    private int selected = -1;
    /**
     * Set by select and cleared at the end of the next layout, so only the layout that follows a
     * selection animates.
     */
    private boolean animateNext;

    public CardStackView(Context c) { this(c, null); }

    public CardStackView(Context c, AttributeSet a) {
        super(c, a);
        float dp = getResources().getDisplayMetrics().density;
        overlap = (int) (8 * dp);
        slice = (int) (22 * dp);
        cards = new Stack(c);
        addView(cards, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(StackAdapter a) {
        adapter = a;
        a.stack = this;
        selected = -1;
        holders.clear();
        cards.removeAllViews();
        refresh();
    }

    public void setItemExpendListener(ItemExpendListener l) { expendListener = l; }

    public void setAnimatorAdapter(AnimatorAdapter a) { animator = a; }

    @SuppressWarnings("unchecked")
    void refresh() {
        int n = adapter == null ? 0 : adapter.getItemCount();
        // Drops surplus holders from the end; after each removal the holder count equals the index
        // of the last child view, keeping holders and child views aligned one to one.
        while (holders.size() > n) {
            holders.remove(holders.size() - 1);
            cards.removeViewAt(holders.size());
        }
        for (int i = 0; i < n; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder h = i < holders.size() ? holders.get(i) : null;
            // Reuses the holder at i when its view type matches; otherwise creates one and swaps
            // its view in at the same index.
            if (h == null || h.viewType != type) {
                h = adapter.onCreateView(cards, type);
                h.viewType = type;
                if (i < holders.size()) {
                    holders.set(i, h);
                    cards.removeViewAt(i);
                } else holders.add(h);
                cards.addView(h.itemView, i);
                final int pos = i;
                // pos is fixed when the holder is created, so tapping the selected card collapses
                // the stack, and tapping any other card selects it.
                h.itemView.setOnClickListener(v -> select(selected == pos ? -1 : pos));
            }
            adapter.bindView(adapter.getItem(i), i, h);
            h.onItemExpand(i == selected);
        }
        // A shorter list can drop the selected card; nothing then stays expanded.
        if (selected >= n) selected = -1;
        cards.requestLayout();
    }

    private void select(int pos) {
        if (adapter == null || pos >= holders.size()) return;
        // Layout top plus current translation minus scroll gives the card's on-screen top now;
        // select scrolls to 0 next, so the new layout top is measured in the same frame.
        for (ViewHolder h : holders) h.oldTop = h.itemView.getTop() + h.itemView.getTranslationY() - getScrollY();
        selected = pos;
        for (int i = 0; i < holders.size(); i++) holders.get(i).onItemExpand(i == pos);
        animateNext = animator != null;
        scrollTo(0, 0);
        cards.requestLayout();
        if (expendListener != null) expendListener.onItemExpend(pos >= 0);
    }

    /**
     * pre and next only move an existing selection and stop at the ends; with nothing selected
     * they do nothing.
     */
    public void pre() { if (selected > 0) select(selected - 1); }

    public void next() { if (selected >= 0 && selected < holders.size() - 1) select(selected + 1); }

    private class Stack extends FrameLayout {
        Stack(Context c) { super(c); }

        @Override
        protected void onMeasure(int wSpec, int hSpec) {
            int w = MeasureSpec.getSize(wSpec), y = 0, n = getChildCount();
            int sel = selected >= 0 && selected < n ? selected : -1;
            // Each child gets an unbounded height, so it measures at its natural height.
            int free = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            for (int i = 0; i < n; i++) measureChildWithMargins(getChildAt(i), wSpec, 0, free, 0);
            if (sel >= 0) {
                // Selected: that card shows in full, then one slice for each other card except the
                // last unselected one, which shows in full. With 4 cards of 200 px and slice 66:
                // 200 + 66*2 + 200 = 532.
                y = full(getChildAt(sel)) + (n > 1 ? slice * (n - 2) + full(getChildAt(n - 1 == sel ? n - 2 : n - 1)) : 0);
            } else for (int i = 0; i < n; i++) y += full(getChildAt(i)) - (i < n - 1 ? overlap : 0);
            setMeasuredDimension(w, Math.max(y, 0) + getPaddingTop() + getPaddingBottom());
        }

        private int full(View v) {
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            return v.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int n = getChildCount(), sel = selected >= 0 && selected < n ? selected : -1;
            int y = getPaddingTop();
            if (sel >= 0) {
                place(sel, y);
                y += full(getChildAt(sel));
            }
            for (int i = 0; i < n; i++) {
                if (i == sel) continue;
                place(i, y);
                y += sel >= 0 ? slice : full(getChildAt(i)) - overlap;
            }
            // Cleared so that later layouts place the cards without animating again.
            animateNext = false;
        }

        private void place(int i, int y) {
            View v = getChildAt(i);
            LayoutParams lp = (LayoutParams) v.getLayoutParams();
            int x = getPaddingLeft() + lp.leftMargin, top = y + lp.topMargin;
            v.layout(x, top, x + v.getMeasuredWidth(), top + v.getMeasuredHeight());
            // Only children with a holder animate; fromDy is the old on-screen top minus the new
            // top, so the card starts where it was and slides into place.
            if (animateNext && i < holders.size()) animator.move(v, holders.get(i).oldTop - top);
        }
    }
}
