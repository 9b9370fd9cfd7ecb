/*
 * Keeps the image and filter for an OpenGL ES 2.0 renderer and passes each change to it. A caller
 * attaches a GLSurfaceView with setGLSurfaceView, then sets a filter and an image; each setter
 * updates the GPUImageRenderer and most then call requestRender, because the view draws only when
 * asked. An image given as a File or Uri is loaded on an AsyncTask that samples it down toward the
 * output size, turns it upright, scales it and, for CENTER_CROP, crops it, then sets it on the
 * main thread. The output size comes from the renderer's frame, else the current bitmap, else the
 * display.
 */
package com.telvivo.filter.libs;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.WindowManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The main accessor for GPUImage functionality. This class helps to do common
 * tasks through a simple interface.
 */
public class GPUImage {
    private final Context context;
    private final GPUImageRenderer renderer;
    /**
     * Last bitmap given to setImage; used only as a fallback output size and cleared by
     * deleteImage and setScaleType.
     */
    private Bitmap currentBitmap;
    private GPUImageFilter filter;
    /**
     * Read by the load tasks to choose sampling, final size and cropping.
     */
    private ScaleType scaleType = ScaleType.CENTER_CROP;

    private GLSurfaceView glView;

    public enum ScaleType {
        CENTER_INSIDE, CENTER_CROP
    }

    /**
     * Instantiates a new GPUImage object.
     *
     * @param context the context
     */
    public GPUImage(final Context context) {
        if (!isOpenGLSupported(context)) {
            throw new IllegalStateException(
                    "OpenGL ES 2.0 is not supported on this phone.");
        }

        this.context = context;
        filter = new GPUImageFilter();
        renderer = new GPUImageRenderer(filter);
    }

    private boolean isOpenGLSupported(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager
                .getDeviceConfigurationInfo();

        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 means ES 2.0.
        return configurationInfo.reqGlEsVersion >= 0x20000;
    }

    /**
     * The renderer's frame size is nonzero once the GL surface has a size; before that the current
     * bitmap and then the default display give the width, and getOutputHeight follows the same
     * order.
     */
    private int getOutputWidth() {
        if (renderer != null && renderer.getFrameWidth() != 0) {
            return renderer.getFrameWidth();
        }
        if (currentBitmap != null) {
            return currentBitmap.getWidth();
        }
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    private int getOutputHeight() {
        if (renderer != null && renderer.getFrameHeight() != 0) {
            return renderer.getFrameHeight();
        }
        if (currentBitmap != null) {
            return currentBitmap.getHeight();
        }
        final WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * Deletes the current image; you need to call setImage to set a new one.
     */
    public void deleteImage() {
        renderer.deleteImage();
        currentBitmap = null;
        requestRender();
    }

    /**
     * Sets the image on which the filter should be applied.
     *
     * @param bitmap the new image
     */
    public void setImage(final Bitmap bitmap) {
        currentBitmap = bitmap;
        renderer.setImage(bitmap, false);
        requestRender();
    }

    /**
     * Returns at once; the image is set later, when the load task finishes on the main thread.
     */
    public void setImage(final Uri uri) {
        new UriLoadTask(this, uri).execute();
    }

    public void setGLSurfaceView(final GLSurfaceView view) {
        glView = view;
        // Version 2 context, 8-bit RGBA with a 16-bit depth buffer and no stencil, drawing only on
        // request, so every change needs a requestRender.
        glView.setEGLContextClientVersion(2);
        glView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        glView.getHolder().setFormat(PixelFormat.RGBA_8888);
        glView.setRenderer(renderer);
        glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        glView.requestRender();
    }

    /**
     * The current image was sized and cropped for the old type, so it is discarded and must be set
     * again.
     */
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        renderer.setScaleType(scaleType);
        renderer.deleteImage();
        currentBitmap = null;
        requestRender();
    }

    public void setFilter(final GPUImageFilter filter) {
        this.filter = filter;
        renderer.setFilter(this.filter);
        requestRender();
    }

    /**
     * Unlike the other setters this requests no render; GPUImageView.setRotation adds one.
     */
    public void setRotation(final Rotation rotation) {
        renderer.setRotation(rotation);
    }

    public void setImage(final File file) {
        new FileLoadTask(this, file).execute();
    }

    /**
     * Subclasses supply decodeBitmap, called twice per load (bounds, then pixels), and
     * getOrientation in degrees.
     */
    private abstract class BitmapLoadTask extends
            AsyncTask<Void, Void, Bitmap> {
        private final GPUImage gpuImage;
        /**
         * Filled in doInBackground before decoding, and used by every sizing step after it.
         */
        private int targetWidth, targetHeight;

        public BitmapLoadTask(GPUImage gpuImage) {
            this.gpuImage = gpuImage;
        }

        protected abstract Bitmap decodeBitmap(BitmapFactory.Options options);

        protected abstract int getOrientation() throws IOException;

        @Override
        protected Bitmap doInBackground(Void... params) {
            // With no frame size yet, waits at most 3000 ms on the renderer's frameLock so the
            // target can come from the real surface; after the wait the fallbacks in
            // getOutputWidth and getOutputHeight apply.
            if (renderer != null && renderer.getFrameWidth() == 0) {
                try {
                    synchronized (renderer.frameLock) {
                        renderer.frameLock.wait(3000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            targetWidth = getOutputWidth();
            targetHeight = getOutputHeight();
            return decodeSampledBitmap();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // Runs on the main thread, deleting the old image before setting the decoded one.
            gpuImage.deleteImage();
            gpuImage.setImage(bitmap);
        }

        /*
         * Find the largest sample size that keeps the image at least as large
         * as needed, then decode, rotate, scale and crop it
         */
        private Bitmap decodeSampledBitmap() {
            // Decode image size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decodeBitmap(options);

            // With CENTER_CROP, a 4000x3000 image and a 1000x800 target, scales 1 to 3 are still
            // too large and 4 gives 1000x750, so the loop stops at 4 and the decrement leaves 3.
            int scale = 1;
            while (isStillTooLarge(options.outWidth / scale, options.outHeight
                    / scale)) {
                scale++;
            }
            scale--;
            if (scale < 1) {
                scale = 1;
            }

            // Decode with inSampleSize
            options = new BitmapFactory.Options();
            options.inSampleSize = scale;
            // RGB_565 takes 2 bytes per pixel, half of ARGB_8888, and has no alpha.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inPurgeable = true;
            options.inTempStorage = new byte[32 * 1024];

            Bitmap bitmap = decodeBitmap(options);
            if (bitmap == null) {
                return null;
            }

            return scaleAndCrop(rotateBitmap(bitmap));
        }

        /**
         * CENTER_CROP keeps sampling only while both sides exceed the target, so neither side
         * drops below it; CENTER_INSIDE keeps going while either side exceeds it.
         */
        private boolean isStillTooLarge(int width, int height) {
            if (scaleType == ScaleType.CENTER_CROP) {
                return width > targetWidth && height > targetHeight;
            }
            return width > targetWidth || height > targetHeight;
        }

        private Bitmap rotateBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                return null;
            }
            try {
                // Rotating before scaleAndCrop means the target size is worked out on upright
                // dimensions; an IOException leaves the bitmap unrotated, and the source is
                // recycled only after its rotated copy exists.
                int orientation = getOrientation();
                if (orientation == 0) {
                    return bitmap;
                }
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
                bitmap.recycle();
                bitmap = rotatedBitmap;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        private Bitmap scaleAndCrop(Bitmap bitmap) {
            int[] size = calculateTargetSize(bitmap.getWidth(),
                    bitmap.getHeight());
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, size[0],
                    size[1], true);
            // createScaledBitmap can return the same object when the size already matches, so the
            // source is recycled only when a new bitmap came back.
            if (scaledBitmap != bitmap) {
                bitmap.recycle();
                System.gc();
                bitmap = scaledBitmap;
            }
            if (scaleType == ScaleType.CENTER_CROP) {
                // A 1066x800 bitmap for a 1000x800 target gives diffW 66 and diffH 0, so the crop
                // starts at x 33 and is 1000x800.
                int diffW = size[0] - targetWidth;
                int diffH = size[1] - targetHeight;
                scaledBitmap = Bitmap.createBitmap(bitmap, diffW / 2,
                        diffH / 2, size[0] - diffW, size[1] - diffH);
                if (scaledBitmap != bitmap) {
                    bitmap.recycle();
                    bitmap = scaledBitmap;
                }
            }
            return bitmap;
        }

        private int[] calculateTargetSize(int width, int height) {
            float scaleW = (float) width / targetWidth;
            float scaleH = (float) height / targetHeight;
            // Under CENTER_CROP a relatively wider image is fitted to the target height and
            // overflows in width, else fitted to the width; CENTER_INSIDE reverses the test so the
            // result fits. A 1333x1000 image and 1000x800 target give 1066x800 for crop and
            // 1000x750 for inside.
            boolean enlarge = scaleType == ScaleType.CENTER_CROP ? scaleW > scaleH
                    : scaleW < scaleH;
            int newWidth = enlarge ? Math.round((float) targetHeight / height * width)
                    : targetWidth;
            int newHeight = enlarge ? targetHeight
                    : Math.round((float) targetWidth / width * height);
            return new int[]{newWidth, newHeight};
        }
    }

    private class FileLoadTask extends BitmapLoadTask {
        private final File file;

        public FileLoadTask(GPUImage gpuImage, File file) {
            super(gpuImage);
            this.file = file;
        }

        @Override
        protected Bitmap decodeBitmap(BitmapFactory.Options options) {
            return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        }

        @Override
        protected int getOrientation() throws IOException {
            // Only the three plain rotation tags map to degrees; any other value, mirrored ones
            // included, gives 0.
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }

            return 0;
        }
    }

    private class UriLoadTask extends BitmapLoadTask {
        private final Uri uri;

        public UriLoadTask(GPUImage gpuImage, Uri uri) {
            super(gpuImage);
            this.uri = uri;
        }

        @Override
        protected Bitmap decodeBitmap(BitmapFactory.Options options) {
            try {
                InputStream inputStream;
                // Since decodeBitmap runs twice per load, the source is opened and read twice,
                // over the network for http and https, else through the ContentResolver; any
                // exception, a null scheme included, yields null.
                if (uri.getScheme().startsWith("http")
                        || uri.getScheme().startsWith("https")) {
                    inputStream = new URL(uri.toString()).openStream();
                } else {
                    inputStream = context.getContentResolver()
                            .openInputStream(uri);
                }
                try {
                    return BitmapFactory.decodeStream(inputStream, null, options);
                } finally {
                    inputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected int getOrientation() {
            // Reads the MediaStore orientation column; no cursor, or a row count other than one,
            // gives 0.
            final String[] orientationColumn = {MediaStore.Images.Media.ORIENTATION};
            int orientation = 0;

            Cursor cur = context.getContentResolver().query(uri, orientationColumn, null, null, null);
            if (cur != null) {
                if (cur.getCount() == 1) {
                    cur.moveToFirst();
                    orientation = cur.getInt(0);
                }
                cur.close();
            }

            return orientation;
        }
    }

    /**
     * Hands the runnable to the renderer's runOnDraw; callers then request a render so a draw
     * happens to run it.
     */
    void runOnRenderer(final Runnable runnable) {
        renderer.runOnDraw(runnable);
    }

    /**
     * Does nothing until setGLSurfaceView has been called.
     */
    public void requestRender() {
        if (glView != null) {
            glView.requestRender();
        }
    }
}
