/*
 * Drives the app from the home screen through a gallery pick into the editor, then tests the
 * editor's Filter menu in both directions: the filter screen it starts, and the filtered bitmap
 * coming back. openEditor builds each test's starting state by writing a red 200x100 PNG to
 * external storage and replaying MainActivity's pick result. tapFilterMenu then taps the menu item
 * and checks the pending request before either test uses it. The filtered bitmap returns through
 * the application object's setBitmap, while the result intent itself stays empty.
 */
package com.telvivo.blur.square.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvivo.blur.square.photo.croper.CropperView;
import com.telvivo.filter.libs.GPUImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;

import lib.shared.filter.FilterFactory;

/** The editor's Filter menu, the filter screen and the filtered bitmap coming back. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {
    /**
     * Cast to MyApplication so a test can hand the editor a bitmap through setBitmap.
     */
    private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

    @Test
    public void filterMenuShowsChoicesAndTapSetsThatFilter() throws Exception {
        // Reports OpenGL ES 2.0 (major version in the upper 16 bits) to the shadowed
        // ActivityManager, and does so before the editor is opened.
        ConfigurationInfo gles2 = new ConfigurationInfo();
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        EditActivity editor = openEditor();
        ((ViewGroup) editor.findViewById(R.id.llListMenuBot)).getChildAt(10).performClick(); // Rotate
        // Because of the rotate tap just above, the filter screen receives a portrait picture,
        // which the layout checks below depend on.
        IntentForResult request = tapFilterMenu(editor);

        // Built from the very intent the editor started, so the filter screen sees exactly the
        // extras the editor put there.
        FilterActivity screen = Robolectric.buildActivity(FilterActivity.class, request.intent).setup().get();
        ViewGroup choices = screen.findViewById(R.id.llListFilter);
        assertEquals(18, choices.getChildCount());
        assertEquals("NONE", label(choices, 0));
        GPUImageView preview = screen.findViewById(R.id.imageFilter);
        // the editor's 200x100 picture, halved and rotated, is as tall as the screen is wide
        assertEquals(PhotoUtils.screenWidth / 2, preview.getLayoutParams().width);
        // Halving 200x100 gives 100x50 and rotating gives 50x100, a 1:2 ratio, so a height of
        // screenWidth forces a width of screenWidth / 2.
        assertEquals(PhotoUtils.screenWidth, preview.getLayoutParams().height);
        assertNull(preview.getFilter());

        choices.getChildAt(5).performClick();
        // The filter is compared by its params row, with zero tolerance, against a fresh factory
        // filter for the same index, so list position 5 must map to factory index 5.
        assertArrayEquals(params(FilterFactory.createFilter(screen, 5)), params(preview.getFilter()), 0f);
        choices.getChildAt(0).performClick();
        // The call would fail on a null filter, so tapping NONE leaves a filter object installed
        // whose params field is null.
        assertNull(params(preview.getFilter()));
    }

    @Test
    public void filteredBitmapRebuildsPictureAndBlur() throws Exception {
        EditActivity editor = openEditor();
        IntentForResult request = tapFilterMenu(editor);
        Bitmap filtered = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        filtered.eraseColor(Color.GREEN);
        app.setBitmap(filtered);
        // The result intent is empty on purpose, so the 120x80 size and green colour checked below
        // can only have come from the bitmap set on the application.
        shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent());

        Bitmap picture = shown(((CropperView) editor.findViewById(R.id.ivBackground)).getmImageView());
        assertEquals(120, picture.getWidth());
        assertEquals(Color.GREEN, picture.getPixel(60, 40));
        Bitmap blur = shown(editor.findViewById(R.id.ivBackgroundBlur));
        assertEquals(40, blur.getWidth()); // the 80x80 square, halved
        // (20, 20) is the centre of the 40x40 blur bitmap.
        assertEquals(Color.GREEN, blur.getPixel(20, 20));
    }

    /** Launcher -> Gallery -> a picked red 200x100 file -> the editor. */
    private EditActivity openEditor() throws Exception {
        // Granted up front so the gallery tap goes straight to the pick intent rather than a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File file = new File(Environment.getExternalStorageDirectory(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        main.findViewById(R.id.btnGallery).performClick();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Answers the pick with a file: URI to the PNG just written.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // MainActivity answers a pick by starting the editor for a result, and that intent is
        // reused to build the editor here.
        Intent edit = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    }

    private static IntentForResult tapFilterMenu(EditActivity editor) {
        ((ViewGroup) editor.findViewById(R.id.llListMenuBot)).getChildAt(4).performClick();
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(245, request.requestCode);
        assertEquals(FilterActivity.class.getName(), request.intent.getComponent().getClassName());
        return request;
    }

    private static String label(ViewGroup list, int i) {
        return ((TextView) list.getChildAt(i).findViewById(R.id.txtNumber)).getText().toString();
    }

    private static Bitmap shown(ImageView view) {
        // Throws ClassCastException if the view holds anything but a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The stand-in filter's parameter row (null: the pass-through); nothing public shows it. */
    private static float[] params(Object filter) throws Exception {
        // Reads the private field through reflection. A class without that field throws
        // NoSuchFieldException, and a null filter throws NullPointerException.
        java.lang.reflect.Field f = filter.getClass().getDeclaredField("params");
        f.setAccessible(true);
        return (float[]) f.get(filter);
    }
}
