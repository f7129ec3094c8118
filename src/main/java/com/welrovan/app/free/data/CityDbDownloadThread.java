/*
 * Downloads the city database file to the path the database reports, then sets the shared
 * CityDatabase.status from the download result. The result is reported only through that static
 * field, which other threads read.
 */
package com.welrovan.app.free.data;

import com.welrovan.app.free.utils.HttpUtil;

class CityDbDownloadThread extends Thread {

    final String source;
    final CityDatabase cityDatabase;

    CityDbDownloadThread(CityDatabase database, String url) {
        cityDatabase = database;
        source = url;
    }

    @Override
    public void run() {
        // The file is written where the database will later open it.
        String dstPath = cityDatabase.getDbPath();
        int ret = HttpUtil.downloadFile(source, dstPath);
        // Results 1 and -1 both mark the database ready. Any other result sets -1, so the next
        // isReady call deletes the file and downloads again.
        if (ret == 1 || ret == -1) {
            // Status is a static field shared by all CityDatabase users.
            CityDatabase.status = 1;
        } else {
            CityDatabase.status = -1;
        }
    }
}
