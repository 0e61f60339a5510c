// An on/off switch drawn as a track and a knob; a tap toggles it and tells the SlideListener.
package com.belmevan.ui.switchbutton;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Keeps the on/off state in open and the knob position in knob, from 0 (off, left) to 1 (on,
 * right). setState animates knob toward the state, and onDraw blends the track colour and places
 * the knob from knob.
 */
public class SlideSwitch extends View {
    public static final int SHAPE_RECT = 1, SHAPE_CIRCLE = 2;

    public interface SlideListener {
        void open();

        void close();
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int shape = SHAPE_RECT;
    private boolean open;
    private float knob;
    private ValueAnimator anim;
    private SlideListener listener;

    public SlideSwitch(Context c) { this(c, null); }

    public SlideSwitch(Context c, AttributeSet a) {
        super(c, a);
        setClickable(true);
    }

    public void setShapeType(int type) {
        shape = type;
        invalidate();
    }

    public boolean getIsOpen() { return open; }

    public void setSlideListener(SlideListener l) { listener = l; }

    /**
     * open changes at once, but knob moves from its current value over 200 ms, so a toggle during
     * an animation turns back smoothly; with notify false the listener is not told.
     */
    public void setState(boolean isOpen, boolean notify) {
        open = isOpen;
        if (anim != null) anim.cancel();
        anim = ValueAnimator.ofFloat(knob, open ? 1f : 0f).setDuration(200);
        anim.addUpdateListener(v -> {
            knob = (float) v.getAnimatedValue();
            invalidate();
        });
        anim.start();
        if (notify && listener != null) {
            if (open) listener.open();
            else listener.close();
        }
    }

    @Override
    protected void onMeasure(int w, int h) {
        float dp = getResources().getDisplayMetrics().density;
        // Asks for 52 x 30 dp; resolveSize keeps that within the parent's limit or takes an exact
        // size.
        setMeasuredDimension(resolveSize((int) (52 * dp), w), resolveSize((int) (30 * dp), h));
    }

    @Override
    protected void onDraw(Canvas c) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight(), h = getHeight() - getPaddingTop() - getPaddingBottom();
        // in is the gap between track and knob, at least 2 px; r is the track corner, half the
        // height for a pill and an eighth of it otherwise.
        float l = getPaddingLeft(), t = getPaddingTop(), in = Math.max(2f, h / 12);
        float r = shape == SHAPE_CIRCLE ? h / 2 : h / 8;
        int off = 0xFFBDBDBD, on = 0xFF43A047;
        // Each channel moves linearly from grey to green with knob: at 0.5, red is 189 + (67 -
        // 189) * 0.5 = 128.
        int tr = (int) (((off >> 16) & 0xFF) + (((on >> 16) & 0xFF) - ((off >> 16) & 0xFF)) * knob);
        int tg = (int) (((off >> 8) & 0xFF) + (((on >> 8) & 0xFF) - ((off >> 8) & 0xFF)) * knob);
        int tb = (int) ((off & 0xFF) + ((on & 0xFF) - (off & 0xFF)) * knob);
        paint.setColor(0xFF000000 | tr << 16 | tg << 8 | tb);
        rect.set(l, t, l + w, t + h);
        c.drawRoundRect(rect, r, r, paint);
        // The knob is a square of side h - 2*in sliding across the track's inner width; with w
        // 156, h 90 and in 7.5 the side is 75 and x moves 66 px.
        float k = h - 2 * in, x = l + in + (w - 2 * in - k) * knob;
        rect.set(x, t + in, x + k, t + in + k);
        paint.setColor(0xFFFFFFFF);
        // The rectangular knob's corner is the track's corner less the gap, so the two curves stay
        // concentric.
        float kr = shape == SHAPE_CIRCLE ? k / 2 : Math.max(0, r - in);
        c.drawRoundRect(rect, kr, kr, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!isEnabled()) return false;
        // Toggles only when the finger lifts inside the view; returning true keeps the later
        // events of the gesture coming here.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && e.getX() >= 0 && e.getX() <= getWidth()
                && e.getY() >= 0 && e.getY() <= getHeight()) performClick();
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        // Toggling in performClick means taps and accessibility clicks both switch the state and
        // notify the listener.
        setState(!open, true);
        return true;
    }
}
