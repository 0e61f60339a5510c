// A paging banner: a ViewPager of holder-made pages, a row of dots and optional auto turning.
package com.ui.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ui.banner.holder.CBViewHolderCreator;
import com.ui.banner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign { ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL }

    public interface OnItemClickListener { void onItemClick(int index); }

    private final ViewPager pager;
    private final LinearLayout dots;
    /**
     * Handler on the main looper that drives the auto-turn loop.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private List<T> data = new ArrayList<>();
    private CBViewHolderCreator<T> creator;
    private int[] dotRes;
    private OnItemClickListener itemClick;
    private ViewPager.OnPageChangeListener pageListener;
    /**
     * manual gates user swiping. turning records that auto turning is wanted, and it survives
     * detach and reattach.
     */
    private boolean manual = true, turning;
    private long interval;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // Once stopTurning has cleared the flag, a run that is already queued returns without
            // reposting, which ends the loop.
            if (!turning) return;
            int n = data.size();
            if (n > 1) {
                // Wraps to the first page after the last: with 3 pages it goes 0, 1, 2, then 0.
                // The jump back to 0 is not smooth-scrolled, so it does not sweep back across
                // every page.
                int next = (pager.getCurrentItem() + 1) % n;
                pager.setCurrentItem(next, next != 0);
            }
            // Reposts even with 0 or 1 page, so turning carries on once more pages are set.
            handler.postDelayed(this, interval);
        }
    };

    public ConvenientBanner(Context c) { this(c, null); }

    public ConvenientBanner(Context c, AttributeSet a) {
        super(c, a);
        pager = new ViewPager(c) {
            @Override
            public boolean onInterceptTouchEvent(MotionEvent e) { return manual && super.onInterceptTouchEvent(e); }

            @Override
            public boolean onTouchEvent(MotionEvent e) { return manual && super.onTouchEvent(e); }
        };
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dots = new LinearLayout(c);
        int p = dp(8);
        dots.setPadding(p, p, p, p);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(dots, lp);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() { return creator == null ? 0 : data.size(); }

            @Override
            public boolean isViewFromObject(@NonNull View v, @NonNull Object o) { return v == o; }

            @Override
            public int getItemPosition(@NonNull Object o) { return POSITION_NONE; }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup box, int pos) {
                Holder<T> h = creator.createHolder();
                View v = h.createView(getContext());
                h.UpdateUI(getContext(), pos, data.get(pos));
                // Reports the position the page was created for.
                v.setOnClickListener(x -> { if (itemClick != null) itemClick.onItemClick(pos); });
                box.addView(v);
                return v;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup box, int pos, @NonNull Object o) { box.removeView((View) o); }
        });
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float f, int px) { if (pageListener != null) pageListener.onPageScrolled(i, f, px); }

            @Override
            public void onPageSelected(int i) {
                // The dots update before the user's listener hears of the change.
                selectDot(i);
                if (pageListener != null) pageListener.onPageSelected(i);
            }

            @Override
            public void onPageScrollStateChanged(int s) { if (pageListener != null) pageListener.onPageScrollStateChanged(s); }
        });
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel. For example, dp(4) at density 2.625
     * gives 10.5 + 0.5, truncated to 11.
     */
    private int dp(int v) { return (int) (v * getResources().getDisplayMetrics().density + 0.5f); }

    public ConvenientBanner<T> setPages(CBViewHolderCreator<T> holderCreator, List<T> list) {
        creator = holderCreator;
        // A null list becomes an empty one, so later size calls are safe. A non-null list is kept
        // as given.
        data = list == null ? new ArrayList<>() : list;
        pager.getAdapter().notifyDataSetChanged();
        // Returns to the first page when the current index no longer exists, such as page 4 after
        // shrinking to 3 items.
        if (pager.getCurrentItem() >= data.size()) pager.setCurrentItem(0, false);
        buildDots();
        return this;
    }

    public ConvenientBanner<T> setPageIndicator(int[] res) {
        dotRes = res;
        buildDots();
        return this;
    }

    private void buildDots() {
        dots.removeAllViews();
        // Needs at least two drawables: index 0 for other pages and index 1 for the selected page.
        // Otherwise no dots are shown. When dots are shown, there is one per item.
        if (dotRes == null || dotRes.length < 2) return;
        for (int i = 0; i < data.size(); i++) {
            ImageView v = new ImageView(getContext());
            v.setPadding(dp(4), 0, dp(4), 0);
            dots.addView(v);
        }
        selectDot(pager.getCurrentItem());
    }

    private void selectDot(int cur) {
        if (dotRes == null || dotRes.length < 2) return;
        for (int i = 0; i < dots.getChildCount(); i++)
            ((ImageView) dots.getChildAt(i)).setImageResource(dotRes[i == cur ? 1 : 0]);
    }

    public ConvenientBanner<T> setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) dots.getLayoutParams();
        // Clears all three horizontal rules so only the chosen one applies. ALIGN_PARENT_BOTTOM
        // from the constructor is left as it is.
        lp.removeRule(ALIGN_PARENT_LEFT);
        lp.removeRule(ALIGN_PARENT_RIGHT);
        lp.removeRule(CENTER_HORIZONTAL);
        lp.addRule(align == PageIndicatorAlign.ALIGN_PARENT_LEFT ? ALIGN_PARENT_LEFT
                : align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? ALIGN_PARENT_RIGHT : CENTER_HORIZONTAL);
        dots.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner<T> setPageTransformer(ViewPager.PageTransformer t) {
        // Passing true makes the pager draw its pages in reverse order.
        pager.setPageTransformer(true, t);
        return this;
    }

    public ConvenientBanner<T> setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
        pageListener = l;
        return this;
    }

    public ConvenientBanner<T> setOnItemClickListener(OnItemClickListener l) {
        itemClick = l;
        return this;
    }

    public ConvenientBanner<T> setManualPageable(boolean m) {
        manual = m;
        return this;
    }

    public ConvenientBanner<T> startTurning(long ms) {
        // Dropping any queued run first keeps a repeated start from running two loops at once.
        handler.removeCallbacks(turn);
        turning = true;
        interval = ms;
        handler.postDelayed(turn, ms);
        return this;
    }

    public void stopTurning() {
        turning = false;
        handler.removeCallbacks(turn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int a = e.getActionMasked();
        // A finger down pauses turning. Lift or cancel restarts a full interval, so no page turns
        // under the finger or right after release.
        if (turning && a == MotionEvent.ACTION_DOWN) handler.removeCallbacks(turn);
        else if (turning && (a == MotionEvent.ACTION_UP || a == MotionEvent.ACTION_CANCEL)) {
            handler.removeCallbacks(turn);
            handler.postDelayed(turn, interval);
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the queued turn while the view is off screen. turning stays true so that
        // reattaching resumes the loop.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes with a full interval if turning was on before the detach.
        if (turning) {
            handler.removeCallbacks(turn);
            handler.postDelayed(turn, interval);
        }
    }
}
