/*
 * Runs the home screen: camera capture, gallery pick, the album and a store rating button, with
 * any chosen picture's file path handed to EditActivity. Camera and gallery first check runtime
 * permissions, requesting a missing one and returning; grants come back under codes 200 and 222,
 * while activity results use 4 for the gallery, 5 for the camera and 100 for the editor.
 * Promotional ads come from LoadAdsTask when online, which caches the downloaded JSON in
 * AppPreferences, or from that cache when offline; both paths end in showAdBanner. Back shows an
 * interstitial, then an exit confirmation.
 */
package com.telvivo.blur.square.photo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.telvivo.blur.square.photo.d.ConfirmAdDialog;
import com.telvivo.blur.square.photo.d.ConfirmListener;
import com.telvivo.blur.square.photo.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import lib.shared.ads.AdConfig;
import lib.shared.ads.data.AdItem;
import lib.shared.ads.data.AdParser;
import lib.shared.ads.data.JsonLoader;
import lib.shared.ads.net.NetworkUtils;
import lib.common.base.AppPreferences;
import lib.rate.ui.dialog.RateDialog;
import lib.ui.dialog.DialogButton;
import lib.ui.dialog.PopupDialog;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {
    /**
     * Extra key under which openEditor passes the picture's file path string to EditActivity.
     */
    public static String EXTRA_URI = "uri_main";

    private RelativeLayout topLayout;
    protected Context context;
    private MyApplication app;

    /**
     * Built in setupViews with exit mode on; onBackPressed assigns a fresh listener each time it
     * shows it.
     */
    private ConfirmAdDialog exitDialog;

    /**
     * Starts as an empty list so loadAds and doInBackground have something to publish when nothing
     * is cached or downloaded.
     */
    private List<AdItem> adList = new ArrayList<>();
    private AppPreferences adPrefs;
    /**
     * Preference key under which LoadAdsTask stores the raw ad JSON and loadAds reads it back.
     */
    private String adsKey = "data_ShowDialogApp";
    private String tag = MainActivity.class.getSimpleName();

    /**
     * Path of the file the camera is asked to write; set in captureFromCamera before launch and
     * read when code 5 returns.
     */
    private String photoPath;

    /**
     * Turns cached JSON text into ad items; text that is not a JSON object is logged and yields
     * null.
     */
    private List<AdItem> parseAds(String jsonData) {
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            return AdParser.parse(jsonObject);

        } catch (JSONException e) {
            Log.e("MainActivity", "JSONException jsonObjectToObjectAds");
            return null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            if (resultCode == RESULT_CANCELED && requestCode == 5) {

                // A capture file is named before the camera starts, so on a cancelled capture that
                // path is deleted and cleared.
                if (photoPath!=null) {
                    FileUtils.deletePath(photoPath);
                    photoPath=null;
                }
            }
        } else {
            // Code 4 is the gallery pick, whose content Uri is resolved to a file path; code 5 is
            // the camera, whose file goes to scanFile before the editor opens. The editor's code
            // 100 falls to default and does nothing here.
            switch (requestCode) {
                case 4:
                    openEditor(PhotoUtils.getRealPathFromUri(this, data.getData()));
                    break;
                case 5:
                    scanFile(photoPath);
                    openEditor(photoPath);
                    break;
                default:
                    break;
            }

        }
        // The superclass is called on every path, after this activity's own handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void openEditor(String path) {
        Intent intent = new Intent(this, EditActivity.class);
        intent.putExtra(EXTRA_URI, path);
        // Code 100; the editor's result returns to onActivityResult, where no case acts on it.
        startActivityForResult(intent, 100);
    }

    private void loadAds() {
        // When nothing has been cached, adList keeps its current value, an empty list on first
        // launch, and that is what gets published.
        String data = adPrefs.getString(adsKey, "");
        if (data.length() != 0) {
            adList = parseAds(data);
            app.setItems(adList);
        }
        app.setItems(adList);
        showAdBanner();
    }

    /**
     * Chooses the first enabled item, in list order, whose package differs from this app's own;
     * the application's list is read, not the field.
     */
    private void showAdBanner() {
        List<AdItem> listAd = ((MyApplication) getApplicationContext()).getItems();
        AdItem promoted = null;
        // pick the first enabled ad that promotes another app
        if (listAd.size() > 0) {
            Iterator<AdItem> iterator = listAd.iterator();
            while (iterator.hasNext()) {
                AdItem item = iterator.next();

                // Items promoting this same app are skipped even when enabled.
                if (!item.getPackageName().equals(getPackageName())) {
                    if (item.isEnabled()) {
                        promoted = item;
                        break;
                    }
                }
            }
        }

        ImageView imageView = (ImageView) this.findViewById(R.id.viewpagerImage);

        if (promoted != null) {
            // The image address is the configured base plus the item's image name;
            // DiskCacheStrategy.ALL keeps both the original and transformed images on disk.
            String linkImage = AdConfig.imageBaseUrl + promoted.getImage();
            final String packageName = promoted.getPackageName();
            Glide.with(this).load(linkImage).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the store page for the promoted package; any exception, such as no
                        // app handling the intent, is swallowed so the tap does nothing.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                }
            });
        }
        else {
            // With no suitable item the whole included ad block is hidden.
            this.findViewById(R.id.includeMainAds).setVisibility(View.GONE);
        }
    }

    /**
     * Downloads ad data off the main thread. The activity is held through a WeakReference so the
     * task alone does not keep it in memory; the task still reads and writes the outer adList and
     * adPrefs.
     */
    private class LoadAdsTask extends AsyncTask<String, Void, List<AdItem>> {
        private final WeakReference<Activity> activityRef;
        Throwable error;

        public LoadAdsTask(Activity activity) {
            this.activityRef = new WeakReference<Activity>(activity);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AdItem> doInBackground(String... params) {
            try {
                JSONObject jsonObject = fetchJson(params[0]);
                if (jsonObject != null) {
                    // cache the downloaded ads for offline use
                    adPrefs.putString(adsKey, jsonObject.toString());
                    adList = AdParser.parse(jsonObject);
                } else {
                    Log.e(tag, "doInBackground :jsonObject = null");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return adList;
        }

        /**
         * Any exception while loading is logged and becomes a null result.
         */
        public JSONObject fetchJson(String sourceUrl) {
            JSONObject jsonObject = null;
            try {
                jsonObject = JsonLoader.load(sourceUrl);
            } catch (Exception e) {
                Log.e(tag, e.getMessage() + "");
            }
            return jsonObject;
        }

        @Override
        protected void onPostExecute(List<AdItem> result) {
            super.onPostExecute(result);
            if (!activityRef.get().isFinishing()) {
                if (this.error instanceof IOException) {
                    Log.e(tag, "L\u1ed7i Timeout");

                } else if (this.error != null) {
                    Log.e(tag, "L\u1ed7i Null erroe");
                } else {
                    adList = result;

                    if (adList != null) {
                        if (adList.size() != 0) {
                            app.setItems(adList);
                            showAdBanner();
                            return;
                        }

                        Log.e(tag, "L\u1ed7i kh\u00f4ng c\u00f3 ads");
                    } else {
                        Log.e(tag, "L\u1ed7i result = null");
                    }
                }
                loadAds();
            }
        }

    }

    /**
     * From Build.VERSION_CODES.M on, missing write permission only triggers a request with code
     * 222 and returns; the grant handler calls this method again to create the folder.
     */
    private void ensureStorageDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            }
        }

        // mkdirs also creates missing parent folders; its return value is not checked.
        File folder = new File(Environment.getExternalStorageDirectory() + PhotoUtils.SAVE_FOLDER_PATH);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
    }

    private void setupViews() {
        LinearLayout rlBottomMain = (LinearLayout) findViewById(R.id.rlBottomMain);
        // The bottom area is half the screen height.
        rlBottomMain.getLayoutParams().height = PhotoUtils.screenHeight / 2;

        LinearLayout btnCam = (LinearLayout) findViewById(R.id.btnCam);
        btnCam.setOnClickListener(this);
        LinearLayout btnGallery = (LinearLayout) findViewById(R.id.btnGallery);
        btnGallery.setOnClickListener(this);
        LinearLayout btnMyAlbum = (LinearLayout) findViewById(R.id.btnMyAlbum);
        btnMyAlbum.setOnClickListener(this);
        LinearLayout btnRate = (LinearLayout) findViewById(R.id.btnRate);
        btnRate.setOnClickListener(this);

        exitDialog = new ConfirmAdDialog(this);
        exitDialog.setExitMode(true);

        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.llPhoto);

        topLayout = (RelativeLayout) findViewById(R.id.llTop);
        // The top area keeps a 500:1024 height-to-width ratio: a 1080 px wide screen gives 1080 *
        // 500 / 1024 = 527 px after integer truncation.
        topLayout.getLayoutParams().height = PhotoUtils.screenWidth * 500 / 1024;

        // The root spans the top area plus 60 dp, converted to pixels.
        rlRoot.getLayoutParams().height = topLayout.getLayoutParams().height + dpToPx(60);

        loadBannerWithListener(R.id.admobBanner, AdSize.BANNER, new AdListener() {});

        loadInterstitial();
    }

    /**
     * When Android says a rationale should be shown, a dialog explains first and only its OK
     * button sends the request; otherwise the request goes out at once. Both paths use code 200.
     */
    private void requestCameraPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            RateDialog.Builder builder = new RateDialog.Builder(this);
            builder.setTitle(R.string.camera);
            builder.setContent(R.string.request_permission_camera);
            builder.setColor(R.color.colorAccent);
            builder.setCancelable(true);
            builder.setCanceledOnTouchOutside(true);
            builder.setIcon(R.drawable.ic_camera_white_48dp);
            builder.setPositiveText(R.string.ok);
            builder.setNegativeText(R.string.cancel);

            builder.onPositive(new PopupDialog.ButtonCallback() {
                @Override
                public void onClick(PopupDialog dialog, DialogButton which) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.CAMERA }, 200);
                }
            });
            builder.onNegative(new PopupDialog.ButtonCallback() {
                @Override
                public void onClick(PopupDialog dialog, DialogButton which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.CAMERA }, 200);
        }
    }

    /**
     * Same flow as the camera request, for write storage with code 222.
     */
    private void requestStoragePermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            RateDialog.Builder builder = new RateDialog.Builder(this);
            builder.setTitle(R.string.storage);
            builder.setContent(R.string.request_permission_storage);
            builder.setColor(R.color.colorAccent);
            builder.setCancelable(true);
            builder.setCanceledOnTouchOutside(true);
            builder.setIcon(R.drawable.ic_image_multiple_white_48dp);
            builder.setPositiveText(R.string.ok);
            builder.setNegativeText(R.string.cancel);

            builder.onPositive(new PopupDialog.ButtonCallback() {
                @Override
                public void onClick(PopupDialog dialog, DialogButton which) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                            222);
                }
            });
            builder.onNegative(new PopupDialog.ButtonCallback() {
                @Override
                public void onClick(PopupDialog dialog, DialogButton which) {
                    dialog.dismiss();
                }
            });

            builder.show();
        } else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    222);
        }
    }

    private void pickFromGallery() {

        // Gallery picking also requires write storage here; after granting, the user has to tap
        // the button again because the grant handler only prepares the folder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            }
        }

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 4);
    }

    private void captureFromCamera() {
        // Storage is checked before camera, so at most one permission is requested per tap. A
        // camera grant re-enters this method through code 200, but a storage grant does not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
                return;
            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
                return;
            }
        }

        // Folder path, app prefix, the current time in milliseconds and .png, so each capture gets
        // its own file name.
        photoPath = Environment.getExternalStorageDirectory() + PhotoUtils.SAVE_FOLDER_PATH + "/" +
                PhotoUtils.APP_FOLDER_NAME + System.currentTimeMillis() + ".png";
        File fileCapture = new File(photoPath);
        Uri imageUri;
        // From Build.VERSION_CODES.N on, file Uris cannot be shared with other apps, so a
        // FileProvider content Uri is used; its authority must match the provider the app
        // declares.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(this,
                    "com.telvivo.blur.square.photo.provider", fileCapture);
        } else {
            imageUri = Uri.fromFile(fileCapture);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera app write the full-size image to this Uri instead of
        // returning a small bitmap.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 5);
    }

    @Override
    public void onBackPressed() {

        // The exit dialog appears only after the interstitial reports closed; both of its choices
        // finish the activity, and dismissing it otherwise keeps the screen open.
        showInterstitial(new AdCloseListener() {
            @Override
            public void onClosed() {
                ConfirmListener listener = new ConfirmListener() {
                    @Override
                    public void onNo() {
                        finish();
                    }

                    @Override
                    public void onSave() {
                        finish();
                    }
                };

                exitDialog.setListener(listener);
                exitDialog.show();
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCam:
                captureFromCamera();
                break;

            case R.id.btnGallery:
                pickFromGallery();
                break;

            case R.id.btnMyAlbum:
                Intent intent = new Intent(this, MyAlbumActivity.class);
                startActivity(intent);
                break;

            case R.id.btnRate:
                openMarket(getPackageName());
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Screen sizes must be known before setupViews sizes the layouts.
        PhotoUtils.initScreenSize(this);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bg_main));
        }
        this.context = this;
        this.app = (MyApplication) getApplicationContext();

        setupViews();

        ensureStorageDir();

        // adPrefs must exist before either branch: the task writes the cache and loadAds reads it.
        adPrefs = new AppPreferences(this);
        // Online starts the download; offline goes straight to the cached data.
        if (NetworkUtils.isConnected(this)) {
            new LoadAdsTask(this).execute(AdConfig.dataUrl);
        } else {
            loadAds();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 200) {
            // Each code requests exactly one permission, so a single granted entry is required; an
            // interrupted request delivers empty arrays and is treated as denied.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                captureFromCamera();
            } else {
                MessageDialog
                        .newInstance(getString(R.string.request_permission_camera))
                        .show(getFragmentManager(), "dialog");
            }
        } else if (requestCode == 222) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A storage grant only creates the folder; the original camera or gallery tap is
                // not repeated.
                ensureStorageDir();
            } else {
                MessageDialog
                        .newInstance(getString(R.string.request_permission_storage))
                        .show(getFragmentManager(), "dialog");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * The message lives in the fragment arguments, so it survives when the system recreates the
     * fragment through its no-argument constructor.
     */
    public static class MessageDialog extends DialogFragment {
        public static MessageDialog newInstance(String message) {
            MessageDialog dialog = new MessageDialog();
            Bundle args = new Bundle();
            args.putString("message", message);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Activity activity = getActivity();
            return new AlertDialog.Builder(activity)
                    .setMessage(getArguments().getString("message"))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dismiss();
                        }
                    })
                    .create();
        }
    }
}
