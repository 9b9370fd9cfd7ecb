/*
 * Static helpers that build a new bitmap from an existing one: shrink it by a divisor, fit it
 * within a maximum edge, or take a square from it. Each result comes from Bitmap.createBitmap, and
 * no method here recycles the source.
 */
package com.telvivo.blur.square.photo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class BitmapUtils {
    public static Bitmap scaleDown(Bitmap bm, int newSize) {
        if (bm == null) {
            return null;
        }
        Matrix matrix = new Matrix();

        // newSize is a divisor, not a pixel size: 2 halves both sides, so 800x600 becomes 400x300.
        float dest = 1.0f / newSize;
        matrix.postScale(dest, dest);

        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    public static Bitmap scaleToFit(Bitmap bm, int maxSize) {
        Matrix matrix = new Matrix();

        // Bitmaps already within maxSize on both sides keep an identity matrix and come back at
        // full size.
        if (bm.getWidth() > maxSize || bm.getHeight() > maxSize) {
            BitmapFactory.Options opts = BitmapUtils.calculateScaleOptions(bm.getWidth(),
                    bm.getHeight(), maxSize);

            // A 2000x1000 bitmap with maxSize 1000 gets scale 0.5 on both axes and becomes
            // 1000x500.
            matrix.postScale((float) opts.outWidth / bm.getWidth(), (float) opts.outHeight
                    / bm.getHeight());
        }

        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    private static BitmapFactory.Options calculateScaleOptions(int width, int height, int newMinSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();

        float scale;
        // The condition holds whenever width is at least height, so landscape and square sizes
        // scale by width and portrait sizes by height.
        if (width > height || height <= width) {
            scale = (float) newMinSize / width;
        } else {
            scale = (float) newMinSize / height;
        }

        // Adding 0.5 before the cast rounds to nearest: 999.75 becomes 1000.
        opts.outWidth = (int) (width * scale + 0.5f);
        opts.outHeight = (int) (height * scale + 0.5f);

        return opts;
    }

    public static Bitmap cropSquare(Bitmap bitmap) {
        int edge;
        // The edge is the shorter side, taken from the top-left corner, so a 400x300 bitmap yields
        // its left 300x300 part.
        if (bitmap.getHeight() <= bitmap.getWidth()) {
            edge = bitmap.getHeight();
        } else {
            edge = bitmap.getWidth();
        }
        return Bitmap.createBitmap(bitmap, 0, 0, edge, edge);
    }
}
