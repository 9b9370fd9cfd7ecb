/*
 * Runs MainActivity under Robolectric against a local HTTP server that serves the promo feed and
 * images from the stubs/promo folder. It checks each home-screen path: the start-up storage
 * request, rationale dialogs, the promo banner and its cached fallback, gallery and camera
 * hand-offs to the editor, Rate, and the exit dialog. The server runs for the whole class. Before
 * each test Glide is torn down and the AdConfig URLs are aimed at the server; afterwards they go
 * back to the values captured when the instance was built. Permission prompts, the gallery and the
 * camera are played by hand through answer, writePng and takePhoto, each reading the next pending
 * started-for-result intent, so calls must follow the order in which the activity issues requests.
 */
package com.telvivo.blur.square.photo;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sun.net.httpserver.HttpServer;

import lib.shared.ads.AdConfig;
import lib.ui.dialog.PopupDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Home screen: storage permission, promo banner, gallery, camera, Rate and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Static and shared by every test, from startServer to stopServer.
     */
    private static HttpServer server;
    /**
     * Captured by the field initialiser when JUnit builds the instance, which happens before
     * pointAtServer overwrites AdConfig, so restore puts back the original URLs.
     */
    private final String dataUrl = AdConfig.dataUrl, imageBaseUrl = AdConfig.imageBaseUrl;
    private final Application app = RuntimeEnvironment.getApplication();

    /** Serves stubs/promo on a free localhost port. */
    static HttpServer servePromo() throws IOException {
        // Port 0 lets the system choose a free port, and backlog 0 takes the default.
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        s.createContext("/", ex -> {
            File f = new File("stubs/promo" + ex.getRequestURI().getPath());
            // The request path is resolved under stubs/promo, so /images/sample.png reads
            // stubs/promo/images/sample.png.
            byte[] body = f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
            // A missing file gives 404. A length of -1 tells HttpExchange there is no body, which
            // covers both a missing and an empty file, while a positive length is sent as-is.
            ex.sendResponseHeaders(f.isFile() ? 200 : 404, body.length > 0 ? body.length : -1);
            ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        return s;
    }

    /** Points the app at the promo server; restored in restore(). */
    static void pointAt(HttpServer s) {
        // Reads the port actually bound, since it was chosen at start.
        String base = "http://localhost:" + s.getAddress().getPort();
        AdConfig.dataUrl = base + "/feed.json";
        AdConfig.imageBaseUrl = base + "/images/";
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = servePromo();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** Glide is a process-wide singleton; each test is a fresh app with fresh cache folders. */
    static void resetGlide() throws ReflectiveOperationException {
        // tearDown is not public, so it is opened through reflection and invoked with a null
        // receiver as a static method.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    @Before
    public void pointAtServer() throws ReflectiveOperationException {
        resetGlide();
        pointAt(server);
    }

    @After
    public void restore() {
        AdConfig.dataUrl = dataUrl;
        AdConfig.imageBaseUrl = imageBaseUrl;
    }

    static MainActivity start() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Uses the package's launch intent so MainActivity starts as the launcher would start it;
        // setup runs create, start and resume.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Idles the main looper until done holds, for at most about 10 s. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 20 ms of looper time, about 10 s in all. The real 10 ms sleep lets
        // background loading threads progress between idles.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        // Fails the test if the condition never held within the rounds.
        assertTrue(done.getAsBoolean());
    }

    /** Glide showed sample.png (0x4CAF50, decoded as RGB 565) in view: not self.png (blue) nor retired.png (grey). */
    static void assertSampleShown(ImageView view) {
        int c = colourOf(view);
        // RGB 565 keeps 5 or 6 bits per channel, losing at most 7 per channel, so a difference
        // below 8 from 0x4C, 0xAF and 0x50 still counts as a match; the failure message is the
        // colour in hex.
        assertTrue(Integer.toHexString(c), Math.abs(Color.red(c) - 0x4C) < 8 && Math.abs(Color.green(c) - 0xAF) < 8 && Math.abs(Color.blue(c) - 0x50) < 8);
    }

    /** The colour in the middle of the image Glide put into the view. */
    static int colourOf(ImageView view) {
        Drawable d = view.getDrawable();
        // Glide may wrap the image in a crossfade; layer 1 is the image being faded in.
        if (d instanceof TransitionDrawable) d = ((TransitionDrawable) d).getDrawable(1);
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 8, 8);
        // Draws the drawable scaled into an 8x8 bitmap and reads the centre pixel at (4, 4).
        d.draw(new Canvas(b));
        return b.getPixel(4, 4);
    }

    /** The visible view under root that shows text, or null. */
    static View find(View root, String text) {
        // A hidden view prunes its whole subtree, so text on an invisible button never matches.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        // Depth-first in child order, returning the first match.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    static void tap(Dialog d, String text) {
        // Throws NullPointerException if no visible view in the dialog shows that text.
        find(d.getWindow().getDecorView(), text).performClick();
    }

    private File saveFolder() {
        // The folder path is joined by plain string concatenation, not new File(parent, child).
        return new File(Environment.getExternalStorageDirectory() + PhotoUtils.SAVE_FOLDER_PATH);
    }

    /** Plays the system's permission prompt: the pending request must be code for perm; answers it. */
    private void answer(Activity a, int code, String perm, boolean grant) {
        // Robolectric records requestPermissions as a started-for-result intent carrying the
        // requested names, so the prompt is read and answered like any other result.
        IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(code, request.requestCode);
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        assertArrayEquals(new String[]{perm}, request.intent.getStringArrayExtra(names));
        // Granted on the application before the result arrives, so a permission check made while
        // handling the result already sees it.
        if (grant) shadowOf(app).grantPermissions(perm);
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(names, new String[]{perm})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{grant ? PERMISSION_GRANTED : PERMISSION_DENIED}));
        // Runs work the activity posted while handling the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void offline() {
        // A null active network makes the device look offline.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Test
    public void startAsksForStorageDenialExplainsGrantCreatesFolder() {
        MainActivity a = start();
        // A denial at start shows the storage explanation and creates no folder.
        answer(a, 222, WRITE_EXTERNAL_STORAGE, false);
        assertEquals(a.getString(R.string.request_permission_storage), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(saveFolder().exists());

        // A fresh activity asks again; granting this time creates the save folder.
        answer(start(), 222, WRITE_EXTERNAL_STORAGE, true);
        assertTrue(saveFolder().isDirectory());
    }

    @Test
    public void rationaleDialogsOkRequestsCancelDismisses() {
        // With rationale set for both permissions, the app shows its PopupDialog first and sends
        // no request until OK is tapped, as the null check below confirms.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE_EXTERNAL_STORAGE, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        MainActivity a = start();
        Dialog storage = ShadowDialog.getLatestDialog();
        assertTrue(storage instanceof PopupDialog && storage.isShowing());
        assertNotNull(find(storage.getWindow().getDecorView(), a.getString(R.string.request_permission_storage)));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        tap(storage, "OK");
        answer(a, 222, WRITE_EXTERNAL_STORAGE, true);
        assertTrue(saveFolder().isDirectory());

        a.findViewById(R.id.btnCam).performClick();
        Dialog camera = ShadowDialog.getLatestDialog();
        assertNotNull(find(camera.getWindow().getDecorView(), a.getString(R.string.request_permission_camera)));
        tap(camera, "Cancel");
        assertFalse(camera.isShowing());
        // Cancel dismisses the dialog without requesting the camera permission.
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        a.findViewById(R.id.btnCam).performClick();
        tap(ShadowDialog.getLatestDialog(), "OK");
        answer(a, 200, CAMERA, true);
        // Once the camera permission is granted, the capture is started with request code 5.
        assertEquals(5, shadowOf(a).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void promoBannerShowsFirstEnabledOtherAppAndTapOpensItsStorePage() throws Exception {
        MainActivity a = start();
        ImageView banner = a.findViewById(R.id.viewpagerImage);
        // The banner is filled asynchronously from the served feed.
        waitFor(() -> banner.getDrawable() != null);
        assertSampleShown(banner);
        assertEquals(View.VISIBLE, a.findViewById(R.id.includeMainAds).getVisibility());
        banner.performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.promo.sample", store.getDataString());
    }

    @Test
    public void cachedFeedIsUsedOfflineAndWhenTheFetchFails() throws Exception {
        // This first start fetches feed.json successfully, which stores the feed for later starts.
        ImageView served = start().findViewById(R.id.viewpagerImage);
        waitFor(() -> served.getDrawable() != null);

        // Pointing at a file the server lacks gives a 404, and the banner must still show
        // sample.png from the stored feed.
        AdConfig.dataUrl = AdConfig.dataUrl.replace("feed.json", "missing.json");
        ImageView failed = start().findViewById(R.id.viewpagerImage);
        waitFor(() -> failed.getDrawable() != null);
        assertSampleShown(failed);

        offline();
        ImageView cached = start().findViewById(R.id.viewpagerImage);
        waitFor(() -> cached.getDrawable() != null);
        assertSampleShown(cached);
    }

    @Test
    public void bannerHiddenWithNoFeedOrOnlyThisAppsOwn() {
        offline();
        // Offline with nothing stored, the banner area is hidden.
        assertEquals(View.GONE, start().findViewById(R.id.includeMainAds).getVisibility());

        // Stores a feed in the default preferences whose only entry is this app's own package; the
        // banner stays hidden, so that entry is skipped.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("data_ShowDialogApp",
                "{\"apps\":[{\"packageName\":\"" + app.getPackageName() + "\",\"enabled\":true,\"image\":\"self.png\"}]}").commit();
        assertEquals(View.GONE, start().findViewById(R.id.includeMainAds).getVisibility());
    }

    @Test
    public void galleryPickOpensTheEditorOnThePickedFile() throws IOException {
        MainActivity a = start();
        // Storage is denied at start, so the first gallery tap asks again with code 222, and
        // granting it does not by itself open the picker.
        answer(a, 222, WRITE_EXTERNAL_STORAGE, false);
        a.findViewById(R.id.btnGallery).performClick();
        answer(a, 222, WRITE_EXTERNAL_STORAGE, true);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        a.findViewById(R.id.btnGallery).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(4, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals("image/*", pick.intent.getType());

        ContentValues row = new ContentValues(); // plays the gallery: a picture in the media store
        row.put(MediaStore.Images.Media.DISPLAY_NAME, "picked.png");
        // Inserting into the shadow content resolver yields a URI that writePng can write through.
        Uri picked = a.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        writePng(picked, Color.BLUE);
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, edit.requestCode);
        assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The extra holds a filesystem path, and decoding it shows the blue picture written
        // through the picked URI.
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(edit.intent.getStringExtra(MainActivity.EXTRA_URI)).getPixel(5, 5));
    }

    @Test
    public void cameraAsksStorageThenCameraAndOpensTheCaptureOrDeletesItOnCancel() throws Exception {
        MainActivity a = start();
        answer(a, 222, WRITE_EXTERNAL_STORAGE, false);
        a.findViewById(R.id.btnCam).performClick();
        answer(a, 222, WRITE_EXTERNAL_STORAGE, true);
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        a.findViewById(R.id.btnCam).performClick();
        // A camera denial shows its explanation and starts nothing.
        answer(a, 200, CAMERA, false);
        assertEquals(a.getString(R.string.request_permission_camera), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        a.findViewById(R.id.btnCam).performClick();
        answer(a, 200, CAMERA, true);
        IntentForResult capture = shadowOf(a).getNextStartedActivityForResult();
        File photo = takePhoto(capture);
        // The capture answers with no data intent; the app already knows where the photo went.
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_OK, null);
        IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(100, edit.requestCode);
        assertEquals(EditActivity.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals(photo.getPath(), edit.intent.getStringExtra(MainActivity.EXTRA_URI));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.getPath()));
        // Backing out of the editor keeps the captured photo.
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_CANCELED, null); // back out of the editor
        assertTrue(photo.exists());

        // Advances the clock a second before the next capture, which must produce a different file
        // from the first, as asserted below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        a.findViewById(R.id.btnCam).performClick();
        capture = shadowOf(a).getNextStartedActivityForResult();
        File cancelled = takePhoto(capture);
        assertNotEquals(photo, cancelled);
        shadowOf(a).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // A cancelled capture deletes its own file, leaves the earlier photo, and opens no editor.
        assertFalse(cancelled.exists());
        assertTrue(photo.exists());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /** Plays the camera app: writes a photo through the content URI it was handed. */
    private File takePhoto(IntentForResult capture) throws IOException {
        assertEquals(5, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The output is a content URI from this app's provider authority, not a raw file path.
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", out.getScheme());
        assertEquals("com.telvivo.blur.square.photo.provider", out.getAuthority());
        // Names present before the write; List.of throws if the folder is missing and list()
        // returns null.
        List<String> before = List.of(saveFolder().list());
        writePng(out, Color.RED);
        File[] made = saveFolder().listFiles(f -> !before.contains(f.getName()));
        // Exactly one new file must appear in the save folder, and it is returned as the photo.
        assertEquals(1, made.length); // the photo landed in the save folder
        return made[0];
    }

    private void writePng(Uri uri, int colour) throws IOException {
        // A 20x20 PNG of one colour at full quality, written through the content resolver.
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (OutputStream o = app.getContentResolver().openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }

    @Test
    public void rateOpensThisAppsStorePage() {
        MainActivity a = start();
        a.findViewById(R.id.btnRate).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.telvivo.blur.square.photo", store.getDataString());
    }

    @Test
    public void backShowsExitDialogCancelStaysExitFinishes() {
        MainActivity a = start();
        a.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertEquals(View.GONE, exit.findViewById(R.id.btnNo).getVisibility());
        assertNotNull(find(exit.getWindow().getDecorView(), "Do you want to exit?"));
        tap(exit, "Cancel");
        assertFalse(exit.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        // The same dialog object shows again, so the activity reuses one exit dialog.
        assertTrue(exit.isShowing());
        tap(exit, "Exit");
        assertTrue(a.isFinishing());
    }
}
