/*
 * A Robolectric test that starts MainActivity from the manifest's launcher intent under
 * MyApplication. It collects the text of every visible view to check the home labels and the
 * camera button, then draws the decor view into a bitmap and writes it as target/home-screen.png.
 */
package com.telvivo.blur.square.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: the launcher intent from the manifest opens MainActivity under MyApplication.
 * It also leaves the proof of the home screen: target/home-screen.png and the visible labels.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherIntentOpensTheHomeScreen() throws Exception {
        // The cast fails if the manifest's application class is not MyApplication.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity the manifest declares as the launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        MainActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();

        List<String> labels = new ArrayList<>();
        collectVisibleText(root, labels);
        System.out.println("Home screen shows: " + labels);
        // containsAll ignores order and any other labels on screen.
        assertTrue(labels.containsAll(List.of("Camera", "Gallery", "My album", "Rate")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCam).getVisibility());

        // createBitmap rejects a width or height of 0, so the decor view must already be laid out
        // by setup().
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream needs the target
        // folder to exist already.
        File png = new File(System.getProperty("user.dir"), "target/home-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen picture: " + png);
    }

    private static void collectVisibleText(View view, List<String> out) {
        // A GONE or INVISIBLE view is skipped together with all of its children, so hidden labels
        // are never collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectVisibleText(group.getChildAt(i), out);
            }
        }
    }
}
