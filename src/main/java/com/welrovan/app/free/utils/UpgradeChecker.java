/*
 * Checks a server for a newer app version and offers it to the user. checkUpdate or
 * checkUpdateDaily starts an UpdateCheckThread; requestUpdate fetches and validates the JSON on
 * that thread, stores version, apk URL and text in the shared instance, and posts
 * ShowUpgradeDialogTask to the Handler. The listener hears every outcome except an offered
 * upgrade, always on the check thread.
 */
package com.welrovan.app.free.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.welrovan.app.free.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeChecker {
    private static UpgradeChecker instance;

    private static String updateTimeKey = "check_update_time";

    public static int RESULT_UP_TO_DATE = 1;
    public static int RESULT_NETWORK_FAIL = 2;
    public static int RESULT_PARSE_FAIL = 3;

    private String versionName;
    private String apkUrl;
    private String upgradeInfo;

    UpdateListener listener;

    /**
     * new Handler() binds to the Looper of the thread that builds the instance, so getInstance
     * must first be called on a thread with a Looper, normally the main thread, where the dialog
     * then shows.
     */
    private Handler handler = new Handler();

    /**
     * Created on the first call and shared after that, so all checks share the same fields and
     * listener.
     */
    public static UpgradeChecker getInstance() {
        if (instance == null) {
            instance = new UpgradeChecker();
        }
        return instance;
    }

    final void requestUpdate(Context context) {
        String curVersion = PreferenceUtils.getVersionCode(context) + "";
        String url = ApiUrls.getUpgradeUrl() + "?version_code=" + curVersion;
        String result = HttpUtil.httpGet(url);
        Log.i("CheckUpgrade", "CheckUpgrade=" + result);
        // httpGet returns null on any network failure, which is reported as RESULT_NETWORK_FAIL.
        if (result == null) {
            if (listener != null) {
                listener.onCheckResult(RESULT_NETWORK_FAIL);
            }
            return;
        }

        try {
            JSONObject json = new JSONObject(result);

            if (json == null) {
                if (listener != null) {
                    listener.onCheckResult(RESULT_PARSE_FAIL);
                }
                return;
            }

            if (!json.has("data")) {
                if (listener != null) {
                    listener.onCheckResult(RESULT_PARSE_FAIL);
                }
                return;
            }

            // getString also returns a nested object as its JSON text, so data may be an object or
            // a string holding JSON; both are parsed again below.
            String data = json.getString("data");
            if (data == null) {
                if (listener != null) {
                    listener.onCheckResult(RESULT_PARSE_FAIL);
                }
                return;
            }

            json = new JSONObject(data);
            if (json == null) {
                if (listener != null) {
                    listener.onCheckResult(RESULT_PARSE_FAIL);
                }
                return;
            }

            if (!json.has("is_latest")) {
                if (listener != null) {
                    listener.onCheckResult(RESULT_PARSE_FAIL);
                }
                return;
            }

            boolean isUpToDate = json.getBoolean("is_latest");
            if (isUpToDate) {
                if (listener != null) {
                    listener.onCheckResult(RESULT_UP_TO_DATE);
                }

                return;
            }

            if (!json.has("version_name")) {
                if (listener != null) {
                    listener.onCheckResult(RESULT_PARSE_FAIL);
                }

                return;
            }
            // Fields are set one at a time, so a later missing key leaves the earlier ones already
            // updated from this reply.
            versionName = json.getString("version_name");

            if (!json.has("apk")) {
                if (listener != null) {
                    listener.onCheckResult(RESULT_PARSE_FAIL);
                }

                return;
            }
            apkUrl = json.getString("apk");

            if (!json.has("upgrade_info")) {
                if (listener != null) {
                    listener.onCheckResult(RESULT_PARSE_FAIL);
                }

                return;
            }
            upgradeInfo = json.getString("upgrade_info");

            // Success sends no listener callback; the dialog is the result.
            handler.post(new ShowUpgradeDialogTask(this, context));

        } catch (JSONException e) {
            e.printStackTrace();

            if (listener != null) {
                listener.onCheckResult(RESULT_PARSE_FAIL);
            }
        }

    }

    /**
     * AlertDialog needs a context that can host a window, normally an Activity.
     */
    final void showUpgradeDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.upgrade_prompt);
        builder.setMessage(upgradeInfo);
        builder.setPositiveButton(R.string.upgrade_confirm,
                new UpgradeConfirmListener(this, context));
        builder.setNegativeButton(R.string.upgrade_cancel,
                new UpgradeCancelListener(this));

        builder.show();
    }

    final void openDownloadPage(Context context) {
        Intent intent = new Intent();

        intent.setData(Uri.parse(apkUrl));
        intent.setAction(Intent.ACTION_VIEW);
        context.startActivity(intent);
    }

    /**
     * Runs at most one check per calendar day; the date is saved as soon as the check starts, so a
     * failed check is not retried until the date changes.
     */
    public void checkUpdateDaily(Context context) {
        String todayDate = getTodayDate();
        String prevDate = PreferenceUtils.getString(context, updateTimeKey, "");

        if (!todayDate.equals(prevDate)) {

            checkUpdate(context, null);

            PreferenceUtils.putString(context, updateTimeKey, todayDate);
        }
    }

    public void checkUpdate(Context context, UpdateListener updateListener) {
        // The listener field is shared, so a second call replaces the listener of any check still
        // running.
        this.listener = updateListener;
        new UpdateCheckThread(this, context).start();
    }

    public String getTodayDate() {
        // Uses the default time zone, so the day changes at local midnight.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long curTime = System.currentTimeMillis();

        return formatter.format(new Date(curTime));
    }
}
