package com.telvivo.blur.square.photo.sticker.emoji.model;

import android.graphics.Bitmap;

import com.telvivo.blur.square.photo.sticker.view.StickerView2;

/**
 * A sticker layer together with the bitmap it was made from.
 */
public class StickerHolder {
    public StickerView2 stickerView;
    public Bitmap bitmap;

    public StickerHolder(StickerView2 stickerView, Bitmap bitmap) {
        this.stickerView = stickerView;
        this.bitmap = bitmap;
    }
}
