package com.telvivo.blur.square.photo;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import lib.common.base.model.SponsorItem;
import support.app.BaseApplication;

/**
 * App-wide holder for the bitmaps and sponsor items shared between activities. items starts as an
 * empty list, so readers can iterate it before any setItems call. The setters return this for
 * chaining.
 */
public class MyApplication extends BaseApplication {
    public Bitmap bitmap;
    public Bitmap thumbnail;
    private List<SponsorItem> items = new ArrayList<SponsorItem>();


    public MyApplication setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;


        return this;
    }

    public MyApplication setItems(List<SponsorItem> items) {
        this.items = items;
        return this;
    }

    public List<SponsorItem> getItems() {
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
