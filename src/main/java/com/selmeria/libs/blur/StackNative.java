package com.selmeria.libs.blur;

import android.graphics.Bitmap;

/**
 * Loads the native library that holds blurBitmap.
 */
class StackNative {


    /**
     * NDK module name
     */
    static {
        // Runs once, on first use of the class; blurBitmap cannot run before this.
        System.loadLibrary("ideal_blur");
    }

    /**
     * Stack blur native code
     *
     * @param bitmap       Image for blurring
     * @param radius       Range blur
     */
    protected static native void blurBitmap(Bitmap bitmap, int radius);

}
