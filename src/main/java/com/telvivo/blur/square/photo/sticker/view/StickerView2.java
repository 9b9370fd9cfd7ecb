/*
 * Keeps one Matrix that maps bitmap coordinates to view coordinates. place sets it once the view
 * has a size, and touch gestures post translations, scales and rotations onto it; onDraw, the
 * corner and centre helpers and the hit tests all read it. A touch picks its mode on ACTION_DOWN,
 * testing the delete handle first, then the scale-rotate handle, then the bitmap. Later MOVE and
 * UP events act only on that mode. Edit mode and deletion are driven from outside through
 * setInEdit and the OperationListener, which this view only notifies.
 */
package com.telvivo.blur.square.photo.sticker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

/**
 * A layer as big as its parent that draws one bitmap, centred at first. The user drags the bitmap,
 * scales and rotates it with the handle on its bottom-right corner and deletes it with the handle
 * on its top-left corner; frame and handles show only in edit mode. Touches that miss the bitmap
 * (and the handles) are left to the views underneath.
 */
public class StickerView2 extends View {

    /**
     * onSelected fires when a drag starts while the view is not in edit mode. onDelete fires when
     * a touch that began on the delete handle lifts. onReplace is never called from this class.
     */
    public interface OperationListener {
        void onDelete();

        void onSelected(StickerView2 view);

        void onReplace(StickerView2 view);
    }

    /**
     * Touch modes, chosen on ACTION_DOWN. DELETE only records that the touch began on the delete
     * handle.
     */
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int SCALE_ROTATE = 2;
    private static final int DELETE = 3;

    // large bitmaps are shrunk to half the view when first placed
    private final boolean fitOnPlace;
    private final Matrix matrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp. A touch counts as on a handle within 1.5 times this radius, that is within 18 dp of
     * the handle's centre.
     */
    private final float handleRadius;
    private Bitmap bitmap;
    /**
     * Set once the matrix has its first position, so later size changes keep the user's placement;
     * only setBitmap clears it.
     */
    private boolean placed;
    private boolean inEdit;
    private OperationListener operationListener;
    private int mode = NONE;
    private float lastX;
    private float lastY;
    private float lastDistance;
    private float lastAngle;

    public StickerView2(Context context) {
        this(context, true);
    }

    public StickerView2(Context context, boolean fitOnPlace) {
        super(context);
        this.fitOnPlace = fitOnPlace;
        float density = getResources().getDisplayMetrics().density;
        handleRadius = 12 * density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
        framePaint.setColor(Color.WHITE);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(2 * density);
        markPaint.setColor(Color.WHITE);
    }

    /**
     * dir is a storage folder for the sticker's files; nothing here needs one.
     */
    public void setBitmap(Bitmap bitmap, String dir) {
        this.bitmap = bitmap;
        // Clearing placed makes the new bitmap start centred again. If the view has no size yet,
        // place returns early and onSizeChanged places the bitmap later.
        placed = false;
        place();
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    private void place() {
        if (placed || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float scale = 1.0f;
        if (fitOnPlace) {
            // Example: a 1000x600 view and a 2000x400 bitmap give min(1, 600/2/2000) = 0.15, so
            // the longest side becomes 300 px. A 100x80 bitmap gives min(1, 300/100) = 1 and keeps
            // its size.
            scale = Math.min(1.0f, Math.min(getWidth(), getHeight()) / 2.0f
                    / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        }
        matrix.setScale(scale, scale);
        // Centres the scaled bitmap: at scale 0.15 the 300x60 result sits at (350, 270) in the
        // 1000x600 view.
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2,
                (getHeight() - bitmap.getHeight() * scale) / 2);
        placed = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        place();
    }

    /**
     * The bitmap's corners on screen: top-left, top-right, bottom-right, bottom-left.
     */
    private float[] corners() {
        float[] points = {0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        matrix.mapPoints(points);
        return points;
    }

    /**
     * The bitmap's centre on screen, used as the pivot for scaling and rotating.
     */
    private float[] centre() {
        float[] point = {bitmap.getWidth() / 2.0f, bitmap.getHeight() / 2.0f};
        matrix.mapPoints(point);
        return point;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // Outside edit mode only the bitmap is drawn. The frame is recomputed from the mapped
        // corners on every draw because the matrix may be rotated.
        if (!inEdit) {
            return;
        }
        float[] c = corners();
        // A path rather than a rect, so the frame follows the bitmap's edges when it is rotated.
        Path frame = new Path();
        frame.moveTo(c[0], c[1]);
        frame.lineTo(c[2], c[3]);
        frame.lineTo(c[4], c[5]);
        frame.lineTo(c[6], c[7]);
        frame.close();
        canvas.drawPath(frame, framePaint);
        float mark = handleRadius / 2;
        // delete: a red disc with a cross
        handlePaint.setColor(Color.RED);
        canvas.drawCircle(c[0], c[1], handleRadius, handlePaint);
        canvas.drawLine(c[0] - mark, c[1] - mark, c[0] + mark, c[1] + mark, markPaint);
        canvas.drawLine(c[0] - mark, c[1] + mark, c[0] + mark, c[1] - mark, markPaint);
        // scale and rotate: a blue disc with a ring
        handlePaint.setColor(Color.BLUE);
        canvas.drawCircle(c[4], c[5], handleRadius, handlePaint);
        canvas.drawCircle(c[4], c[5], mark, markPaint);
    }

    private boolean onHandle(float x, float y, float hx, float hy) {
        return Math.hypot(x - hx, y - hy) <= handleRadius * 1.5f;
    }

    private boolean onBitmap(float x, float y) {
        Matrix inverse = new Matrix();
        // A matrix that has been scaled to zero cannot be inverted; in that case no point counts
        // as on the bitmap.
        if (!matrix.invert(inverse)) {
            return false;
        }
        // Maps the touch back into bitmap coordinates, so the test holds at any rotation. Points
        // on the edges count as inside.
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[1] >= 0 && point[0] <= bitmap.getWidth() && point[1] <= bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no bitmap, the view takes no touches at all.
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float[] c = corners();
                // Handles are tested only in edit mode and before the bitmap, so a handle that
                // overlaps the bitmap wins.
                if (inEdit && onHandle(x, y, c[0], c[1])) {
                    mode = DELETE;
                } else if (inEdit && onHandle(x, y, c[4], c[5])) {
                    mode = SCALE_ROTATE;
                    float[] centre = centre();
                    // Starting distance and angle from the centre. Each MOVE scales and rotates by
                    // the change from these values.
                    lastDistance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    lastAngle = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]));
                } else if (onBitmap(x, y)) {
                    mode = DRAG;
                    if (!inEdit && operationListener != null) {
                        operationListener.onSelected(this);
                    }
                } else {
                    mode = NONE;
                    // Returning false on ACTION_DOWN leaves the rest of this touch to the views
                    // underneath.
                    return false;
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // The translation is applied in screen space after any rotation, so the bitmap
                    // follows the finger directly.
                    matrix.postTranslate(x - lastX, y - lastY);
                } else if (mode == SCALE_ROTATE) {
                    float[] centre = centre();
                    float distance = (float) Math.hypot(x - centre[0], y - centre[1]);
                    float angle = (float) Math.toDegrees(Math.atan2(y - centre[1], x - centre[0]));
                    // Example: the finger moves from 100 px to 150 px from the centre and from 0°
                    // to 30°, so the bitmap grows by 1.5 and turns 30° about the fixed centre. The
                    // check skips scaling when the last distance was zero, which avoids a division
                    // by zero.
                    if (lastDistance > 0) {
                        matrix.postScale(distance / lastDistance, distance / lastDistance, centre[0], centre[1]);
                    }
                    // Across the ±180° seam of atan2 the difference can come close to ±360°, which
                    // turns the bitmap to the same place as the small step would.
                    matrix.postRotate(angle - lastAngle, centre[0], centre[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // deleting on the lift lets the parent finish this touch before the view goes
                if (mode == DELETE && operationListener != null) {
                    operationListener.onDelete();
                }
                // The mode resets on every lift, so the next touch chooses its mode afresh.
                mode = NONE;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                return true;
            default:
                return true;
        }
    }
}
