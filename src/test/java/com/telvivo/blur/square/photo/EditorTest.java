/*
 * Robolectric tests of the photo editor, reached the way the app reaches it: MainActivity's
 * Gallery button is tapped, a PNG is handed back as the pick result, and the intent main then
 * starts is used to build EditActivity. The tests tap the bottom menu, style tiles, sliders,
 * colour swatches and stickers through helpers that click or send touch events and then idle the
 * main looper. They check results by reading pixels of the shown picture, the background bitmaps
 * or views drawn into bitmaps. The field a holds the editor built by the latest open().
 */
package com.telvivo.blur.square.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.color.ColorChooserDialog;
import com.telvivo.blur.square.photo.croper.CropperView;
import com.telvivo.blur.square.photo.d.ConfirmAdDialog;
import com.telvivo.blur.square.photo.sticker.view.StickerView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The editor, opened as the app opens it: MainActivity's Gallery pick hands back
 * a file: URI of a 400x300 picture whose quadrants are red, blue / green, yellow.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Opaque ARGB colours of the four quadrants of the picked picture.
     */
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF00FF00, YELLOW = 0xFFFFFF00;
    // two swatches of the colour chooser
    static final int TEAL = 0xFF4CAF50, SKY = 0xFF2196F3;
    /**
     * Child indexes in the bottom menu bar llListMenuBot; 2 and 4 are not used by these tests.
     */
    static final int FULL = 0, BLUR = 1, SPLASH = 3, BCOLOR = 5, GRADIENT = 6, STICKER = 7,
            STATUS = 8, FLIP = 9, ROTATE = 10;

    /**
     * Set by open() and used by every helper that finds views.
     */
    EditActivity a;

    @Test
    public void pictureOverBlurredSquareAndSliderReblurs() throws Exception {
        open(true);
        // The top-left of the shown picture must be the red quadrant, while the background's
        // corner is a blend of colours.
        assertEquals(View.VISIBLE, a.findViewById(R.id.ivBackground).getVisibility());
        assertEquals(RED, shown().getPixel(0, 0));
        ImageView bg = a.findViewById(R.id.ivBackgroundBlur);
        assertEquals(View.VISIBLE, bg.getVisibility());
        assertMixed(bitmap(bg).getPixel(0, 0));
        menu(BLUR);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutBlur).getVisibility());
        // At progress 0 the background bitmap is 75 px wide and pixel (40, 10) is still pure red;
        // at 60 the same pixel becomes a blend.
        slide(R.id.seekbarBlur, 0);
        assertEquals(75, bitmap(bg).getWidth());
        assertEquals(RED, bitmap(bg).getPixel(40, 10));
        slide(R.id.seekbarBlur, 60);
        assertMixed(bitmap(bg).getPixel(40, 10));
    }

    @Test
    public void blurRadiusZeroAndOneKeepTheSquareSharpLargerRadiiReachFurther() throws Exception {
        open(true);
        menu(BLUR);
        ImageView bg = a.findViewById(R.id.ivBackgroundBlur);
        // At radius 0 and 1 the red and blue areas stay split exactly between columns 49 and 50.
        for (int radius : new int[]{0, 1}) {
            slide(R.id.seekbarBlur, radius);
            assertEquals(RED, bitmap(bg).getPixel(49, 10));
            assertEquals(BLUE, bitmap(bg).getPixel(50, 10));
        }
        // At radius 5, column 47 (3 px from the edge at 50) blends while column 40 (10 px away)
        // stays red; radius 30 reaches column 40 too.
        slide(R.id.seekbarBlur, 5);
        assertEquals(RED, bitmap(bg).getPixel(40, 10));
        assertMixed(bitmap(bg).getPixel(47, 10));
        slide(R.id.seekbarBlur, 30);
        assertMixed(bitmap(bg).getPixel(40, 10));
    }

    @Test
    public void unreadablePictureShowsAnErrorAndTheMenusDoNothing() throws Exception {
        // The picked file holds text, not an image, so decoding fails.
        open(false);
        assertEquals("Images error", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.ivBackground).getVisibility());
        // Flip, style tile 5, style tile 0 and a colour pick are all tried, and afterwards the
        // cropper must still show no drawable.
        menu(FLIP);
        ((ViewGroup) a.findViewById(R.id.llListStyle)).getChildAt(5).performClick();
        idle();
        ((ViewGroup) a.findViewById(R.id.llListStyle)).getChildAt(0).performClick();
        // pickColour asserts that a colour chooser is showing, so tile 0 opened one even with no
        // picture.
        pickColour(TEAL);
        assertNull(((CropperView) a.findViewById(R.id.ivBackground)).getmImageView().getDrawable());
    }

    @Test
    public void stylesAndTheStyleColour() throws Exception {
        open(true);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutStlye).getVisibility());
        // Tile 5 frames the picture: 220 px wide, the #C2185B frame at the corner, and the
        // picture's red inside at (15, 15).
        style(5);
        assertEquals(220, shown().getWidth());
        assertEquals(Color.parseColor("#C2185B"), shown().getPixel(0, 0));
        assertEquals(RED, shown().getPixel(15, 15));
        // Tile 0 opens the colour chooser, and the chosen colour replaces the frame colour at the
        // corner.
        style(0);
        pickColour(TEAL);
        assertEquals(TEAL, shown().getPixel(0, 0));
        // Tile 4 gives a 150 px round crop: the corner is transparent, the teal ring is at (75, 8)
        // and red is inside at (60, 30).
        style(4);
        Bitmap circle = shown();
        assertEquals(150, circle.getWidth());
        assertEquals(0, Color.alpha(circle.getPixel(2, 2)));
        assertEquals(TEAL, circle.getPixel(75, 8));
        assertEquals(RED, circle.getPixel(60, 30));
    }

    // style 1 (black shadow), style 2 (blur shadow) and N each start again from the picture, not from the last style
    @Test
    public void eachStyleStartsAgainFromThePicture() throws Exception {
        open(true);
        Bitmap picture = shown();
        style(5);
        // Applied right after the frame of tile 5; width 200 and a transparent corner show it
        // started again from the picture, not the 220 px frame.
        style(2);
        Bitmap shadow = shown();
        assertEquals(200, shadow.getWidth());
        assertEquals(0, Color.alpha(shadow.getPixel(0, 0)));
        // A pixel near the bottom-right that is partly opaque and close to black, with its RGB sum
        // below 60, is the shadow.
        int dark = shadow.getPixel(190, 143);
        assertTrue(Color.alpha(dark) > 0 && Color.red(dark) + Color.green(dark) + Color.blue(dark) < 60);
        style(3);
        assertEquals(200, shown().getWidth());
        assertEquals(0, Color.alpha(shown().getPixel(0, 0)));
        style(1);
        // sameAs compares size, config and every pixel, so tile 1 must give back exactly the
        // original picture.
        assertTrue(shown().sameAs(picture));
    }

    @Test
    public void overlayWithAlpha() throws Exception {
        open(true);
        menu(SPLASH);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutTips).getVisibility());
        SeekBar alpha = a.findViewById(R.id.sliderAlphaOver);
        assertEquals(View.VISIBLE, alpha.getVisibility());
        ViewGroup tiles = a.findViewById(R.id.llListTips);
        // 26 tiles: tile 0 clears the overlay and tile n shows asset overlay/over<n>.png.
        assertEquals(26, tiles.getChildCount());
        View overlay = a.findViewById(R.id.rlTips);
        tiles.getChildAt(3).performClick();
        // Progress 80 on the alpha slider becomes view alpha 0.8.
        alpha.setProgress(80);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertTrue(((BitmapDrawable) overlay.getBackground()).getBitmap().sameAs(asset("overlay/over3.png")));
        assertEquals(0.8f, overlay.getAlpha(), 0.001f);
        tiles.getChildAt(0).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void bColourTintsTheBackgroundAndTheBlurSliderClearsIt() throws Exception {
        open(true);
        menu(BCOLOR);
        pickColour(TEAL);
        View bg = a.findViewById(R.id.ivBackgroundBlur);
        // The pixel at (160, 160) of the drawn background is checked; the blur slider then
        // replaces the tint.
        assertEquals(TEAL, draw(bg).getPixel(160, 160));
        menu(BLUR);
        slide(R.id.seekbarBlur, 40);
        assertNotEquals(TEAL, draw(bg).getPixel(160, 160));
    }

    @Test
    public void gradientPutsABackgroundInPlaceOfTheBlur() throws Exception {
        open(true);
        menu(GRADIENT);
        GridView grid = a.findViewById(R.id.gvBackground);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.gvSticker).getVisibility());
        // Item 1 of the gradient grid maps to asset background/bg2.png.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertTrue(bitmap(a.findViewById(R.id.ivBackgroundBlur)).sameAs(asset("background/bg2.png")));
    }

    @Test
    public void stickerIsAddedAndDeletedByItsHandle() throws Exception {
        open(true);
        menu(STICKER);
        View sticker = addSticker(0);
        Bitmap drawn = draw(sticker);
        // The sticker's centre at (160, 160) is compared with pixel (48, 48) of its asset, and the
        // red delete handle is at (104, 112).
        assertEquals(asset("sticker/sticker1.png").getPixel(48, 48), drawn.getPixel(160, 160));
        assertEquals(Color.RED, drawn.getPixel(104, 112));
        // A drag that starts and ends at the same point acts as a tap on the handle, which removes
        // the sticker from rlMain.
        drag(sticker, 112, 112, 112);
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.rlMain)).getChildCount());
    }

    @Test
    public void oneStickerIsInEditAtATime() throws Exception {
        open(true);
        menu(STICKER);
        View first = addSticker(0);
        View second = addSticker(1);
        // Adding a second sticker takes the first out of edit; a tap on the first moves edit back
        // to it, and switching menus leaves none in edit.
        assertFalse(inEdit(first));
        assertTrue(inEdit(second));
        drag(first, 160, 160, 160);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));
        menu(BLUR);
        assertFalse(inEdit(first));
    }

    @Test
    public void statusTextBecomesASticker() throws Exception {
        open(true);
        menu(STATUS);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutComments).getVisibility());
        ViewGroup samples = a.findViewById(R.id.llListText);
        // 13 sample texts; sample 1 fills the edit box with its text.
        assertEquals(13, samples.getChildCount());
        samples.getChildAt(1).performClick();
        EditText text = a.findViewById(R.id.edtMain);
        assertEquals("Merry Christmas", text.getText().toString());
        a.findViewById(R.id.imgSetFont).performClick();
        ViewGroup fonts = a.findViewById(R.id.llListFont);
        assertEquals(View.VISIBLE, fonts.getVisibility());
        TextView font = fonts.getChildAt(0).findViewById(R.id.txt_name);
        // Choosing a font row closes the font list and gives the edit box that row's typeface.
        font.performClick();
        assertEquals(View.GONE, fonts.getVisibility());
        assertEquals(font.getTypeface(), text.getTypeface());
        a.findViewById(R.id.imgSetColor).performClick();
        pickColour(SKY);
        ((SeekBar) a.findViewById(R.id.sliderAlphaText)).setProgress(60);
        assertEquals(60f, text.getTextSize(), 0.01f);
        idle();
        a.findViewById(R.id.imgSetFinish).performClick();
        idle();
        ViewGroup stickers = a.findViewById(R.id.rlMain);
        assertEquals(1, stickers.getChildCount());
        // Finish turns the text into one sticker in rlMain, drawn with more than 50 pixels in
        // exactly SKY.
        assertTrue(count(draw(stickers.getChildAt(0)), SKY) > 50);
        assertEquals(View.GONE, a.findViewById(R.id.layoutComments).getVisibility());
    }

    // the font rows are views: they are added on the main thread, not in the background task
    @Test
    public void fontRowsAreAddedOnTheMainThread() throws Exception {
        Intent edit = pick(true);
        ArrayList<Runnable> work = new ArrayList<>();
        // AsyncTask work is collected instead of run, so the test decides on which thread it runs.
        ShadowPausedAsyncTask.overrideExecutor(work::add);
        a = Robolectric.buildActivity(EditActivity.class, edit).setup().get();
        idle();
        ArrayList<Thread> adders = new ArrayList<>();
        ((ViewGroup) a.findViewById(R.id.llListFont)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                adders.add(Thread.currentThread());
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
        // The collected tasks run on a separate thread; the following idle() then runs whatever
        // they posted to the main looper.
        Thread worker = new Thread(() -> work.forEach(Runnable::run));
        worker.start();
        worker.join();
        idle();
        assertEquals(1, adders.size());
        // Exactly one row was added, and it was added on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), adders.get(0));
    }

    @Test
    public void finishFallsThroughIntoCancelEvenWithNoText() throws Exception {
        open(true);
        menu(STATUS);
        // With empty text, Finish still closes the panel.
        a.findViewById(R.id.imgSetFinish).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.layoutComments).getVisibility());
        menu(STATUS);
        ((EditText) a.findViewById(R.id.edtMain)).setText("2016");
        // Cancel with text closes the panel and adds no sticker.
        a.findViewById(R.id.imgSetCancel).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.layoutComments).getVisibility());
        assertEquals(0, ((ViewGroup) a.findViewById(R.id.rlMain)).getChildCount());
    }

    @Test
    public void fullCropFlipRotate() throws Exception {
        open(true);
        View cropper = a.findViewById(R.id.ivBackground);
        TextView label = ((ViewGroup) a.findViewById(R.id.llListMenuBot)).getChildAt(FULL).findViewById(R.id.txtNumber);
        // In Full, (100, 10) shows red; in Crop that point is transparent while (10, 50) is red,
        // and a second tap restores Full.
        assertEquals(RED, draw(cropper).getPixel(100, 10));
        menu(FULL);
        assertEquals("Crop", label.getText().toString());
        assertEquals(0, Color.alpha(draw(cropper).getPixel(100, 10)));
        assertEquals(RED, draw(cropper).getPixel(10, 50));
        menu(FULL);
        assertEquals("Full", label.getText().toString());
        assertEquals(RED, draw(cropper).getPixel(100, 10));
        menu(FLIP);
        // Flip mirrors left to right: blue moves from the top-right to (0, 0), and green from the
        // bottom-left to the bottom-right at (199, 149).
        assertEquals(BLUE, shown().getPixel(0, 0));
        assertEquals(GREEN, shown().getPixel(199, 149));
        menu(ROTATE);
        // Rotation swaps width and height and turns the picture clockwise: the flipped bottom-left
        // yellow moves to (0, 0) and the flipped top-left blue to the top-right at (149, 0).
        assertEquals(150, shown().getWidth());
        assertEquals(YELLOW, shown().getPixel(0, 0));
        assertEquals(BLUE, shown().getPixel(149, 0));
        // a touch on the picture clears the menu selection; Flip then works on every tap
        drag(cropper, 100, 100, 100);
        Bitmap turned = shown();
        // Two flips cancel out, so the picture must equal the one before them.
        menu(FLIP);
        menu(FLIP);
        assertTrue(shown().sameAs(turned));
    }

    @Test
    public void flipAndRotateWithAStyleOnTurnThePictureUnderneathToo() throws Exception {
        open(true);
        style(5);
        menu(FLIP);
        // With the frame on, flip moves blue into the frame's inner corner at (15, 15).
        assertEquals(BLUE, shown().getPixel(15, 15));
        menu(ROTATE);
        // The frame adds 20 px to the width (220 for a 200 px picture), so after rotation the
        // framed width is 150 + 20 = 170.
        assertEquals(170, shown().getWidth());
        style(1);
        // Tile 1 shows the bare picture, now 150 wide with yellow at (0, 0), so the flip and
        // rotation were applied beneath the frame.
        assertEquals(150, shown().getWidth());
        assertEquals(YELLOW, shown().getPixel(0, 0));
    }

    @Test
    public void saveWritesTheSquareCanvasThenOpensPreview() throws Exception {
        open(true);
        menu(STICKER);
        View sticker = addSticker(0);
        // awaitPreview returns the path that the started Preview intent carries.
        a.findViewById(R.id.btnSave).performClick();
        String path = awaitPreview();
        File png = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), PhotoUtils.SAVE_FOLDER_PATH), png.getParentFile());
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The saved canvas is square at 320x320, with the picture's red and yellow corners at its
        // corners.
        assertEquals(320, saved.getWidth());
        assertEquals(320, saved.getHeight());
        assertEquals(RED, saved.getPixel(3, 3));
        assertEquals(YELLOW, saved.getPixel(316, 316));
        // The sticker is out of edit, so its handle is absent and the file must match a fresh
        // drawing of rlMainALl pixel for pixel.
        assertFalse(inEdit(sticker));
        assertTrue(saved.sameAs(draw(a.findViewById(R.id.rlMainALl))));
    }

    @Test
    public void backDialogCancelStaysSaveSavesFirstThenExitsNoLeaves() throws Exception {
        open(true);
        a.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Before any save, the back dialog offers No.
        assertTrue(dialog instanceof ConfirmAdDialog && dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnNo).getVisibility());
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel closes the dialog and the editor stays open.
        assertFalse(dialog.isShowing() || a.isFinishing());
        a.onBackPressed();
        // The same dialog object is reused for each back press, so its buttons are found on the
        // first instance.
        dialog.findViewById(R.id.btnSave).performClick();
        assertTrue(new File(awaitPreview()).isFile());
        a.onBackPressed();
        // Once saved, No is hidden and the save button reads Exit; tapping it finishes with
        // RESULT_OK.
        assertEquals(View.GONE, dialog.findViewById(R.id.btnNo).getVisibility());
        assertEquals("Exit", ((TextView) dialog.findViewById(R.id.btnSave)).getText().toString());
        dialog.findViewById(R.id.btnSave).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // A fresh editor, not yet saved; its on-screen back button opens the dialog, and No
        // leaves.
        open(true);
        a.findViewById(R.id.btnBackMain).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNo).performClick();
        assertTrue(a.isFinishing());
    }

    private void open(boolean picture) throws Exception {
        // Builds the editor from the exact intent main sent, then idles so work posted during
        // setup runs.
        a = Robolectric.buildActivity(EditActivity.class, pick(picture)).setup().get();
        idle();
    }

    // MainActivity -> Gallery (ACTION_PICK, request 4) -> a file: URI -> the intent sent for EditActivity
    private Intent pick(boolean picture) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both storage permissions are granted on the shadow application before main is built.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.btnGallery).performClick();
        ShadowActivity home = shadowOf(main);
        // Takes the ACTION_PICK intent main started, so the result can be matched to it below.
        Intent pick = home.getNextStartedActivityForResult().intent;
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (picture) {
                Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(b);
                int[] colours = {RED, BLUE, GREEN, YELLOW};
                Paint p = new Paint();
                for (int i = 0; i < 4; i++) {
                    p.setColor(colours[i]);
                    // i % 2 gives the column and i / 2 the row of 200x150 blocks: red at (0, 0),
                    // blue at (200, 0), green at (0, 150), yellow at (200, 150).
                    c.drawRect(i % 2 * 200, i / 2 * 150, i % 2 * 200 + 200, i / 2 * 150 + 150, p);
                }
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            } else {
                out.write("not a picture".getBytes());
            }
        }
        // Delivers the file: URI as the pick result; main responds by starting the editor intent
        // read next.
        home.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent edit = home.getNextStartedActivityForResult().intent;
        // Empties main's queue of started intents.
        home.clearNextStartedActivities();
        return edit;
    }

    private void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void menu(int item) {
        ((ViewGroup) a.findViewById(R.id.llListMenuBot)).getChildAt(item).performClick();
        idle();
    }

    private void style(int tile) {
        ((ViewGroup) a.findViewById(R.id.llListStyle)).getChildAt(tile).performClick();
        idle();
    }

    private void pickColour(int colour) {
        // The chooser must be the latest dialog and showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ColorChooserDialog && dialog.isShowing());
        ArrayList<View> found = new ArrayList<>();
        // Swatches are found by their content description, the colour formatted as #AARRGGBB, e.g.
        // TEAL gives #FF4CAF50; the first match is tapped.
        dialog.getWindow().getDecorView().findViewsWithText(found, String.format("#%08X", colour),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle();
    }

    // a drag on the slider from its far end (clear of the thumb) that lifts at the given progress
    private void slide(int id, int progress) {
        SeekBar bar = a.findViewById(id);
        int left = bar.getPaddingLeft(), width = bar.getWidth() - left - bar.getPaddingRight();
        // Starts at the right end if progress is below 50, else the left end, and lifts at left +
        // progress * width / 100; e.g. left 10, width 200 and progress 60 give x = 130.
        drag(bar, left + (bar.getProgress() < 50 ? width : 0), left + progress * width / 100f, 5);
        // Fails if the drag did not land on exactly the wanted progress.
        assertEquals(progress, bar.getProgress());
    }

    private static void drag(View view, float fromX, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // All three events share one timestamp; down at fromX, then move and up at x, so equal
        // values give a tap at one point.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View addSticker(int position) {
        GridView grid = a.findViewById(R.id.gvSticker);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Item click with the child view, its position and an id equal to the position.
        grid.performItemClick(grid.getChildAt(position), position, position);
        idle();
        ViewGroup layer = a.findViewById(R.id.rlMain);
        // The newest sticker is taken as rlMain's last child.
        View sticker = layer.getChildAt(layer.getChildCount() - 1);
        assertTrue(sticker instanceof StickerView2);
        return sticker;
    }

    // the delete handle (a red disc on the sticker's top-left corner) shows only in edit
    private static boolean inEdit(View sticker) {
        // Draws the sticker and reads the spot where the handle is.
        return draw(sticker).getPixel(104, 112) == Color.RED;
    }

    private String awaitPreview() throws InterruptedException {
        // Up to 500 rounds of idle then a 10 ms sleep, about 5 seconds, for the save to start
        // Preview.
        for (int i = 0; i < 500; i++) {
            idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) {
                assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
                return next.getStringExtra(PhotoUtils.FILEPATH_EXTRA_KEY);
            }
            Thread.sleep(10);
        }
        throw new AssertionError("PreviewActivity never opened");
    }

    private Bitmap shown() {
        // The bitmap shown by the cropper's inner ImageView; the cast fails if its drawable is not
        // a BitmapDrawable.
        return bitmap(((CropperView) a.findViewById(R.id.ivBackground)).getmImageView());
    }

    private static Bitmap bitmap(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private Bitmap asset(String path) throws Exception {
        return BitmapFactory.decodeStream(a.getAssets().open(path));
    }

    private static Bitmap draw(View view) {
        // Renders the view at its laid-out size; createBitmap rejects a size of 0.
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b;
    }

    private static int count(Bitmap b, int colour) {
        // Counts pixels exactly equal to colour, so blended edge pixels are not counted.
        int n = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                n += b.getPixel(x, y) == colour ? 1 : 0;
            }
        }
        return n;
    }

    // a blend: neither pure red nor pure blue, with some of each
    private static void assertMixed(int pixel) {
        // Red must lie strictly between 16 and 240, and blue plus green must exceed 16; the hex
        // value is the failure message.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 16 && Color.red(pixel) < 240
                && Color.blue(pixel) + Color.green(pixel) > 16);
    }
}
