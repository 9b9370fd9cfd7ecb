/*
 * An ImageView that plays its image while on screen when that image is an AnimationDrawable.
 * setImageResource calls updateAnimation, which stops any earlier animation, keeps the new
 * drawable if it animates, and starts it only if the view is attached. onAttachedToWindow and
 * onWindowFocusChanged start the kept animation, and onDetachedFromWindow stops and drops it. The
 * attached flag carries window state from those callbacks into updateAnimation.
 */
package com.telvivo.blur.square.photo.ui.edit.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.telvivo.blur.square.photo.R;

@RemoteViews.RemoteView
public class StickerView extends ImageView {
    /**
     * The current drawable when it is an AnimationDrawable, else null; it is also cleared on
     * detach.
     */
    private AnimationDrawable animation;
    /**
     * True from onAttachedToWindow until onDetachedFromWindow; updateAnimation starts a new
     * animation only while it is set.
     */
    private boolean attached;
    private String path;

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerView(Context context) {
        super(context);
    }

    /**
     * Stopping first keeps an earlier animation from running on after its drawable has been
     * replaced.
     */
    private void updateAnimation() {
        if (animation != null) {
            animation.stop();
        }
        Drawable d = getDrawable();
        if (d instanceof AnimationDrawable) {
            animation = (AnimationDrawable) d;
            if (attached) {
                animation.start();
            }
        } else {
            animation = null;
        }
    }

    /**
     * Stops without clearing the field, so a later attach or window focus gain starts the
     * animation again.
     */
    public void stopAnimation() {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    public String getPath() {
        return path;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (animation != null) {
            animation.start();
        }
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The field is cleared, so re-attaching starts nothing until setImageResource picks up the
        // drawable again.
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        attached = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && animation != null) {
            animation.start();
        }
    }

    /**
     * Passes the drawable straight to ImageView; unlike setImageResource it leaves the animation
     * field as it was.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        updateAnimation();
    }

    /**
     * Message what 0 resets the image to the launcher icon through setImageResource, so the
     * animation field is refreshed; what 1 expects a Drawable in msg.obj and sets it through
     * setImageDrawable.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    setImageResource(R.drawable.ic_launcher);
                    break;
                case 1:
                    setImageDrawable((Drawable) msg.obj);
                    break;
            }
        }
    };
}
