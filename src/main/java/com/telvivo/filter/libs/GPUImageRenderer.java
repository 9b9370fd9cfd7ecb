package com.telvivo.filter.libs;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws one bitmap through one filter onto the GLSurfaceView. State changes from other threads
 * are queued and applied on the GL thread at the start of the next frame; runOnDraw() tasks run
 * at the end of the next frame, after the draw and before the buffers are swapped, so they can
 * read the drawn pixels back.
 */
public class GPUImageRenderer implements GLSurfaceView.Renderer {
    /** Full-screen quad as a triangle strip: bottom-left, bottom-right, top-left, top-right. */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture coordinates for those vertices, per clockwise rotation. A bitmap uploaded with
     * GLUtils has its top row at t = 0, so NORMAL maps the top of the screen to t = 0.
     */
    private static final float[][] TEXTURE = {
            {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f},
            {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f},
            {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f},
            {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f},
    };

    /** Notified once a surface size is known (see GPUImage's load tasks). */
    public final Object frameLock = new Object();

    private final LinkedList<Runnable> beforeDraw = new LinkedList<>();
    private final LinkedList<Runnable> afterDraw = new LinkedList<>();
    private final FloatBuffer cubeBuffer = floatBuffer(CUBE.length);
    private final FloatBuffer textureBuffer = floatBuffer(CUBE.length);

    private GPUImageFilter filter;
    private int textureId = GPUImageFilter.NO_TEXTURE;
    /** The last image set without recycling, uploaded again when the EGL context is new. */
    private Bitmap image;
    private volatile int outputWidth;
    private volatile int outputHeight;
    private int imageWidth;
    private int imageHeight;
    private Rotation rotation = Rotation.NORMAL;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_CROP;

    public GPUImageRenderer(GPUImageFilter filter) {
        this.filter = filter;
        adjustImageScaling();
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        // A new EGL context: objects of an earlier one are gone.
        textureId = GPUImageFilter.NO_TEXTURE;
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
        if (image != null) {
            setImage(image, false);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        filter.onOutputSizeChanged(width, height);
        adjustImageScaling();
        synchronized (frameLock) {
            frameLock.notifyAll();
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GPUImageFilter.runAll(beforeDraw);
        if (textureId != GPUImageFilter.NO_TEXTURE) {
            filter.onDraw(textureId, cubeBuffer, textureBuffer);
        }
        GPUImageFilter.runAll(afterDraw);
    }

    /** 0 until the GL surface has a size. */
    public int getFrameWidth() {
        return outputWidth;
    }

    public int getFrameHeight() {
        return outputHeight;
    }

    public void setFilter(final GPUImageFilter newFilter) {
        queue(() -> {
            GPUImageFilter old = filter;
            filter = newFilter;
            if (old != null && old != newFilter) {
                old.destroy();
            }
            if (!newFilter.isInitialized()) {
                newFilter.init();
            }
            newFilter.onOutputSizeChanged(outputWidth, outputHeight);
        });
    }

    public void deleteImage() {
        queue(() -> {
            image = null;
            if (textureId != GPUImageFilter.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
                textureId = GPUImageFilter.NO_TEXTURE;
            }
        });
    }

    public void setImage(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        queue(() -> {
            if (bitmap.isRecycled()) {
                return;
            }
            if (textureId == GPUImageFilter.NO_TEXTURE) {
                int[] ids = new int[1];
                GLES20.glGenTextures(1, ids, 0);
                textureId = ids[0];
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            // Non-power-of-two sizes need clamping and no mipmaps in GLES 2.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            // RGB_565 rows of an odd width are not 4-byte aligned.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
            if (recycle) {
                bitmap.recycle();
                image = null;
            } else {
                image = bitmap;
            }
            adjustImageScaling();
        });
    }

    public void setRotation(final Rotation rotation) {
        queue(() -> {
            this.rotation = rotation;
            adjustImageScaling();
        });
    }

    public void setScaleType(final GPUImage.ScaleType scaleType) {
        queue(() -> {
            this.scaleType = scaleType;
            adjustImageScaling();
        });
    }

    /** Runs on the GL thread during the next frame, after it is drawn. */
    public void runOnDraw(Runnable runnable) {
        synchronized (afterDraw) {
            afterDraw.addLast(runnable);
        }
    }

    private void queue(Runnable runnable) {
        synchronized (beforeDraw) {
            beforeDraw.addLast(runnable);
        }
    }

    /**
     * CENTER_CROP scales the image to cover the surface and trims the overflow by moving the
     * texture coordinates inwards; CENTER_INSIDE scales it to fit and shrinks the quad instead.
     */
    private void adjustImageScaling() {
        float[] cube = CUBE.clone();
        float[] texture = TEXTURE[rotation.ordinal()].clone();
        if (outputWidth > 0 && outputHeight > 0 && imageWidth > 0 && imageHeight > 0) {
            boolean sideways = rotation == Rotation.ROTATION_90 || rotation == Rotation.ROTATION_270;
            // The image's size as it stands on screen.
            float shownWidth = sideways ? imageHeight : imageWidth;
            float shownHeight = sideways ? imageWidth : imageHeight;
            float scaleX = outputWidth / shownWidth;
            float scaleY = outputHeight / shownHeight;
            if (scaleType == GPUImage.ScaleType.CENTER_CROP) {
                float scale = Math.max(scaleX, scaleY);
                // Visible share of the image along the screen's x and y.
                float visibleX = outputWidth / (shownWidth * scale);
                float visibleY = outputHeight / (shownHeight * scale);
                // Texture s runs along the image's width, t along its height.
                float visibleS = sideways ? visibleY : visibleX;
                float visibleT = sideways ? visibleX : visibleY;
                for (int i = 0; i < texture.length; i += 2) {
                    texture[i] = 0.5f + (texture[i] - 0.5f) * visibleS;
                    texture[i + 1] = 0.5f + (texture[i + 1] - 0.5f) * visibleT;
                }
            } else {
                float scale = Math.min(scaleX, scaleY);
                float coveredX = shownWidth * scale / outputWidth;
                float coveredY = shownHeight * scale / outputHeight;
                for (int i = 0; i < cube.length; i += 2) {
                    cube[i] *= coveredX;
                    cube[i + 1] *= coveredY;
                }
            }
        }
        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(texture).position(0);
    }

    private static FloatBuffer floatBuffer(int length) {
        return ByteBuffer.allocateDirect(length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
    }
}
