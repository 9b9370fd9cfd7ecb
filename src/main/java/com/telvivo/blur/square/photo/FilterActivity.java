/*
 * Runs the filter screen. onCreate measures the screen, stores the preview edge length and calls
 * setupViews, which sizes the thumbnail strip, adds one selectable item per filter, scales the
 * application's picture into the GPU view and starts ad loading. A tapped item's index is handed
 * to FilterFactory, so the index order of the two resource arrays decides which filter each item
 * applies. The save button hands back the GPU view's current output; the back button finishes
 * without setting a result.
 */
package com.telvivo.blur.square.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.telvivo.filter.libs.GPUImageView;

import lib.shared.filter.FilterFactory;
import lib.shared.filter.effects.ImageFilter;

/**
 * Shows the picture the editor handed over (MyApplication.getBitmap()) under a GPU filter preview
 * with a strip of filter choices. Saving puts the captured bitmap on the application and returns
 * RESULT_OK.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Longest preview edge in pixels; zero until onCreate sets it to the screen width, so
     * showPreview must run after that assignment.
     */
    private int imageSize = 0;
    private LinearLayout filterList;
    private GPUImageView imageView;
    /**
     * Item whose background is white to mark the current filter; the previously selected item is
     * reset to the primary color when another is picked.
     */
    private View selectedItem;

    private MyApplication app;

    /**
     * Base edge for strip and item sizes; setupViews computes it before loadFilterItems reads it.
     */
    private int thumbSize;

    /**
     * Builds the filter for this index and puts it on the GPU view; a null filter or any Throwable
     * during creation leaves the previous filter in place, with the error only printed.
     */
    private void applyFilter(int position) {
        try {
            ImageFilter filter = FilterFactory.createFilter(this, position);
            if (filter != null) {
                imageView.setFilter(filter);
            }
        }
        catch (Throwable ex) {
            ex.printStackTrace();
        }
    }

    private void loadFilterItems() {
        // The loop count comes from filterThumbIds while names are read from filterNameIds at the
        // same index, so both arrays must keep the same length and order.
        for (int i = 0; i < filterThumbIds.length; i++) {
            final View itemView = View.inflate(this, R.layout.item_style, null);
            ImageView imgBg = itemView.findViewById(R.id.imgBg);
            // Background, thumbnail and label all get thumbSize plus a third, e.g. 210 + 70 = 280
            // px.
            imgBg.getLayoutParams().width = thumbSize+thumbSize/3;
            imgBg.getLayoutParams().height = thumbSize+thumbSize/3;

            ImageView imageView = itemView.findViewById(R.id.imgStyle);
            imageView.setImageResource(filterThumbIds[i]);
            imageView.getLayoutParams().width = thumbSize+thumbSize/3;
            imageView.getLayoutParams().height = thumbSize+thumbSize/3;
            TextView textView = itemView.findViewById(R.id.txtNumber);
            textView.getLayoutParams().width = thumbSize+thumbSize/3;
            textView.getLayoutParams().height = thumbSize+thumbSize/3;
            textView.setTextColor(Color.WHITE);
            String txt = getResources().getString(filterNameIds[i]);
            // Labels show the name then the 1-based index, e.g. index 2 shows the third name
            // followed by " 3".
            textView.setText(txt+" "+(i+1));
            final int position = i;

            // The first item is relabelled NONE and starts highlighted without applying any
            // filter, so it stands for the unfiltered picture until another item is tapped.
            if (i == 0) {
                textView.setText("NONE");
                selectedItem = itemView;
                itemView.findViewById(R.id.imgBg).setBackgroundColor(getResources().getColor(R.color.app_white));
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no selection, the tapped item becomes the selection first and still
                    // ends up white after the recolor below; tapping the already selected item
                    // returns early and does not rebuild its filter.
                    if (selectedItem == null) {
                        selectedItem = itemView;
                    }
                    else if (selectedItem == itemView){
                        return;
                    }
                    selectedItem.findViewById(R.id.imgBg).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    selectedItem = itemView;
                    selectedItem.findViewById(R.id.imgBg).setBackgroundColor(getResources().getColor(R.color.app_white));
                    // position is the loop index captured as final, so each listener applies its
                    // own filter.
                    applyFilter(position);
                }
            });

            filterList.addView(itemView);
        }
    }

    private int[] filterThumbIds = {
            R.drawable.idealfilter1,
            R.drawable.idealfilter2,
            R.drawable.idealfilter3,
            R.drawable.idealfilter4,
            R.drawable.idealfilter5,
            R.drawable.idealfilter6,
            R.drawable.idealfilter7,
            R.drawable.idealfilter8,
            R.drawable.idealfilter9,
            R.drawable.idealfilter10,
            R.drawable.idealfilter11,
            R.drawable.idealfilter12,
            R.drawable.idealfilter13,
            R.drawable.idealfilter14,
            R.drawable.idealfilter15,
            R.drawable.idealfilter16,
            R.drawable.idealfilter17,
            R.drawable.idealfilter18
    };

    private final int[] filterNameIds = {
            R.string.telvivo_filter1,
            R.string.telvivo_filter2,
            R.string.telvivo_filter3,
            R.string.telvivo_filter4,
            R.string.telvivo_filter5,
            R.string.telvivo_filter6,
            R.string.telvivo_filter7,
            R.string.telvivo_filter8,
            R.string.telvivo_filter9,
            R.string.telvivo_filter10,
            R.string.telvivo_filter11,
            R.string.telvivo_filter12,
            R.string.telvivo_filter13,
            R.string.telvivo_filter14,
            R.string.telvivo_filter15,
            R.string.telvivo_filter16,
            R.string.telvivo_filter17,
            R.string.telvivo_filter18
    };

    private void setupViews() {
        // Half the gap between half the height and half the width, in integer pixels: a 1080x1920
        // screen gives (960 - 540) / 2 = 210, and the strip below becomes 210 + 105 = 315 px tall.
        // Needs PhotoUtils.initScreenSize to have run.
        thumbSize = (PhotoUtils.screenHeight / 2 - PhotoUtils.screenWidth / 2) / 2;

        RelativeLayout layoutListFilter = (RelativeLayout) findViewById(R.id.layoutFilter);
        layoutListFilter.getLayoutParams().height = thumbSize + thumbSize/2;
        filterList = (LinearLayout) findViewById(R.id.llListFilter);
        RelativeLayout rlimgFilter = (RelativeLayout) findViewById(R.id.rlImgFilter);
        imageView = (GPUImageView) rlimgFilter.findViewById(R.id.imageFilter);

        ImageView btnBack = (ImageView) findViewById(R.id.btnBackMain);
        btnBack.setOnClickListener(this);

        ImageView btnSave = (ImageView) findViewById(R.id.btnSaveFilterMain);
        btnSave.setOnClickListener(this);

        loadFilterItems();

        showPreview();

        loadBanner(R.id.llBanner, AdSize.BANNER);
        loadInterstitial();
    }

    /**
     * Scales the editor's current picture so its longer side equals imageSize and the aspect ratio
     * is kept. For example, 2000x1000 with an imageSize of 1080 gives 1080x540. Nothing is shown
     * when the application holds no picture.
     */
    private void showPreview() {
        Bitmap picture = app.getBitmap();
        if (picture != null) {
            int bmpWidth = 0;
            int bmpHeight = 0;
            Bitmap previewImg;

            if (picture.getWidth() >= picture.getHeight()) {
                bmpWidth = imageSize;
                // Multiplying before dividing keeps integer precision; a square picture takes this
                // branch and becomes imageSize by imageSize.
                bmpHeight = imageSize * picture.getHeight() / picture.getWidth();
            }
            else {
                bmpHeight = imageSize;
                bmpWidth = imageSize * picture.getWidth() / picture.getHeight();
            }
            previewImg = Bitmap.createScaledBitmap(picture, bmpWidth, bmpHeight, true);

            // The view's layout size matches the scaled bitmap so the GPU view keeps the picture's
            // aspect ratio.
            imageView.getLayoutParams().width = bmpWidth;
            imageView.getLayoutParams().height = bmpHeight;

            imageView.setImage(previewImg);
        }
    }

    private void saveFilteredImage() {
        try {
            // If capture throws, the application keeps its previous picture, yet the interstitial
            // and the RESULT_OK return below still happen.
            Bitmap bitmap = imageView.captureBitmap();
            app.setBitmap(bitmap);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // finish runs only from onClosed, so the result is delivered after the interstitial
        // closes.
        showInterstitial(new AdCloseListener() {
            @Override
            public void onClosed() {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK,returnIntent);
                finish();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnSaveFilterMain:
                saveFilteredImage();
                break;

            case R.id.btnBackMain:
                // Finishing without setResult leaves the result as RESULT_CANCELED, and the
                // application's picture is not replaced here.
                this.finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen sizes are filled in before setupViews derives thumbSize and before imageSize is
        // taken from the width.
        PhotoUtils.initScreenSize(this);

        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature before setContentView, otherwise it throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_filter);

        this.app = (MyApplication) getApplicationContext();

        imageSize = PhotoUtils.screenWidth;

        setupViews();
    }

}
