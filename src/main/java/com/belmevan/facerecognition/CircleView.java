/*
 * Draws the view as a solid fill with a transparent circular hole: onDraw paints bkColor over the
 * whole canvas, then erases a circle from it with a DST_IN paint. The circle's X centre is half
 * the measured width and is set only in onMeasure, so it tracks measurement, not layout. The Y
 * centre and radius come from XML attributes or setters; when they are zero or negative, onDraw
 * replaces them with half the height and half the smaller side and stores the result. Each setter
 * invalidates, so a change shows on the next draw.
 */
package com.belmevan.facerecognition;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.blankj.utilcode.util.ConvertUtils;
import com.belmevan.R;

public class CircleView extends View
{
    private Paint mPaint;
    private int bkColor = 0XFF0B1143; //默认背景色,如果你指定了背景如果和默认颜色相同可能导致显示不出来
    private int radius =0;
    private float centerX = 0;
    private float centerY = 0;

    /**
     * DST_IN keeps the destination only in proportion to the source alpha, so a source with alpha
     * 0 leaves fully transparent pixels wherever it is drawn.
     */
    private PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public CircleView(Context context)
    {
        this(context,null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setAntiAlias(true);
        // Only centerY and radius have attributes; centerX is never read from XML.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView, defStyleAttr, 0);
        //竖直居中
        centerY = a.getDimensionPixelSize(R.styleable.CircleView_centerY,0);
        //圆半径默认20dp
        radius = a.getDimensionPixelSize(R.styleable.CircleView_radius, ConvertUtils.dp2px(20));
        a.recycle();
    }

    /**
     * @param bkColor 设置填充背景的颜色
     */
    public void setBkColor(int bkColor) {
        this.bkColor = bkColor;
        invalidate();
    }

    /**
     * @param radius 设置半径
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * @param centerY y轴位置
     */
    public void setCenterY(float centerY) {
        this.centerY = centerY;
        invalidate();
    }

    public int getRadius() {
        return radius;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //设置颜色
        canvas.drawColor(bkColor);
        // Transparent color gives the paint alpha 0, which under DST_IN multiplies the background
        // already drawn inside the circle by zero.
        mPaint.setColor(Color.TRANSPARENT);
        mPaint.setXfermode(mode);
        //计算坐标
        if (centerY <= 0)
            centerY = getHeight() / 2.0f;
        // The fallback is written back into the field, so later draws reuse it until setRadius is
        // called; for example, 300×200 px gives a radius of 100.
        if (radius <= 0)
        {
            if (getWidth() > getHeight())
                radius = getHeight() / 2;
            else
                radius = getWidth() / 2;
        }
        // Before the first onMeasure, centerX is still 0, so the circle would sit on the left
        // edge.
        canvas.drawCircle(centerX, centerY, radius, mPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A 40dp default acts as the wrap_content cap and as the size used when neither dimension
        // is constrained.
        int defWidth = ConvertUtils.dp2px(40);
        int defHeight = ConvertUtils.dp2px(40);
        //获取设置的宽高值的类型
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        //得到的宽度值，px为单位
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        //获取设置的宽高值的类型
        int heightModel = MeasureSpec.getMode(heightMeasureSpec);
        //获取设置的宽高值
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        //实际宽高值
        int width, height;
        if (widthMode == MeasureSpec.EXACTLY) {
            //明确指定了宽度值
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            //设置成wrap_content
            width = Math.min(defWidth, widthSize);
        } else {
            // With an UNSPECIFIED width, the height is borrowed, keeping the view square.
            width = heightModel == MeasureSpec.AT_MOST ? Math.min(defHeight, heightSize) : heightSize;
        }
        // An UNSPECIFIED height copies the width, so an EXACTLY 200 px width with an unspecified
        // height measures 200×200.
        if (heightModel == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightModel == MeasureSpec.AT_MOST) {
            height = Math.min(defHeight, heightSize);
        } else {
            height = width;
        }
        // When both modes are UNSPECIFIED, the values borrowed from each other above are discarded
        // for the 40dp default.
        if (widthMode == MeasureSpec.UNSPECIFIED && heightModel == MeasureSpec.UNSPECIFIED) {
            width = defWidth;
            height = defHeight;
        }
        // centerX is fixed from the measured width here and is not recomputed in onDraw.
        centerX = width / 2f;
        //保存自身大小
        setMeasuredDimension(width, height);
    }
}
