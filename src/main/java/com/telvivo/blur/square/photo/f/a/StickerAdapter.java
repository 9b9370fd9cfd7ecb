/*
 * Shows drawable resource IDs as square StickerView tiles. setStickers replaces the backing list,
 * and getCount and getItem treat a null or empty list as having no items. getView inflates or
 * reuses each row and sizes its image from the screen width.
 */
package com.telvivo.blur.square.photo.f.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telvivo.blur.square.photo.PhotoUtils;
import com.telvivo.blur.square.photo.R;
import com.telvivo.blur.square.photo.ui.edit.widget.StickerView;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> stickers;

    public StickerAdapter(Context context) {
        this.context = context;
        stickers = new ArrayList<>();
    }

    public void setStickers(List<Integer> stickers) {
        // Keeps the caller's list object itself rather than a copy, so later changes the caller
        // makes to that list are seen here.
        this.stickers = stickers;
    }

    @Override
    public int getCount() {
        if (stickers == null || stickers.isEmpty()) return 0;
        return stickers.size();
    }

    @Override
    public Object getItem(int position) {
        if (stickers != null && !stickers.isEmpty()) {
            return stickers.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        StickerView imageView;
        // A newly inflated row stores its StickerView in the view tag, so reused rows get it back
        // without another lookup.
        if (view == null) {
            view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.item_list_sticker, parent, false);
            imageView = (StickerView) view.findViewById(R.id.ivSticker);
            view.setTag(imageView);
        } else {
            imageView = (StickerView) view.getTag();
        }

        // The tile side is one sixth of the screen width; for example, a 1080 px wide screen gives
        // 180 px squares.
        int size = PhotoUtils.screenWidth / 6;
        imageView.getLayoutParams().width = size;
        imageView.getLayoutParams().height = size;
        // BaseAdapter reports every position as enabled unless isEnabled is overridden, which this
        // class does not do, so each tile gets its drawable.
        if (isEnabled(position)) {
            imageView.setImageResource(stickers.get(position));
        }
        return view;
    }
}
