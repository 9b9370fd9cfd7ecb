/*
 * Robolectric tests of the album grid and the preview screen. Each test saves small one-colour
 * PNGs into the save folder with chosen modification times. It then walks from one activity to the
 * next by building each activity from the intent the one before it sent. It waits for thumbnails
 * and images to load, then checks their colours, order, spacing, share intents and the rate
 * prompt. One HttpServer serves every test in the class; setUp points AdConfig at it, and restore
 * puts back the URLs each test instance captured when it was constructed.
 */
package com.telvivo.blur.square.photo;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.telvivo.blur.square.photo.HomeScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import lib.shared.ads.AdConfig;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** My album (the saved images' grid) and Preview (the saved image, shares, rate prompt, sponsor). */
@RunWith(RobolectricTestRunner.class)
public class AlbumPreviewTest {
    /**
     * DAY is a long because of the 1000L factor, so 30 * DAY (2,592,000,000) stays exact and does
     * not overflow int.
     */
    private static final long T = 1_700_000_000_000L, DAY = 24 * 3600 * 1000L;
    private static HttpServer server;
    private final String dataUrl = AdConfig.dataUrl, imageBaseUrl = AdConfig.imageBaseUrl;
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws IOException {
        server = servePromo();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /**
     * Runs before each test, so every activity built in a test already sees the shared server and
     * the granted WRITE_EXTERNAL_STORAGE permission.
     */
    @Before
    public void setUp() throws ReflectiveOperationException {
        resetGlide();
        pointAt(server);
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void restore() {
        // Puts back the static AdConfig URLs, so a later test class does not inherit the server
        // address.
        AdConfig.dataUrl = dataUrl;
        AdConfig.imageBaseUrl = imageBaseUrl;
    }

    /** A saved picture of one colour in the save folder, last modified at time. */
    private File save(String name, int colour, long time) throws IOException {
        // The folder path is appended as a string to the storage root rather than joined as a
        // child path; mkdirs' result is ignored, so an existing folder is fine.
        File dir = new File(Environment.getExternalStorageDirectory() + PhotoUtils.SAVE_FOLDER_PATH);
        dir.mkdirs();
        File f = new File(dir, name);
        // A 40x40 ARGB_8888 bitmap filled with one colour, so any decoded pixel of it equals that
        // colour.
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The album orders pictures by this time, so each test sets it explicitly instead of
        // relying on write order.
        f.setLastModified(time);
        return f;
    }

    /** Builds the activity that from started last, from the intent it sent. */
    private static <T extends Activity> T follow(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one started activity; the class check fails fast before the wrong activity is built.
        Intent sent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), sent.getComponent().getClassName());
        // setup() drives the activity through create, start and resume with the same intent the
        // app sent, extras included.
        return Robolectric.buildActivity(cls, sent).setup().get();
    }

    /** The album's grid once it holds count loaded thumbnails. */
    private static RecyclerView grid(Activity album, int count) throws InterruptedException {
        RecyclerView grid = album.findViewById(R.id.recycler_view);
        // Each attached child is cast to ImageView and must have a drawable, and the child count
        // must equal count; a grid still loading or holding a different number of pictures keeps
        // waiting.
        waitFor(() -> {
            for (int i = 0; i < grid.getChildCount(); i++) {
                if (((ImageView) grid.getChildAt(i)).getDrawable() == null) return false;
            }
            return grid.getChildCount() == count;
        });
        return grid;
    }

    @Test
    public void myAlbumShowsSavedImagesNewestFirstAndTapOpensPreview() throws Exception {
        File older = save("BlurSquare_a.png", Color.RED, T - DAY);
        File newer = save("BlurSquare_b.png", Color.BLUE, T);
        MainActivity main = start();
        main.findViewById(R.id.btnMyAlbum).performClick();
        MyAlbumActivity album = follow(main, MyAlbumActivity.class);
        RecyclerView grid = grid(album, 2);
        // BLUE was saved at T and RED a day earlier, so newest-first puts BLUE in the first cell.
        assertEquals(Color.BLUE, colourOf((ImageView) grid.getChildAt(0)));
        assertEquals(Color.RED, colourOf((ImageView) grid.getChildAt(1)));

        grid.getChildAt(1).performClick();
        // This click's intent is read directly and so consumed, which leaves only the next click's
        // intent for follow to find.
        assertEquals(older.getPath(), shadowOf(album).getNextStartedActivity().getStringExtra(PhotoUtils.FILEPATH_EXTRA_KEY));
        grid.getChildAt(0).performClick();
        assertEquals(newer.getPath(), follow(album, PreviewActivity.class).getIntent().getStringExtra(PhotoUtils.FILEPATH_EXTRA_KEY));
    }

    @Test
    public void albumGridSortsAcrossMonthsSpacesTwoColumnsAndHidesWhenEmpty() throws Exception {
        // Built before this test saves any picture.
        MyAlbumActivity empty = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.recycler_view).getVisibility() == View.GONE);

        save("BlurSquare_1.png", Color.GREEN, T);
        save("BlurSquare_2.png", Color.RED, T - 30 * DAY); // 2^31 ms < 30 days < 2^32 ms
        // Times run +30 days (BLUE), T (GREEN), -30 days (RED); the gaps exceed 2^31 ms, so
        // descending order holds only if times are compared without narrowing to int.
        save("BlurSquare_3.png", Color.BLUE, T + 30 * DAY);
        MyAlbumActivity album = Robolectric.buildActivity(MyAlbumActivity.class).setup().get();
        RecyclerView grid = grid(album, 3);
        View c0 = grid.getChildAt(0), c1 = grid.getChildAt(1), c2 = grid.getChildAt(2);
        assertEquals(Color.BLUE, colourOf((ImageView) c0));
        assertEquals(Color.GREEN, colourOf((ImageView) c1));
        assertEquals(Color.RED, colourOf((ImageView) c2));

        // The gap is 5 dp rounded to pixels, e.g. 5 px at density 1; the asserts check the left
        // and top margins, the gap between the two columns, the right margin, the second row's
        // left edge and the row gap, and that cells are square.
        int s = Math.round(5 * album.getResources().getDisplayMetrics().density); // 5 dp
        assertEquals(s, c0.getLeft());
        assertEquals(s, c0.getTop());
        assertEquals(s, c1.getLeft() - c0.getRight());
        assertEquals(s, grid.getWidth() - c1.getRight());
        assertEquals(c0.getTop(), c1.getTop());
        assertEquals(s, c2.getLeft());
        assertEquals(s, c2.getTop() - c0.getBottom());
        assertEquals(c0.getWidth(), c0.getHeight());
    }

    @Test
    public void previewShowsTheImageSharesItAndBackFinishes() throws Exception {
        File saved = save("BlurSquare_1.png", Color.BLUE, T);
        MainActivity main = start();
        ImageView banner = main.findViewById(R.id.viewpagerImage);
        // The banner on the main screen is given time to load before the test leaves for the
        // album.
        waitFor(() -> banner.getDrawable() != null);
        main.findViewById(R.id.btnMyAlbum).performClick();
        MyAlbumActivity album = follow(main, MyAlbumActivity.class);
        grid(album, 1).getChildAt(0).performClick();
        PreviewActivity p = follow(album, PreviewActivity.class);

        ImageView image = p.findViewById(R.id.imageShare), sponsor = p.findViewById(R.id.viewpagerImage);
        // Both the saved picture and the sponsor image load asynchronously, so the test waits for
        // both before reading pixels.
        waitFor(() -> image.getDrawable() != null && sponsor.getDrawable() != null);
        assertEquals(Color.BLUE, colourOf(image));
        assertEquals("Saved in: /BlurSquarePhoto/", ((TextView) p.findViewById(R.id.tvFilpathSave)).getText().toString());
        assertSampleShown(sponsor);
        sponsor.performClick();
        // Tapping the sponsor starts a market: link for the sample package that the sponsor image
        // is checked against.
        assertEquals("market://details?id=com.example.promo.sample", shadowOf(p).getNextStartedActivity().getDataString());

        assertShares(p, R.id.llShareFace, "com.facebook.katana");
        assertShares(p, R.id.llShareInsta, "com.instagram.android");
        // The More button passes null, meaning the send intent names no target package and any app
        // may take it.
        assertShares(p, R.id.llShareMore, null);
        p.findViewById(R.id.btnBackMain).performClick();
        assertTrue(p.isFinishing());
    }

    /** The button sends the saved picture (blue) through a chooser, to pkg or to any app. */
    private void assertShares(Activity p, int button, String pkg) throws IOException {
        // Each share tap starts a chooser whose EXTRA_INTENT carries the actual ACTION_SEND with
        // the image type and stream.
        p.findViewById(button).performClick();
        Intent chooser = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(pkg, send.getPackage());
        assertEquals("image/png", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Reads the shared content: URI back through the app's content resolver; pixel (1, 1) must
        // be the saved BLUE.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals(Color.BLUE, BitmapFactory.decodeStream(in).getPixel(1, 1));
        }
    }

    @Test
    public void ratePromptYesOpensStoreNoStopsLaterAsksAgainAndNoFeedHidesSponsor() throws Exception {
        // Opens Preview directly with the saved file path instead of going through the album.
        Intent open = new Intent(app, PreviewActivity.class)
                .putExtra(PhotoUtils.FILEPATH_EXTRA_KEY, save("BlurSquare_1.png", Color.BLUE, T).getPath());
        PreviewActivity p = answerRate(open, "Later");
        // Right after setup in this test, the sponsor block includeMainAds is gone.
        assertEquals(View.GONE, p.findViewById(R.id.includeMainAds).getVisibility());
        assertNull(shadowOf(p).getNextStartedActivity());
        // answerRate asserts the prompt is showing again, which is how this line checks that Later
        // asks again next time.
        p = answerRate(open, "Yes");
        assertEquals("market://details?id=com.telvivo.blur.square.photo", shadowOf(p).getNextStartedActivity().getDataString());
        Robolectric.buildActivity(PreviewActivity.class, open).setup();
        // getLatestDialog still returns the earlier, dismissed prompt when no new dialog was made,
        // so this passes only if no prompt is up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Clearing the default shared preferences makes the next Preview ask again, so the No path
        // can be tested from a fresh state.
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
        p = answerRate(open, "No");
        assertNull(shadowOf(p).getNextStartedActivity());
        Robolectric.buildActivity(PreviewActivity.class, open).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens Preview, which asks for a rating, and answers. */
    private PreviewActivity answerRate(Intent open, String answer) {
        // Each call builds a new PreviewActivity from the same intent.
        PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // The prompt is identified by its question text in the dialog's view tree before the
        // answer button is tapped.
        assertNotNull(find(prompt.getWindow().getDecorView(), "Do you like this app?"));
        tap(prompt, answer);
        assertFalse(prompt.isShowing());
        return p;
    }
}
