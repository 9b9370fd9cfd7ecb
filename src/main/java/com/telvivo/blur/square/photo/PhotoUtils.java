package com.telvivo.blur.square.photo;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;

/**
 * Screen size, app constants and the picture styles of the editor.
 */
public class PhotoUtils {
    /**
     * The save folder, relative to the external storage root.
     */
    public static final String SAVE_FOLDER_PATH = "/BlurSquarePhoto";
    /**
     * The prefix of every saved file name.
     */
    public static final String APP_FOLDER_NAME = "BlurSquare_";
    public static final String FILEPATH_EXTRA_KEY = "filepath";
    public static final String SHARE_URL = "https://play.google.com/store/apps/details?id=";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    public static final String INSTAGRAM_PACKAGE = "com.instagram.android";
    // Placeholder ids: the ad classes are stand-ins that never reach a network.
    public static final String AD_UNIT_ID_BANNER = "placeholder-banner";
    public static final String AD_UNIT_ID_INTERSTITIAL = "placeholder-interstitial";
    public static final String ADMOB_APP_ID = "placeholder-app";
    // Asset folders
    public static final String TIPS_ASSET_DIR = "overlay/";
    public static final String ECOTICON_ASSET_DIR = "sticker/";
    public static final String BG_ASSET_DIR = "background/";

    public static int screenWidth;
    public static int screenHeight;

    public static void initScreenSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * A file: URI gives its path; a content URI gives the MediaStore DATA column, or null when the
     * resolver has no row for it.
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    public static Bitmap flipHorizontal(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap rotate(Bitmap bitmap, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A width x height picture: the bitmap, shrunk to leave room, over its own silhouette in
     * colour, moved by dx/dy and softened by size pixels.
     */
    public static Bitmap createShadow(Bitmap bitmap, int height, int width, int colour, int size, float dx, float dy) {
        RectF dst = new RectF(size + Math.max(0, -dx), size + Math.max(0, -dy),
                width - size - Math.max(0, dx), height - size - Math.max(0, dy));
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), dst, Matrix.ScaleToFit.CENTER);
        Matrix shadowMatrix = new Matrix(fit);
        shadowMatrix.postTranslate(dx, dy);

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Bitmap silhouette = bitmap.extractAlpha();
        Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        shadowPaint.setColor(colour);
        if (size > 0) {
            shadowPaint.setMaskFilter(new BlurMaskFilter(size, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.drawBitmap(silhouette, shadowMatrix, shadowPaint);
        canvas.drawBitmap(bitmap, fit, new Paint(Paint.FILTER_BITMAP_FLAG));
        silhouette.recycle();
        return result;
    }

    /**
     * The picture, shrunk by a tenth of its short side on each edge, over a wide, soft black
     * shadow that spreads round it and a little downwards.
     */
    public static Bitmap addBlurShadow(Bitmap bitmap) {
        int margin = Math.max(1, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10);
        return createShadow(bitmap, bitmap.getHeight(), bitmap.getWidth(),
                Color.BLACK, margin, 0, margin / 3.0f);
    }

    /**
     * The centre of the picture cut to a circle, inside a ring of colour `border` pixels wide;
     * the corners of the square result are transparent.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap, int border, int colour) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        float radius = side / 2.0f;
        Bitmap result = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(colour);
        canvas.drawCircle(radius, radius, radius, paint);

        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate((side - bitmap.getWidth()) / 2.0f, (side - bitmap.getHeight()) / 2.0f);
        shader.setLocalMatrix(matrix);
        Paint picture = new Paint(Paint.ANTI_ALIAS_FLAG);
        picture.setShader(shader);
        canvas.drawCircle(radius, radius, radius - border, picture);
        return result;
    }

    /**
     * The picture framed by `width` pixels of colour on every side.
     */
    public static Bitmap addColoredBorder(Bitmap bitmap, int width, int colour) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth() + width * 2, bitmap.getHeight() + width * 2,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(colour);
        canvas.drawBitmap(bitmap, width, width, null);
        return result;
    }

    /**
     * An image from the assets, or null when it cannot be read.
     */
    public static BitmapDrawable loadAssetDrawable(Context context, String path) {
        try {
            InputStream in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return new BitmapDrawable(context.getResources(), bitmap);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
