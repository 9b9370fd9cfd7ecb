package com.selmeria.libs.blur;

import android.graphics.Bitmap;

public final class BitmapBlur extends StackNative {

    /**
     * Blur image
     *
     * @param original Image capture
     * @return Blur bitmap, or null when radius is below 1
     */
    public static Bitmap blur(Bitmap original, int radius, boolean canReuseInBitmap) {
        if (radius < 1) {
            return null;
        }

        Bitmap result = prepareSource(original, canReuseInBitmap);

        // A radius of 1 skips the native pass and returns the prepared source unchanged.
        if (radius == 1) {
            return result;
        }

        // The native call writes into result in place, which is why prepareSource supplies a
        // mutable copy unless reuse is allowed.
        blurBitmap(result, radius);

        return result;
    }

    /**
     * Prepare for blur algorithm
     *
     * @param original Image
     * @return Bitmap backward Native
     */
    private static Bitmap prepareSource(Bitmap original, boolean canReuseInBitmap) {
        if (original == null) {
            throw new NullPointerException("Blur bitmap original isn't null");
        }
        Bitmap.Config config = original.getConfig();
        if (config != Bitmap.Config.ARGB_8888 && config != Bitmap.Config.RGB_565) {
            throw new RuntimeException("Blur bitmap only supported Bitmap.Config.ARGB_8888 and Bitmap.Config" +
                    ".RGB_565.");
        }
        // work on a mutable copy unless the original may be reused
        if (!canReuseInBitmap) {
            return original.copy(config, true);
        }
        return original;
    }

}
