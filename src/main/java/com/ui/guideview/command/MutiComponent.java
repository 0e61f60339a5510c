// A guide overlay over the activity's decor view: it highlights each step's target with its text, a tap moves on.
package com.ui.guideview.command;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Only a static entry point. Each show() call adds a new Guide view to the window, and all step
 * state lives in that view.
 */
public class MutiComponent {
    public interface OnStepClick { void onClick(CommandBean bean); }

    public static void show(List<CommandBean> steps, OnStepClick callback) {
        // The first step's target has to exist because its context is how the activity is found.
        // Later steps may have a null target; they are drawn with centred text and no cutout.
        if (steps == null || steps.isEmpty() || steps.get(0).target == null) return;
        Context c = steps.get(0).target.getContext();
        while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
        // Unwraps the ContextWrapper chain down to an Activity. If no Activity is found, nothing
        // is shown.
        if (!(c instanceof Activity)) return;
        ViewGroup decor = (ViewGroup) ((Activity) c).getWindow().getDecorView();
        // The steps are copied into a new ArrayList, so adding to or removing from the caller's
        // list later does not change the guide. The overlay is added to the decor view at
        // MATCH_PARENT, so it covers the whole window.
        decor.addView(new Guide(c, new ArrayList<>(steps), callback), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private static class Guide extends View {
        private final List<CommandBean> steps;
        private final OnStepClick callback;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private final RectF hole = new RectF();
        private final float dp;
        /**
         * Index of the step being shown. performClick advances it; once it reaches steps.size(),
         * the overlay has removed itself.
         */
        private int index;

        Guide(Context c, List<CommandBean> steps, OnStepClick callback) {
            super(c);
            this.steps = steps;
            this.callback = callback;
            dp = getResources().getDisplayMetrics().density;
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            CommandBean step = steps.get(index);
            View t = step.target;
            // The target counts as shown only when it is visible and laid out (width > 0).
            // Otherwise no hole is cut and the text is centred vertically.
            boolean shown = t != null && t.isShown() && t.getWidth() > 0;
            int[] me = new int[2], at = new int[2];
            getLocationOnScreen(me);
            if (shown) {
                t.getLocationOnScreen(at);
                float g = 4 * dp;
                // Converts the target's screen position into overlay coordinates by subtracting
                // the overlay's own screen position, then pads 4 dp on each side. For example,
                // with the target at screen (100, 300), the overlay at (0, 0) and density 2, g is
                // 8, giving left 92 and top 292.
                hole.set(at[0] - me[0] - g, at[1] - me[1] - g, at[0] - me[0] + t.getWidth() + g, at[1] - me[1] + t.getHeight() + g);
            }
            path.reset();
            // With the EVEN_ODD fill, the rounded rect inside the full rect becomes a cutout, so
            // the dim fill leaves the target undimmed.
            path.setFillType(Path.FillType.EVEN_ODD);
            path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (shown) path.addRoundRect(hole, 8 * dp, 8 * dp, Path.Direction.CW);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xB3000000);
            canvas.drawPath(path, paint);
            paint.setTextSize(18 * dp);
            String[] lines = (step.text == null ? "" : step.text).split("\n");
            // block reserves one line more than the text itself, for the progress label drawn
            // after the last text line.
            float lh = paint.getFontSpacing(), block = lh * (lines.length + 1);
            float y;
            if (shown) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2 * dp);
                paint.setColor(0xFFFFFFFF);
                canvas.drawRoundRect(hole, 8 * dp, 8 * dp, paint);
                // The text goes below the hole when it fits there. It also goes below when there
                // is no room above (hole.top < block + 16 dp); otherwise it goes above.
                boolean below = hole.bottom + block + 16 * dp < getHeight() || hole.top < block + 16 * dp;
                // Worked example with density 2, lh 50 and two text lines, so block is 150. With
                // hole.bottom 400 and a height of 2000, 400+150+32 < 2000, so the text goes below.
                // The first baseline is min(400+32+50, 1850), which is 482.
                y = below ? Math.min(hole.bottom + 16 * dp + lh, getHeight() - block) : hole.top - 16 * dp - block + lh;
            } else y = (getHeight() - block) / 2 + lh;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFFFFFFF);
            paint.setTextAlign(Paint.Align.CENTER);
            for (String line : lines) {
                canvas.drawText(line, getWidth() / 2f, y, paint);
                y += lh;
            }
            paint.setTextSize(13 * dp);
            paint.setColor(0xFFFFD54F);
            // y is one line past the last text line here, so this label sits right under the text.
            // Steps before the last show a counter such as (1/3); the last step gets a separate
            // label with no counter.
            canvas.drawText(index + 1 < steps.size() ? "点击继续 (" + (index + 1) + "/" + steps.size() + ")" : "点击完成", getWidth() / 2f, y, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            // Returning true for every event swallows all touches, so nothing under the overlay
            // gets them. The step advances only on ACTION_UP, once per tap.
            if (e.getActionMasked() == MotionEvent.ACTION_UP) performClick();
            return true;
        }

        @Override
        public boolean performClick() {
            super.performClick();
            CommandBean step = steps.get(index);
            // The step is read before the index moves, so the callback gets the step just
            // finished. After the last step, the overlay takes itself out of its parent before the
            // callback runs.
            if (++index >= steps.size() && getParent() != null) ((ViewGroup) getParent()).removeView(this);
            if (callback != null) callback.onClick(step);
            // The redraw is posted only while steps remain, so the next step's cutout and text are
            // drawn.
            if (index < steps.size()) post(this::invalidate);
            return true;
        }
    }
}
