/*
 * A FrameLayout hosting a GLSurfaceView bound to a GPUImage, passing image, filter, rotation and
 * scale-type calls on to it. Its onMeasure can lock the layout to a width-to-height ratio, the
 * inner view can be measured to an exact size through forcedSize, and captureBitmap reads the
 * rendered pixels back from the GL thread.
 */
package com.telvivo.filter.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.nio.IntBuffer;
import java.util.concurrent.Semaphore;

public class GPUImageView extends FrameLayout {
	private GLSurfaceView glView;
	private GPUImage gpuImage;
	/**
	 * Kept only so getFilter can return the last filter set here.
	 */
	private GPUImageFilter filter;
	/**
	 * Read on every measure of the inner view, so a change applies from the next layout pass.
	 */
	public Size forcedSize = null;
	/**
	 * Width divided by height; 0 turns ratio-locked measuring off.
	 */
	private float ratio = 0.0f;

	public GPUImageView(Context context) {
		super(context);
		initView(context, null);
	}

	public GPUImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		glView = new ForcedSizeGLView(context, attrs);
		addView(glView);

		// GPUImage's constructor throws IllegalStateException without ES 2.0, so building this
		// view fails the same way.
		gpuImage = new GPUImage(getContext());
		gpuImage.setGLSurfaceView(glView);
	}

	/**
	 * Captured the currently displayed image as a {@link Bitmap}. This
	 * method should not be called from the UI thread, because it blocks until
	 * the bitmap is processed.
	 *
	 * @return A Bitmap containing the current image displayed. This bitmap
	 * uses ARGB_8888 format so it can have transparency.
	 * @throws InterruptedException
	 */
	public Bitmap captureBitmap()
			throws InterruptedException {

		// Starts with no permits, so acquire blocks until the GL runnable releases one.
		final Semaphore waiter = new Semaphore(0);

		// Take picture on OpenGL thread
		final int w = glView.getMeasuredWidth();
		final int h = glView.getMeasuredHeight();
		final int[] pixels = new int[w * h];
		gpuImage.runOnRenderer(new Runnable() {

			@Override
			public void run() {
				// Save bytes to buffer
				IntBuffer buf = IntBuffer.allocate(w * h);
				GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
				int[] arr = buf.array();
				// Re-order pixels
				for (int y = 0; y < h; ++y) {
					for (int x = 0; x < w; ++x) {
						// glReadPixels returns rows bottom-up, so row y goes to row h - y - 1;
						// with h 4, row 0 becomes row 3.
						pixels[(h - y - 1) * w + x] = arr[y * w + x];
					}
				}
				waiter.release();
			}
		});

		// The runnable runs only during a draw, so a render is requested before blocking.
		requestRender();
		waiter.acquire();

		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.copyPixelsFromBuffer(IntBuffer.wrap(pixels));

		return bmp;
	}

	public void requestRender(){
		glView.requestRender();
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	public GPUImage getGPUImage() {
		return gpuImage;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (ratio != 0.0f) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);
			// Height is cut when the width-derived height fits: 1080x1920 at ratio 1 becomes
			// 1080x1080. Otherwise width is cut: 1080x1200 at ratio 0.75 becomes 900x1200.
			if ((float) width / ratio < (float) height) {
				height = Math.round((float) width / ratio);
			}	else {
				width = Math.round((float) height * ratio);
			}
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
		gpuImage.setFilter(filter);
		requestRender();
	}

	public void setImage(final Bitmap bitmap) {
		gpuImage.setImage(bitmap);
	}

	public void setImage(final Uri uri) {
		gpuImage.setImage(uri);
	}

	public void setImage(final File file) {
		gpuImage.setImage(file);
	}

	/**
	 * The layout is redone at the new ratio and the current image deleted, so an image must be set
	 * again afterwards.
	 */
	public void setRatio(float ratio) {
		this.ratio = ratio;
		glView.requestLayout();
		gpuImage.deleteImage();
	}

	public void setRotation(final Rotation rotation) {
		gpuImage.setRotation(rotation);
		requestRender();
	}

	public void setScaleType(GPUImage.ScaleType scaleType) {
		gpuImage.setScaleType(scaleType);
	}

	/**
	 * A <code>GLSurfaceView</code> that measures itself exactly to the forced
	 * size when one is set.
	 */
	private class ForcedSizeGLView extends GLSurfaceView {
		public ForcedSizeGLView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			if (forcedSize != null) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(forcedSize.width, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(forcedSize.height, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	public static class Size {
		int width;
		int height;
	}
}
