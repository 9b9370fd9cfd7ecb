/*
 * Shared base for the app's screens, bundling banner and interstitial ads, share intents for image
 * files, a progress dialog, a rate prompt and PNG saving. UI work goes through a main-thread
 * Handler that treats each Message's obj as a UiTask and runs it, so postTask, showProgress,
 * dismissProgress and executeTask can be called from any thread. Subclasses must let onCreate run
 * before using prefs or ads, and must call loadInterstitial before showInterstitial, because the
 * interstitial field is only assigned there.
 */
package com.telvivo.blur.square.photo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import lib.common.base.AppPreferences;
import lib.common.base.AppSettings;
import lib.common.base.task.BackgroundTask;
import lib.common.base.task.TaskCallback;
import lib.common.base.task.UiTask;
import lib.rate.ui.dialog.RateDialog;
import lib.ui.dialog.DialogButton;
import lib.ui.dialog.PopupDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class BaseActivity extends AppCompatActivity {

    /**
     * Created when the activity is constructed, so it binds to the main looper; every message it
     * receives must carry a UiTask in obj or the cast fails.
     */
    @SuppressLint("HandlerLeak")
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ((UiTask) message.obj).run();
        }
    };
    /**
     * Replaced by each AsyncTaskStarter run; onCreate sets an initial idle instance.
     */
    public BackgroundTask asyncTask;
    private ProgressDialog progressDialog;
    private InterstitialAd interstitialAd;
    private AppPreferences prefs;
    private AdView adView;

    /**
     * Rounds up, so fractional pixels never shrink a size: 5 dp at density 2.625 gives 13.125,
     * returned as 14.
     */
    public int dpToPx(float dp) {
        return (int) Math.ceil(dp *
                getResources().getDisplayMetrics().density);
    }

    /**
     * Writes the bitmap as PNG, where the quality value of 100 is ignored by the lossless format.
     * Returns the same path on success, or null when the file cannot be opened or written.
     */
    public String saveBitmap(String path, Bitmap bmp) {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            return path;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a fresh AdView, requests an ad and appends it to the view with the given id, which
     * must resolve to a LinearLayout in the current layout.
     */
    public void loadBanner(int layout, AdSize size) {
        LinearLayout adContainer = (LinearLayout)
                findViewById(layout);
        adView = new AdView(this);
        adView.setAdSize(size);
        adView.setAdUnitId(PhotoUtils.AD_UNIT_ID_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
        });
        adContainer.addView(adView);
    }

    /**
     * Same as loadBanner, but ad events go to the caller's listener and attaching is skipped when
     * the container is missing.
     */
    public void loadBannerWithListener(int layout, AdSize size, AdListener listener) {
        LinearLayout adContainer = (LinearLayout)
                findViewById(layout);
        adView = new AdView(this);
        adView.setAdSize(size);
        adView.setAdUnitId(PhotoUtils.AD_UNIT_ID_BANNER);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(listener);
        if (adContainer != null) adContainer.addView(adView);
    }

    /**
     * Queues the start through the handler rather than running it inline, so the task is created
     * on the main thread.
     */
    public void executeTask(TaskCallback listener) {
        postTask(new AsyncTaskStarter(this, listener));
    }

    /**
     * The what value is 0 and unused; the handler only reads obj.
     */
    public void postTask(UiTask task) {
        Message message = handler.obtainMessage(0, task);
        handler.sendMessage(message);
    }

    /**
     * Replaces the ad's listener so that closing the ad first reloads a fresh interstitial and
     * then notifies the caller. The listener is called at once when nothing is loaded, so callers
     * get onClosed in both branches.
     */
    public void showInterstitial(final AdCloseListener listener) {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
                listener.onClosed();
                super.onAdClosed();
            }


        });

        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            listener.onClosed();
        }
    }

    public void openMarket(String packageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (Exception anfe) {
        }
    }

    /**
     * Opens a chooser to send the file. The MIME type comes from the text after the last dot, so
     * photo.png gives png and then image/png. Any failure, including a path the FileProvider
     * cannot map, is only logged.
     */
    public void shareImage(String urlpath, String content, String subject) {
        try {
            File file = new File(urlpath);
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType(type);
            Uri photoURI;
            // From Android 7.0 (API 24), file URIs cannot be handed to other apps, so a content
            // URI from the app's FileProvider authority is used there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(this, "com.telvivo.blur.square.photo.provider", file);
            } else photoURI = Uri.fromFile(file);
            sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            // The content argument goes into the subject extra and the subject argument into the
            // text extra.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, content);
            sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
            startActivity(Intent.createChooser(sendIntent, "Share using"));
        } catch (Exception exception) {
            Log.e("", "shareImageAndText error = " + exception.toString());
        }
    }

    /**
     * Targets the send intent at the first resolved activity whose package name starts with
     * packageName. If none matches, it opens the store page for that package instead. Unlike
     * shareImage, nothing here is caught, so exceptions reach the caller.
     */
    public void shareToApp(String urlpath, String content, String subject, String packageName) {

        File file = new File(urlpath);
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(extension);
        boolean shareWasCompleted = false;
        Intent newIntent = new Intent(Intent.ACTION_SEND);

        newIntent.setType(type);
        Uri photoURI = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = FileProvider.getUriForFile(this, "com.telvivo.blur.square.photo.provider", file);
        } else photoURI = Uri.fromFile(file);
        Log.e("Kiemtra", "photoURI = " + photoURI);
        newIntent.putExtra(Intent.EXTRA_STREAM, photoURI);

        newIntent.putExtra(Intent.EXTRA_SUBJECT, content);
        newIntent.putExtra(Intent.EXTRA_TEXT, subject);
        // Lists every activity that can handle this send intent; flags of 0 apply no extra
        // filtering.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(newIntent, 0);
        for (ResolveInfo resInfo : resInfoList) {
            if (resInfo.activityInfo.packageName.startsWith(packageName)) {
                ComponentName name = new ComponentName(resInfo.activityInfo.applicationInfo.packageName, resInfo.activityInfo.name);
                newIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                newIntent.setComponent(name);
                shareWasCompleted = true;
                break;
            }
        }


        if (shareWasCompleted)

            startActivity(newIntent);

        else {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            marketIntent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(marketIntent);
        }

    }

    /**
     * Toggles rather than only showing. If a dialog is already up, it is dismissed and nothing new
     * appears, so two calls in a row without dismissProgress leave no dialog.
     */
    public void showProgress(final String loadingContent) {
        postTask(new UiTask() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                } else {
                    progressDialog = new ProgressDialog(BaseActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.setTitle("Processing");
                    progressDialog.setMessage(loadingContent);
                    progressDialog.show();
                }
            }
        });

    }

    /**
     * Restricts the send to packageName through setPackage, so the chooser lists only that app's
     * targets. Content goes into EXTRA_TITLE, and any error shows a short toast.
     */
    public void shareToFacebook(String urlPath, String content, String subject, String packageName) {

        try {
            File file = new File(urlPath);
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String type = mime.getMimeTypeFromExtension(extension);
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType(type);
            Uri photoURI;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                photoURI = FileProvider.getUriForFile(this, "com.telvivo.blur.square.photo.provider", file);
            } else photoURI = Uri.fromFile(file);
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            sendIntent.putExtra(Intent.EXTRA_TITLE, content);
            sendIntent.putExtra(Intent.EXTRA_TEXT, subject);
            sendIntent.setPackage(packageName);
            startActivity(Intent.createChooser(sendIntent, "Share image on facebook"));
        } catch (Exception exception) {
            Toast.makeText(this, "Error while sharing Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks the media scanner to index the file so gallery apps can see it; no MIME type or
     * completion callback is given.
     */
    public void scanFile(String pathFile) {
        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{pathFile}, null, null);
    }

    /**
     * Shows the rate prompt only when AppSettings.checkCounter(1, time) returns 1, and even then
     * only if the user has not already answered it.
     */
    public void showRateIfNeeded(int time) {
        int numberClick = AppSettings.checkCounter(1, time);
        if (numberClick == 1)
            showRateIfNotShown();
    }

    /**
     * Posted like showProgress, so both touch progressDialog on the main thread; does nothing when
     * no dialog is showing.
     */
    public void dismissProgress() {
        postTask(new UiTask() {
            @Override
            public void run() {
                if (progressDialog != null) {

                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Builds a new interstitial on each call and starts loading it. Its own listener reloads after
     * a close, keeping an ad ready for the next showInterstitial.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(BaseActivity.this);
        interstitialAd.setAdUnitId(PhotoUtils.AD_UNIT_ID_INTERSTITIAL);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }


        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * MobileAds is initialised here before any subclass loads banners. Prefs is also created here,
     * so the rate methods need onCreate to have run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(this, PhotoUtils.ADMOB_APP_ID);
        asyncTask = new BackgroundTask();
        prefs = new AppPreferences(this);
    }

    /**
     * The negative and positive buttons set isShowRate, so showRateIfNotShown never prompts again.
     * The neutral button only dismisses, which leaves the prompt eligible.
     */
    public void showRateDialog() {
        RateDialog.Builder rateDialog = new RateDialog.Builder(this);
        rateDialog.setTitle(R.string.love_app);
        rateDialog.setContent(R.string.love_app_content);
        rateDialog.setColor(R.color.colorWhite);
        rateDialog.setCancelable(true);
        rateDialog.setCanceledOnTouchOutside(true);
        rateDialog.setIcon(R.drawable.ic_rate);
        rateDialog.setNegativeText(R.string.rate_dialog_no);
        rateDialog.setNeutralText(R.string.rate_dialog_cancel);
        rateDialog.setPositiveText(R.string.rate_dialog_ok);
        rateDialog.onNegative(new PopupDialog.ButtonCallback() {
            @Override
            public void onClick(PopupDialog dialog, DialogButton which) {
                prefs.putBoolean("isShowRate", true);
                dialog.dismiss();
            }
        });

        rateDialog.onNeutral(new PopupDialog.ButtonCallback() {
            @Override
            public void onClick(PopupDialog dialog, DialogButton which) {
                dialog.dismiss();
            }
        });
        rateDialog.onPositive(new PopupDialog.ButtonCallback() {
            @Override
            public void onClick(PopupDialog dialog, DialogButton which) {
                // Opens this app's own store page before recording the answer.
                openMarket(getPackageName());
                prefs.putBoolean("isShowRate", true);
                dialog.dismiss();
            }
        });
        rateDialog.show();
    }

    public void showRateIfNotShown() {
        if (!prefs.getBoolean("isShowRate", false)) {
            showRateDialog();
        }
    }

    /**
     * Called by showInterstitial once the ad closes, or straight away when none is loaded.
     */
    public interface AdCloseListener {
        void onClosed();
    }
}
