/*
 * Displays one saved image, given by a path in the launching intent, with buttons to share it to
 * Facebook, Instagram or any app, plus a sponsor slot, a banner and an interstitial. onCreate
 * sizes the views from the screen width, loads the image and may show the rate prompt. It then
 * calls setupPreview to pick an ad item and load the ads. Leaving by the back key or the back
 * button goes through the interstitial before finish.
 */
package com.telvivo.blur.square.photo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.shared.ads.AdConfig;
import lib.shared.ads.data.AdItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdSize;

import java.io.File;
import java.util.List;

public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Replaced in onCreate by the intent extra; used by every share button.
     */
    private String imagePath = "";

    /**
     * Picks the first enabled ad item whose package differs from this app's. If there is none, the
     * sponsor block is hidden; otherwise its image is loaded from AdConfig's base URL and a tap
     * opens its store page. The header height is screenWidth*500/1024, which is 527 px on a 1080
     * px screen.
     */
    private void setupPreview() {
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.llTop);
        layout.getLayoutParams().height = PhotoUtils.screenWidth * 500 / 1024;
        AdItem itemAds = null;
        List<AdItem> items = ((MyApplication) getApplicationContext()).getItems();

        if (items.size() > 0) {
            for (AdItem item : items) {
                if (!item.getPackageName().equals(getPackageName())) {
                    if (item.isEnabled()) {
                        itemAds = item;
                        break;
                    }
                }
            }
        }
        ImageView viewpagerImage = (ImageView) findViewById(R.id.viewpagerImage);
        if (itemAds == null) {
            findViewById(R.id.includeMainAds).setVisibility(View.GONE);
        } else {
            String imageSponsor = AdConfig.imageBaseUrl + itemAds.getImage();
            String productId = itemAds.getPackageName();
            Glide.with(this)
                    .load(imageSponsor)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(viewpagerImage);
            viewpagerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + productId));
                        startActivity(intent);
                    } catch (Exception ex) {
                    }

                }
            });
        }


        loadBanner(R.id.admobBanner, AdSize.BANNER);
        // Loads the interstitial that onBackPressed later shows; showInterstitial needs this to
        // have run first.
        loadInterstitial();
    }

    /**
     * Finishes only after the interstitial closes, or at once when none is loaded.
     */
    @Override
    public void onBackPressed() {
        showInterstitial(new AdCloseListener() {
            @Override
            public void onClosed() {
                finish();

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBackMain:
                onBackPressed();
                break;
            case R.id.llShareFace:
                shareToFacebook(imagePath, getString(R.string.app_name), PhotoUtils.SHARE_URL + getPackageName(), PhotoUtils.FACEBOOK_PACKAGE);
                break;
            // Instagram reuses shareToFacebook with a different package name, which restricts the
            // target app.
            case R.id.llShareInsta:
                shareToFacebook(imagePath, getString(R.string.app_name), PhotoUtils.SHARE_URL + getPackageName(), PhotoUtils.INSTAGRAM_PACKAGE);
                break;
            case R.id.llShareMore:
                // Here getPackageName() is passed as shareImage's content argument, so it ends up
                // in the subject extra.
                shareImage(imagePath, getPackageName(), "Photo create by " + PhotoUtils.SHARE_URL + getPackageName());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Measured before super.onCreate and before the layout sizes below read screenWidth.
        PhotoUtils.initScreenSize(this);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.preview_activity);

        RelativeLayout preview = (RelativeLayout) findViewById(R.id.preview);
        // A square half the screen width, 540 by 540 on a 1080 px screen; each share row below is
        // a quarter of the width, 270 px.
        preview.getLayoutParams().height = PhotoUtils.screenWidth / 2;
        preview.getLayoutParams().width = PhotoUtils.screenWidth / 2;
        ImageView imageShare = (ImageView) findViewById(R.id.imageShare);


        LinearLayout llShareFace = (LinearLayout) findViewById(R.id.llShareFace);
        llShareFace.getLayoutParams().height = PhotoUtils.screenWidth / 4;
        llShareFace.setOnClickListener(this);

        LinearLayout llShareInsta = (LinearLayout) findViewById(R.id.llShareInsta);
        llShareInsta.getLayoutParams().height = PhotoUtils.screenWidth / 4;
        llShareInsta.setOnClickListener(this);

        LinearLayout llShareMore = (LinearLayout) findViewById(R.id.llShareMore);
        llShareMore.getLayoutParams().height = PhotoUtils.screenWidth / 4;
        llShareMore.setOnClickListener(this);

        TextView tvPathSave = (TextView) findViewById(R.id.tvFilpathSave);
        tvPathSave.setText(getResources().getString(R.string.app_file_path) + PhotoUtils.SAVE_FOLDER_PATH + "/");

        Intent intent = getIntent();
        ImageView btnBack = (ImageView) findViewById(R.id.btnBackMain);
        btnBack.setOnClickListener(this);
        if (intent != null) {
            imagePath = intent.getStringExtra(PhotoUtils.FILEPATH_EXTRA_KEY);
        }
        Log.e("ABC", "path save = " + imagePath);
        File imgFile = new File(imagePath);

        // Loads only an existing file and skips the disk cache, unlike the sponsor image, which
        // caches everything.
        if (imgFile.exists()) {
            Glide.with(this)
                    .load(imagePath)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(imageShare);
        }
        // Runs before setupPreview, so any rate dialog is requested before the ads begin loading.
        showRateIfNeeded(1);
        setupPreview();

    }


    @Override
    protected void onResume() {


        super.onResume();
    }

}
