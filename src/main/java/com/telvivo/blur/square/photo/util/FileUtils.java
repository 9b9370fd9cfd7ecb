/*
 * Filesystem helpers: create and return the app's save folder under external storage, delete a
 * file or folder tree, and resolve the app's external files folder.
 */
package com.telvivo.blur.square.photo.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.telvivo.blur.square.photo.PhotoUtils;

import java.io.File;

public class FileUtils {
    public static String ensureAppDirectory() {
        // mkdir creates only the last folder, so this needs its parent to exist; the path string
        // is returned whether or not creation succeeded.
        File f = new File(Environment.getExternalStorageDirectory()
                + PhotoUtils.SAVE_FOLDER_PATH);
        if (!f.exists()) {
            f.mkdir();
        }
        return Environment.getExternalStorageDirectory()
                + PhotoUtils.SAVE_FOLDER_PATH;
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Null, missing or unwritable entries are skipped silently; a directory's children go
        // first because File.delete fails on a non-empty directory.
        if (fileOrDirectory != null && fileOrDirectory.canWrite()
                && fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory()) {
                File[] childs = fileOrDirectory.listFiles();
                // listFiles returns null when the directory cannot be read, which skips straight
                // to deleting the directory itself.
                if (childs != null) {
                    for (File child : childs) {
                        deleteRecursive(child);
                    }
                }
            }

            fileOrDirectory.delete();
        }
    }

    public static void deletePath(String path) {
        // A null or empty path is ignored.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        deleteRecursive(new File(path));
    }

    /**
     * The app's external files folder, created if missing.
     */
    public static String getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
