package com.telvivo.blur.square.photo.util;

import android.content.Context;

import java.io.File;

public class FileUtils2 {
    /**
     * The app's external files folder, created if missing.
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
