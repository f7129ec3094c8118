package com.welrovan.app.free.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.widget.FloatingWindow;

/**
 * Keeps the chooser guide up while the user is in the home chooser: it hides the guide and stops
 * once this app is the default home, or after a while.
 */
public class GuidingService extends Service {
    private static final long CHECK_MS = 1000;
    private static final int MAX_CHECKS = 60;
    private final Handler handler = new Handler();
    private int checks;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            checks++;
            if (checks >= MAX_CHECKS || getPackageName().equals(PreferenceUtils.getDefaultLauncherPackage(GuidingService.this))) {
                FloatingWindow.hide();
                stopSelf();
            } else {
                handler.postDelayed(this, CHECK_MS);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checks = 0;
        handler.removeCallbacks(check);
        handler.postDelayed(check, CHECK_MS);
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
