/*
 * Robolectric tests that drive ViewCircle and GPUImage directly. ViewCircle is measured, laid out
 * and drawn into a 200x200 bitmap, and the test reads its pixels. GPUImage is given a file or a
 * content URI, and the test polls its private currentBitmap field until that field is set. Before
 * GPUImage is built, gpuImage makes the device report OpenGL ES 2. isMostly lets a pixel differ
 * from the expected colour by less than 40 in each channel, so JPEG and edge smoothing can still
 * pass.
 */
package com.telvivo.blur.square.photo.ui.edit.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.telvivo.blur.square.photo.R;
import com.telvivo.filter.libs.GPUImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/** The widgets no code of the app calls, through the real classes. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    /**
     * The Robolectric application context, shared by every test for views, resources and system
     * services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void viewCircleFillAndStrokeModes() {
        ViewCircle circle = new ViewCircle(app);
        circle.setCircleColor(Color.GREEN);
        // fill: radius 100 from the 200x200 view, the colour 3 px inside it
        Bitmap plain = draw(circle);
        assertEquals(Color.GREEN, plain.getPixel(100, 100));
        assertEquals(0, plain.getPixel(198, 100));
        // In touch mode a white edge is added, so the border pixel that was transparent turns
        // white while the centre stays green.
        circle.setTouch(true);
        Bitmap touched = draw(circle);
        assertEquals(Color.GREEN, touched.getPixel(100, 100));
        assertEquals(Color.WHITE, touched.getPixel(198, 100));

        // stroke: a black disc of radius 40 (centre 100,100), 1 px white, then 2 px of the stroke colour
        circle = new ViewCircle(app);
        circle.setStroke(true);
        circle.setRadius(40);
        circle.setTouch(true);
        Bitmap ring = draw(circle);
        assertEquals(Color.BLACK, ring.getPixel(100, 100));
        assertEquals(Color.BLACK, ring.getPixel(138, 100));
        // Pixel 140 lies exactly 40 px from the centre, on the 1 px white band, so the check
        // tolerates smoothing at the band's edges.
        assertTrue(isMostly(ring.getPixel(140, 100), Color.WHITE));
        assertTrue(isMostly(ring.getPixel(141, 100), app.getColor(R.color.trgb_5483af)));
        // At 44 px from the centre the pixel is past the 2 px stroke, so nothing is drawn there.
        assertEquals(0, ring.getPixel(144, 100));
        // setPaintStroke takes the colour as decimal text, here Color.RED's int value written out
        // with String.valueOf.
        circle.setPaintStroke(String.valueOf(Color.RED));
        assertTrue(isMostly(draw(circle).getPixel(141, 100), Color.RED));
    }

    @Test
    public void gpuImageHandsRendererFileRotatedAndCroppedToOutput() throws Exception {
        // 1600x1000, left half red, right half blue, EXIF "rotate 90"
        Bitmap source = Bitmap.createBitmap(1600, 1000, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        Canvas left = new Canvas(source);
        left.clipRect(0, 0, 800, 1000);
        left.drawColor(Color.RED);
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the red and blue halves close enough to their colours for isMostly.
            source.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        // Only the EXIF tag says "rotate", while the stored pixels stay unturned, so a correct
        // result shows that GPUImage applied the orientation itself.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        GPUImage gpuImage = gpuImage();
        gpuImage.setImage(file);
        Bitmap handed = handed(gpuImage);

        // no GL frame: the output is the display, filled by a centre crop
        Display display = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        assertEquals(display.getWidth(), handed.getWidth());
        assertEquals(display.getHeight(), handed.getHeight());
        // turned a quarter clockwise: the red left half is now on top
        int x = handed.getWidth() / 2, y = handed.getHeight() / 2;
        assertTrue(isMostly(handed.getPixel(x, y - 20), Color.RED));
        assertTrue(isMostly(handed.getPixel(x, y + 20), Color.BLUE));
    }

    // a content URI is opened twice (bounds, then pixels), and each stream is closed again
    @Test
    public void gpuImageClosesTheStreamsItOpensForAUri() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicInteger opened = new AtomicInteger(), closed = new AtomicInteger();
        Uri uri = Uri.parse("content://media.test/photo");
        // Every open of the URI goes through this supplier, which counts it, and the stream it
        // returns counts its own close calls.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            opened.incrementAndGet();
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    closed.incrementAndGet();
                }
            };
        });
        GPUImage gpuImage = gpuImage();
        gpuImage.setImage(uri);
        handed(gpuImage);
        assertEquals(2, opened.get());
        assertEquals(2, closed.get());
    }

    private GPUImage gpuImage() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 reports OpenGL
        // ES 2.0. It is set before new GPUImage so that the constructor sees it.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        return new GPUImage(app);
    }

    // the renderer is handed the same bitmap GPUImage keeps as currentBitmap (no GL here to show it)
    private static Bitmap handed(GPUImage gpuImage) throws Exception {
        // currentBitmap is private to GPUImage, so it is read by reflection.
        Field current = GPUImage.class.getDeclaredField("currentBitmap");
        current.setAccessible(true);
        Bitmap handed = null;
        // Polls every 50 ms for up to 15 seconds, idling the main looper each time so that posted
        // work runs. If the field is still null after that, assertNotNull fails.
        for (long end = System.currentTimeMillis() + 15000; handed == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            handed = (Bitmap) current.get(gpuImage);
        }
        assertNotNull(handed);
        return handed;
    }

    private static boolean isMostly(int pixel, int colour) {
        // The pixel must be opaque, and each RGB channel must be within 40 of the target; for
        // example, a JPEG red of (250, 8, 3) passes for Color.RED.
        return Color.alpha(pixel) == 255 && Math.abs(Color.red(pixel) - Color.red(colour)) < 40
                && Math.abs(Color.green(pixel) - Color.green(colour)) < 40
                && Math.abs(Color.blue(pixel) - Color.blue(colour)) < 40;
    }

    private static Bitmap draw(View view) {
        // EXACTLY specs fix the view at 200x200 whatever its own sizing does, which the pixel
        // coordinates in the tests rely on.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
