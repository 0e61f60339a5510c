// A scrolling row of tabs, one per pager page titled by getPageTitle, with an underline following the pager.
package com.ui.slideview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Nothing is drawn until setViewPager is called, because notifyDataSetChanged returns early while
 * pager is null and no tabs exist.
 */
public class AdvancedPagerSlidingTabStrip extends HorizontalScrollView {
    private static final int SELECTED = 0xFF1E88E5, NORMAL = 0xFF616161;
    private final LinearLayout tabs;
    private final Paint paint = new Paint();
    private final float dp;
    private ViewPager pager;
    /**
     * current and offset mirror the pager's last reported scroll. onDraw reads both to place the
     * underline between two tabs.
     */
    private int current;
    private float offset;

    /**
     * Rebuilds the tabs when the adapter reports a change. It is registered only if the pager
     * already has an adapter when setViewPager runs.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() { notifyDataSetChanged(); }
    };

    public AdvancedPagerSlidingTabStrip(Context c) { this(c, null); }

    public AdvancedPagerSlidingTabStrip(Context c, AttributeSet a) {
        super(c, a);
        dp = getResources().getDisplayMetrics().density;
        // Fill viewport stretches the tab row to at least the strip's width, so when the tabs are
        // narrower in total, their weight of 1 shares out the extra space.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A HorizontalScrollView, being a ViewGroup, skips onDraw by default. Turning that off
        // lets the underline be drawn.
        setWillNotDraw(false);
        tabs = new LinearLayout(c);
        addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        paint.setColor(SELECTED);
    }

    public void setViewPager(ViewPager p) {
        pager = p;
        p.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float off, int px) {
                // Fires repeatedly during a swipe. pos is the left page and off runs from 0 to 1
                // toward pos+1; both the scroll and the underline follow them.
                current = pos;
                offset = off;
                scrollToTab(pos, off);
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) { style(pos); }

            @Override
            public void onPageScrollStateChanged(int s) { }
        });
        if (p.getAdapter() != null) p.getAdapter().registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        if (pager == null) return;
        // Every tab view is discarded and recreated from the adapter, so per-tab changes made from
        // outside do not survive a refresh.
        tabs.removeAllViews();
        PagerAdapter ad = pager.getAdapter();
        int n = ad == null ? 0 : ad.getCount();
        for (int i = 0; i < n; i++) {
            TextView t = new TextView(getContext());
            CharSequence title = ad.getPageTitle(i);
            t.setText(title == null ? "" : title);
            t.setTextSize(15);
            t.setGravity(Gravity.CENTER);
            t.setSingleLine();
            t.setPadding((int) (14 * dp), 0, (int) (14 * dp), 0);
            final int p = i;
            t.setOnClickListener(v -> pager.setCurrentItem(p));
            tabs.addView(t, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        // Clamps current to the last tab. With no pages it becomes 0, and onDraw then finds no
        // child and draws nothing.
        current = Math.min(pager.getCurrentItem(), Math.max(0, n - 1));
        offset = 0;
        style(pager.getCurrentItem());
        // Posted so the scroll runs after layout, when the new tabs have their positions and
        // widths.
        post(() -> scrollToTab(current, 0));
        invalidate();
    }

    private void style(int sel) {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            TextView t = (TextView) tabs.getChildAt(i);
            t.setTextColor(i == sel ? SELECTED : NORMAL);
            t.setTypeface(i == sel ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        }
    }

    private void scrollToTab(int pos, float off) {
        View t = tabs.getChildAt(pos);
        if (t == null) return;
        View next = tabs.getChildAt(pos + 1);
        float center = t.getLeft() + t.getWidth() / 2f;
        // Moves the centre point part of the way toward the next tab's centre. For example,
        // centres of 100 and 300 with off 0.25 give 150; a strip 400 wide then asks for
        // scrollTo(-50), which the scroll view clamps to 0.
        if (next != null) center += off * (next.getLeft() + next.getWidth() / 2f - center);
        scrollTo((int) (center - getWidth() / 2f), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View t = tabs.getChildAt(current);
        if (t == null) return;
        float l = t.getLeft(), r = t.getRight();
        View next = tabs.getChildAt(current + 1);
        if (next != null && offset > 0) {
            // Each edge moves linearly toward the next tab's matching edge. For example, between
            // [0, 200] and [200, 350] at offset 0.5, the underline spans [100, 275].
            l += offset * (next.getLeft() - l);
            r += offset * (next.getRight() - r);
        }
        float h = getHeight();
        // The underline is a 3 dp bar along the bottom edge of the strip.
        canvas.drawRect(l, h - 3 * dp, r, h, paint);
    }
}
