package com.telvivo.blur.square.photo.croper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The picture of the editor: one CropperGestures filling the frame, which centre-crops the bitmap
 * to the view or fits it whole, and is panned and pinched by touch.
 */
public class CropperView extends FrameLayout {

    private final CropperGestures mImageView;

    public CropperView(Context context) {
        this(context, null);
    }

    public CropperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new CropperGestures(context);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public CropperGestures getmImageView() {
        return mImageView;
    }

    /**
     * Shows the bitmap centre-cropped to fill the view, or whole after fitToCenter.
     */
    public void setImageBitmap(Bitmap bitmap) {
        mImageView.setImageBitmap(bitmap);
    }

    public void fitToCenter() {
        mImageView.setFill(false);
    }

    public void cropToCenter() {
        mImageView.setFill(true);
    }
}
