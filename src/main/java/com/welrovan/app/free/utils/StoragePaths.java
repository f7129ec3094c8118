/*
 * Builds the app's storage paths under root/Android/data/package, with img, cache, theme, temp and
 * file subfolders; the root is external storage when it is mounted, and the internal files
 * directory otherwise. createDirs makes them all. Each getter checks the mount state again, so
 * paths can differ between calls.
 */
package com.welrovan.app.free.utils;

import android.os.Environment;

import com.welrovan.app.free.LaucherApplication;

import java.io.File;

public class StoragePaths {
    /**
     * Public and mutable; changing it moves every path built afterwards.
     */
    public static String dataDir;
    static {
        dataDir = "Android/data";
    }

    public static void createDirs() {
        File folder = null;
        folder = new File(getBaseDir());
        // mkdirs results are ignored, so a folder that cannot be made only shows up when files are
        // written there.
        folder.mkdirs();
        folder = new File(getCacheDir());
        folder.mkdirs();
        folder = new File(getImgDir());
        folder.mkdirs();
        folder = new File(getThemeDir());
        folder.mkdirs();
        folder = new File(getTempDir());
        folder.mkdirs();
        folder = new File(getFileDir());
        folder.mkdirs();
    }

    public static String getBaseDir() {
        String packageName = LaucherApplication.getInstance().getPackageName();
        // Example: root /sdcard and package a.b give /sdcard/Android/data/a.b.
        return getExternalRoot() + File.separator + dataDir + File.separator + packageName + "";
    }

    public static String getImgDir() {
        return getBaseDir() + File.separator + "img";
    }

    public static String getCacheDir() {
        return getBaseDir() + File.separator + "cache";
    }

    public static String getThemeDir() {
        return getBaseDir() + File.separator + "theme";
    }

    public static String getTempDir() {
        return getBaseDir() + File.separator + "temp";
    }

    public static String getFileDir() {
        return getBaseDir() + File.separator + "file";
    }
    private static String getExternalRoot() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ? Environment
                .getExternalStorageDirectory().toString()
                : LaucherApplication.getInstance().getFilesDir().toString();
    }

}
