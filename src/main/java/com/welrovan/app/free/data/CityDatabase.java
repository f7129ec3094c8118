/*
 * Searches city names in a SQLite file under the app's base directory and fetches that file in the
 * background when needed. ensureDatabase and isReady decide when downloadCityDb starts
 * CityDbDownloadThread, and the static status tells callers whether a download is running.
 */
package com.welrovan.app.free.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.StoragePaths;

import java.io.File;
import java.util.ArrayList;

/**
 * Lazy singleton. status is static and shared with the download thread: 2 is set when a download
 * starts, and that thread sets 1 or -1 when it finishes.
 */
public class CityDatabase {
    private static CityDatabase instance;
    private SQLiteDatabase database = null;
    public static int status = 0;

    public static CityDatabase getInstance() {
        if(instance == null) {
            instance = new CityDatabase();
        }

        return instance;
    }

    /**
     * With no URL configured yet, no download starts and status stays as it was.
     */
    private void downloadCityDb() {
        LaucherApplication app = LaucherApplication.getInstance();
        // A null URL means no download source has been stored yet.
        String url = PreferenceUtils.getString(app, CityDbLoader.CITY_DB_URL_KEY, null);
        if(url != null) {
            status = 2;
            new CityDbDownloadThread(this, url).start();
        }

    }

    final String getDbPath() {
        return StoragePaths.getBaseDir() + File.separator + "citys.db";
    }

    /**
     * Returns whether the file existed before this call, not after. A missing file, or sync set to
     * true, starts a download that this call does not wait for.
     */
    public boolean ensureDatabase(boolean sync) {
        File dbFile = new File(this.getDbPath());
        boolean existed = dbFile.exists();
        if(!existed || sync) {
            this.downloadCityDb();
        }

        return existed;
    }

    /**
     * Returns null when the file is missing, in which case a download is started, or when no row
     * matches. Otherwise it returns one LocationInfo per matching row.
     */
    public ArrayList searchCities(String name) {
        ArrayList result = null;
        if(this.ensureDatabase(false)) {
            ArrayList found = new ArrayList();
            boolean hasData = false;
            String where = "city like ?";
            // Wrapping the name in % gives a substring match, so "par" finds "Paris", and any % or
            // _ in the name also act as wildcards.
            String[] whereArgs = new String[]{"%" + name + "%"};
            this.database = SQLiteDatabase.openDatabase(this.getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = this.database.query("city_country", new String[]{"id", "city", "country"}, where, whereArgs, null, null, null);
            if(cursor != null) {
                hasData = cursor.moveToFirst();
            }

            if(hasData) {
                cursor.moveToFirst();

                while(!cursor.isAfterLast()) {
                    LocationInfo info = new LocationInfo();
                    info.city = cursor.getString(cursor.getColumnIndex("city"));
                    info.country = cursor.getString(cursor.getColumnIndex("country"));
                    found.add(info);
                    cursor.moveToNext();
                }

                cursor.close();
                this.database.close();
                result = found;
            } else {
                if(cursor != null) {
                    cursor.close();
                }
                this.database.close();
            }
        }

        return result;
    }

    public boolean isReady() {
        boolean result = false;
        // Status 0 or -1 deletes any existing file, restarts the download and returns false. With
        // no URL stored, the file is still deleted and status is left unchanged.
        if(status == 0 || status == -1) {
            File file = new File(this.getDbPath());
            if(file != null && file.exists()) {
                file.delete();
            }

            this.downloadCityDb();
        } else if(status != 2) {
            result = true;
        }

        return result;
    }
}
