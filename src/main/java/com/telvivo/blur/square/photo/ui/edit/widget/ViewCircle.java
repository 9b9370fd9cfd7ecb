/*
 * Draws a circle centered in the area inside the view's padding, in one of two modes chosen by
 * setStroke. In the default mode the radius comes from the view size and the fill uses
 * circleColor, ringed in white when touch is on. In stroke mode the radius comes from setRadius
 * and the fill is black, ringed by strokePaint and a white border when touch is on. Each setter
 * stores its value and calls invalidate so onDraw repaints with it.
 */
package com.telvivo.blur.square.photo.ui.edit.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvivo.blur.square.photo.R;

public class ViewCircle extends View {
    private int circleColor = Color.RED;
    private boolean touchEnabled = false;
    private boolean strokeMode = false;
    /**
     * fillPaint's color is reset on every draw; strokePaint starts at the trgb_5483af resource
     * color and is set to white by a default-mode draw with touch on.
     */
    private Paint fillPaint, strokePaint, borderPaint;
    /**
     * Written by onDraw in the default mode, so getRadius reports the last drawn size there; in
     * stroke mode only setRadius changes it.
     */
    private float radius;

    public ViewCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context, attrs);
    }

    public ViewCircle(Context context) {
        super(context);
        initPaints(context, null);
    }

    private void initPaints(Context ctx, AttributeSet attrs) {
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(getResources().getColor(R.color.trgb_5483af));
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.WHITE);
    }

    public int getCircleColor() {
        return circleColor;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int w = getWidth();
        int h = getHeight();

        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();

        int usableWidth = w - (pl + pr);
        int usableHeight = h - (pt + pb);

        // With width 200 and left and right padding of 10, usableWidth is 180 and cx is 10 + 90 =
        // 100.
        int cx = pl + (usableWidth / 2);
        int cy = pt + (usableHeight / 2);

        if (!strokeMode) {
            // Integer division: a 101x120 usable area gives min 101, so radius 50.
            radius = (Math.min(usableWidth, usableHeight) / 2);
            if (touchEnabled) {
                strokePaint.setColor(Color.WHITE);
                canvas.drawCircle(cx, cy, radius, strokePaint);
            }
            fillPaint.setColor(circleColor);
            // The fill is 3 pixels smaller than the ring, leaving a 3-pixel white rim visible when
            // touch is on.
            canvas.drawCircle(cx, cy, radius - 3f, fillPaint);
        } else {
            if (touchEnabled) {
                // Drawn largest first: stroke ring at radius + 3, white border at radius + 1, then
                // the black fill at radius, leaving a 2-pixel stroke band and a 1-pixel white
                // band.
                canvas.drawCircle(cx, cy, radius + 3f, strokePaint);
                canvas.drawCircle(cx, cy, radius + 1f, borderPaint);
            }
            fillPaint.setColor(getResources().getColor(
                    android.R.color.black));
            canvas.drawCircle(cx, cy, radius, fillPaint);
        }
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        this.invalidate();
    }

    /**
     * The string must parse as a decimal int color, or Integer.parseInt throws
     * NumberFormatException.
     */
    public void setPaintStroke(String stroke) {
        strokePaint.setColor(Integer.parseInt(stroke));
        this.invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        this.invalidate();
    }

    public void setStroke(boolean stroke) {
        this.strokeMode = stroke;
        this.invalidate();
    }

    public void setTouch(boolean flag) {
        this.touchEnabled = flag;
        this.invalidate();
    }
}
