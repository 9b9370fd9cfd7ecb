/*
 * Shows a confirmation dialog that promotes another app or a banner ad above save or exit choices.
 * The constructor sets up the window, wires the three buttons and calls setupViews, which picks an
 * item to promote and starts the banner load. A banner that loads replaces the promo image.
 * setExitMode relabels the dialog afterwards, and button taps go to the ConfirmListener given
 * through setListener before the dialog closes.
 */
package com.telvivo.blur.square.photo.d;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import lib.shared.ads.AdConfig;
import lib.shared.ads.data.AdItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.telvivo.blur.square.photo.MyApplication;
import com.telvivo.blur.square.photo.PhotoUtils;
import com.telvivo.blur.square.photo.R;

import java.util.List;

/**
 * Simple dialog that show ad and actions after
 */
public class ConfirmAdDialog extends Dialog implements View.OnClickListener {

    private TextView titleView;
    private ConfirmListener listener;
    private ImageView previewImage;

    public ConfirmAdDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, because requesting a
        // window feature after content is set throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm_ads);
        MobileAds.initialize(context, PhotoUtils.AD_UNIT_ID_BANNER);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes first keeps the window's other settings, so only size and
        // gravity change: full screen width, height fitted to the content.
        lp.copyFrom(getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        findViewById(R.id.btnNo).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.txtTittle);
        // titleView is assigned before this call, and setExitMode relies on it being set.
        setupViews(context);
    }

    /**
     * Setup ads view
     */
    private void setupViews(final Context context) {
        MyApplication myApplication = (MyApplication) context.getApplicationContext();

        List<AdItem> list = myApplication.getItems();
        // Picks the first enabled item whose package differs from this app's own, so the running
        // app is never promoted; with an empty list or no match, app stays null.
        AdItem app = null;
        if (list.size() > 0) {
            for (AdItem item : list) {
                if (item.getPackageName().equals(context.getPackageName())) {
                    continue;
                }
                if (item.isEnabled()) {
                    app = item;
                    break;
                }
            }
        }
        previewImage = (ImageView) findViewById(R.id.viewpagerImage);
        if (app == null) {
            // Without an item to promote, the image is removed from the layout and only the banner
            // slot remains.
            previewImage.setVisibility(View.GONE);
        } else {
            String url = AdConfig.imageBaseUrl + app.getImage();
            final String packageName = app.getPackageName();
            // DiskCacheStrategy.ALL makes Glide keep both the downloaded image and its resized
            // result on disk.
            Glide.with(context).load(url).diskCacheStrategy(DiskCacheStrategy.ALL).into(previewImage);

            previewImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the store page for the promoted package; the dialog is dismissed
                    // whether or not an activity could handle the link.
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // ignored when no app can open the store link
                    }
                    dismiss();

                }
            });

        }
        final AdView adView = (AdView) findViewById(R.id.ad_view);
        AdRequest adRequest = new AdRequest.Builder().build();
        // Failure changes nothing, so any promo image stays visible; once a banner loads, it takes
        // the promo image's place.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                previewImage.setVisibility(View.GONE);
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);
    }

    /**
     * Returns this so it can be chained after construction; it must be called before Save or No is
     * tapped, since onClick calls the listener directly.
     */
    public ConfirmAdDialog setListener(ConfirmListener listener) {
        this.listener = listener;
        return this;
    }

    public void setExitMode(boolean exitMode) {
        // Exit mode retitles the dialog, relabels Save as Exit and hides No, leaving Exit and
        // Cancel; save mode only changes the texts.
        if (exitMode) {
            titleView.setText(R.string.exit_warning);
            ((Button) findViewById(R.id.btnSave)).setText(R.string.strExit);
            findViewById(R.id.btnNo).setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.save_warning);
            ((Button) findViewById(R.id.btnSave)).setText(R.string.strSave);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses, while Save and No notify the listener first and then dismiss;
        // clicks from any other view return early and leave the dialog open.
        switch (v.getId()) {
            case R.id.btnCancel:
                break;
            case R.id.btnSave:
                listener.onSave();

                break;
            case R.id.btnNo:
                listener.onNo();
                break;
            default:
                return;
        }
        dismiss();
    }
}
