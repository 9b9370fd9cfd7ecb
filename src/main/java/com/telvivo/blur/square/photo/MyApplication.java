/*
 * Process-wide holder that activities reach by casting the application context. It carries a main
 * bitmap, a thumbnail and the list of ad items, and each setter returns the instance so calls can
 * be chained.
 */
package com.telvivo.blur.square.photo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import lib.shared.ads.data.AdItem;
import support.app.BaseApplication;

public class MyApplication extends BaseApplication {
    public Bitmap bitmap;
    public Bitmap thumbnail;
    /**
     * Starts as an empty list, so readers such as PreviewActivity can call size() before any
     * setItems.
     */
    private List<AdItem> items = new ArrayList<AdItem>();


    public MyApplication setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;


        return this;
    }

    public MyApplication setItems(List<AdItem> items) {
        this.items = items;
        return this;
    }

    public List<AdItem> getItems() {
        return items;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public MyApplication setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
        return this;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
