package com.welrovan.app.free;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Telephony;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.CityDatabase;
import com.welrovan.app.free.data.ClickCounter;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.FolderInfo;
import com.welrovan.app.free.data.LocationHelper;
import com.welrovan.app.free.data.LocationInfo;
import com.welrovan.app.free.data.ShareHelper;
import com.welrovan.app.free.data.WallpaperHelper;
import com.welrovan.app.free.service.NotificationListenService;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.DeviceUtils;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.UpgradeChecker;
import com.welrovan.app.free.widget.FloatingWindow;
import com.welrovan.app.free.widget.FullScreenDialog;
import com.welrovan.app.free.widget.WorkSpace;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends Activity implements View.OnClickListener {

    private final int locationCheckIntervalMs = 6 * 60 * 60 * 1000;// 6 hours
	public static String resetAction = "com.example.launcher.launcher.action.reset";
	private MessageCountObserver smsObserver;
	private PhoneCallReceiver phoneReceiver;
	private NotificationReceiver notificationReceiver;
	private ShortcutRefreshReceiver resetReceiver;
	private PackageChangeReceiver packageReceiver;
	Dialog messageDialog;
	Dialog defaultHomeDialog;
	Dialog locationDialog;
	private Dialog shareDialog;
	private Dialog rateDialog;
    String currentCity;

    private final int msgItemsLoaded = 1;
    private final int msgCounterReport = 2;
    private final int msgBadgesChanged = 3;
    private final int msgReset = 4;
    private final int msgCityLocation = 5;
    private final int msgLocationCheck = 6;
    private final int msgCityWeather = 7;
    private final int msgThemesChecked = 8;

	WorkSpace workspace;

	View bootView;
	boolean loaded;

    String tag = Launcher.class.getSimpleName();

	ArrayList appItems;
    Object loadLock = new Object();
	private Timer timer;

	final void reserved() {
	}

	final void startLoadingThread() {
        new RefreshThread(this).start();
	}

	final void sendNotificationListenBroadcasts() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent i = new Intent(NotificationListenService.ACTION_NOTIFICATION_REQUEST);
			i.putExtra(NotificationListenService.EXTRA_TYPE, 1);
			i.putExtra(NotificationListenService.EXTRA_PACKAGE,
                    ItemInfo.KEY_THEME);
			sendBroadcast(i);

			i = new Intent(NotificationListenService.ACTION_NOTIFICATION_UPDATE);
			i.putExtra(NotificationListenService.EXTRA_TYPE, 1);
			i.putExtra(NotificationListenService.EXTRA_PACKAGE,
                    ItemInfo.KEY_THEME);
			sendBroadcast(i);
		}
	}

    private void startLocationTimer() {
		timer = new Timer();
        timer.scheduleAtFixedRate(locationCheckTask, 0, locationCheckIntervalMs);
	}

	private void stopLocationTimer() {
		timer.cancel();
		timer = null;
	}
	
	TimerTask locationCheckTask = new LauncherLocationTimerTask(this);

	private void dismissLocationDialog() {
		if (locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
		}
	}

	private void showShareDialog() {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
		shareDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		shareDialog.show();
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_share_dialog, null);
		LinearLayout fbLayout = (LinearLayout) contentView.findViewById(R.id.facebook_icon_layout);
		LinearLayout twitterLayout = (LinearLayout) contentView
				.findViewById(R.id.twitter_icon_layout);
		LinearLayout googlePlusLayout = (LinearLayout) contentView
				.findViewById(R.id.google_plus_icon_layout);
		contentView.findViewById(R.id.more_share_icon_layout).setOnClickListener(Launcher.this);
		fbLayout.setOnClickListener(Launcher.this);
		twitterLayout.setOnClickListener(Launcher.this);
		googlePlusLayout.setOnClickListener(Launcher.this);
		// hide the share targets whose apps are not installed
		if (!ShareHelper.isPackageInstalled(this, "com.facebook.katana")) {
			fbLayout.setVisibility(View.GONE);
		}
		if (!ShareHelper.isPackageInstalled(this, "com.twitter.android")) {
			twitterLayout.setVisibility(View.GONE);
		}
		if (!ShareHelper.isPackageInstalled(this, "com.google.android.apps.plus")) {
			googlePlusLayout.setVisibility(View.GONE);
		}
		shareDialog.getWindow().setContentView(contentView);
	}

	private void dismissShareDialog() {
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
	}

	private boolean isAnyDialogShowing() {
		boolean isDialogShowing = false;
		if (shareDialog != null && shareDialog.isShowing()) {
			isDialogShowing = true;
		}
		if (rateDialog != null && rateDialog.isShowing()) {
			isDialogShowing = true;
		}
		if (locationDialog != null && locationDialog.isShowing()) {
			isDialogShowing = true;
		}
		if (defaultHomeDialog != null && defaultHomeDialog.isShowing()) {
			isDialogShowing = true;
		}

		return isDialogShowing;
	}

	private void showRateDialog() {
		if (rateDialog != null && rateDialog.isShowing()) {
			rateDialog.dismiss();
		}
		rateDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		rateDialog.show();
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_rate_dialog, null);
		contentView.findViewById(R.id.rate_cancel_layout).setOnClickListener(this);
		contentView.findViewById(R.id.rate_certain_layout).setOnClickListener(this);
		rateDialog.getWindow().setContentView(contentView);
	}

	private void dismissRateDialog() {
		if (rateDialog != null && rateDialog.isShowing()) {
			rateDialog.dismiss();
		}
	}

	final void checkSwitchTheme() {
        boolean hasCheck = PreferenceUtils.getBoolean(this,
                "has_check_switch_theme", false);
		Log.e(tag, "checkSwitchOs9Theme hasCheck=" + hasCheck);
		if (!hasCheck) {
			LocationInfo info = LocationHelper.getInstance().getStoredInfo(this);
			Log.e(tag, "checkSwitchOs9Theme locationcity=" + info);
			if (info != null && info.country != null) {
				Log.e(tag, "checkSwitchOs9Theme locationcity.country=" + info.country);
				if (!(info.country.equals(ApiUrls.HOME_COUNTRY)) && !(info.country.equals("Unknown"))) {
					showSwitchThemeDialog();
                    PreferenceUtils.putBoolean(this,
                            "has_check_switch_theme", true);
				}
			}
		}
	}

	private void showSwitchThemeDialog() {
		AdStatistic.recordEvent("AUTO_SWITCH_OS9_THEME");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.switch_theme_message);
		messageDialog = builder.show();
		uiHandler.postDelayed(new LauncherDismissRunnable(this), 2000);
	}


    private void initWorkspace() {
        workspace = (WorkSpace) findViewById(R.id.workspace);
        workspace.relayout();

		bootView = findViewById(R.id.boot_view);
		bootView.setOnClickListener(this);
	}

    private void startBootThread() {
        new LauncherLoadThread(this).start();
	}

    Handler uiHandler = new LauncherHandler(this);

	final void loadAppsIntoWorkspace() {
        final ArrayList<Object> unplacedItems = new ArrayList<Object>();
        synchronized (loadLock) {
			for (int i = 0; i < appItems.size(); i++) {
				Object object = appItems.get(i);
				if (object instanceof ItemInfo) {
					ItemInfo app = (ItemInfo) object;
                    Log.e(tag, "onLoadAppComplete  load app=" + app.title);
					if (app.page != -1 && app.position >= 0) {
						workspace.addShortcut(app);
					} else {
						unplacedItems.add(app);
					}
				} else if (object instanceof FolderInfo) {
					FolderInfo folder = (FolderInfo) object;
					if (folder.page != -1 && folder.position >= 0) {
						workspace.addFolderItem(folder);
					} else {
						unplacedItems.add(folder);
					}
				}
			}

            if (AppDataManager.getInstance().isReady()) {
				workspace.addEmptyPage();
			}

            // items without a valid page or position go to the last page
            for (int i = 0; i < unplacedItems.size(); i++) {
                Object object = unplacedItems.get(i);
                if (object instanceof ItemInfo) {
                    workspace.addItemToLastPage((ItemInfo) object);
                } else if (object instanceof FolderInfo) {
                    workspace.addFolderToLastPage((FolderInfo) object);
				}
			}
		}

		uiHandler.post(new LauncherInitRunnable(this));

        if (AppDataManager.getInstance().isReady()) {
            startDeviceReportThread();
		}
	}

    final void registerPackageReceiver() {
		IntentFilter filter = new IntentFilter();

		filter.addAction("android.intent.action.PACKAGE_INSTALL");
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_RESTARTED");
		filter.addAction("android.intent.action.PACKAGE_CHANGED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addAction("android.intent.action.PACKAGE_RESTARTED");
		filter.addDataScheme("package");

		if (packageReceiver == null) {
			packageReceiver = new PackageChangeReceiver(this);
		}
		registerReceiver(packageReceiver, filter);
	}

	private void unregisterPackageReceiver() {
        if (packageReceiver != null) {
			unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

    private boolean isReportDue() {
        String lastReportTime = getLastReportTime();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(date);
        if (currentDate.equals(lastReportTime)) {
            return false;
        }
        return true;
    }

    final void saveReportTime() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(date);
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = preferences.edit();
        editor.putString("last_report_time", currentDate);
		editor.commit();
	}

	private String getLastReportTime() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
        return sp.getString("last_report_time", "");
	}

    private void startReportThread() {
		new UploadInfoThread(this).start();
	}

    private void startDeviceReportThread() {
		new ReportDeviceThread(this).start();
	}

	final String buildAppsJson() {
		String result = "";
        JSONObject object = new JSONObject();
        try {
            object.put("total_app",
                    AppDataManager.getInstance().getTotalAppCount());
            object.put("category_count", AppDataManager.getInstance()
                    .getCategoryCount());
            JSONArray array = new JSONArray();
            ArrayList items = AppDataManager.getInstance()
                    .getOtherApps();
            for (int i = 0; i < items.size(); i++) {
                ItemInfo app = (ItemInfo) items.get(i);
                JSONObject item = new JSONObject();
                item.put("package", app.packageName);
                item.put("activity", app.activityName);
                array.put(item);
            }
            object.put("other_apps", array);
            result = object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            result = "";
        }
        result = Base64.encodeToString(result.getBytes(), Base64.DEFAULT);
		return result;
	}

	final boolean hasResolverActivity() {
		PackageManager pm = getPackageManager();
		Intent intent = new Intent("android.intent.action.MAIN");
		ComponentName component = new ComponentName("android",
				"com.android.internal.app.ResolverActivity");
		intent.setComponent(component);
        ResolveInfo info = pm.resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return info != null;
	}

    @TargetApi(Build.VERSION_CODES.KITKAT)
    final void registerSmsObserver() {
		unregisterSmsObserver();

		if (smsObserver == null) {
			smsObserver = new MessageCountObserver(this, new Handler());
		}
		getContentResolver().registerContentObserver(
				Uri.parse("content://sms"), true, smsObserver);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getContentResolver().registerContentObserver(
                    Telephony.MmsSms.CONTENT_URI, true, smsObserver);
		}

		int count = countUnreadSms() + countUnreadMms();
		workspace.setMessageCount(count);
	}

	private void unregisterSmsObserver() {
		try {
			if (smsObserver != null) {
				getContentResolver().unregisterContentObserver(smsObserver);
			}
		} catch (Exception e) {
		    Log.e(tag, "unListenMsg fail");
		}
		smsObserver = null;
	}

	final int countUnreadSms() {
		Cursor cursor = getContentResolver().query(Uri.parse("content://sms"),
				null, "type = 1 and read = 0", null, null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

	final int countUnreadMms() {
		Cursor cursor = getContentResolver().query(
				Uri.parse("content://mms/inbox"), null, "read = 0", null, null);
		if (cursor != null) {
			int count = cursor.getCount();
			cursor.close();
			return count;
		}
		return 0;
	}

	final void registerPhoneReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.phone.NotificationMgr.MissedCall_intent");
		filter.addAction("android.intent.action.PHONE_STATE");

		if (phoneReceiver == null) {
			phoneReceiver = new PhoneCallReceiver(this);
		}
		registerReceiver(phoneReceiver, filter);
		int count = countMissedCalls();// count of missed calls
		workspace.setPhoneCallCount(count);
	}

	private void unregisterPhoneReceiver() {
        if (phoneReceiver != null) {
			unregisterReceiver(phoneReceiver);
		}
		phoneReceiver = null;
	}

	final int countMissedCalls() {
		try {
			final String[] columns = {
					android.provider.CallLog.Calls.TYPE };
            // missed calls (type 3) that are still new
            String where = " type=? and new=?";
            String[] selectArgs = {"3", "1"};
			Cursor cursor = getContentResolver().query(
                    android.provider.CallLog.Calls.CONTENT_URI, columns,
                    where, selectArgs, "date desc");
			if (cursor != null) {
				int count = cursor.getCount();
				cursor.close();
				return count;
			}
		} catch (Exception e) {
			return 0;
		}
		return 0;
	}

	final void launchResolverIfNeeded() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !DeviceUtils.isCustomRom())  {
			startActivity(new Intent(this, ResolverActivity.class));
		}
	}

    final void registerNotificationReceiver() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(NotificationListenService.ACTION_NOTIFICATION_UPDATE);
			filter.addAction(NotificationListenService.ACTION_NOTIFICATION_CHANGE);
			filter.addAction(NotificationListenService.ACTION_NOTIFICATION_REQUEST);
			filter.addAction(NotificationListenService.ACTION_CLEAR);
			if (notificationReceiver == null) {
				notificationReceiver = new NotificationReceiver(this);
			}
			registerReceiver(notificationReceiver, filter);
		}
	}

	private void unregisterNotificationReceiver() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (notificationReceiver != null) {
				unregisterReceiver(notificationReceiver);
				notificationReceiver = null;
			}
		}
	}

    final void registerResetReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(resetAction);
		if (resetReceiver == null) {
			resetReceiver = new ShortcutRefreshReceiver(this);
		}
		registerReceiver(resetReceiver, filter);
	}

	private void unregisterResetReceiver() {
        if (resetReceiver != null) {
			unregisterReceiver(resetReceiver);
			resetReceiver = null;
		}
	}

	public void showSetDefaultHomeDialog() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.set_default_home_dilaog, null);
		defaultHomeDialog = new FullScreenDialog(this, contentView,
				R.style.Theme_dialog);

		TextView title = (TextView) contentView.findViewById(R.id.title);
		TextView message = (TextView) contentView.findViewById(R.id.message);
		String appName = getResources().getString(R.string.app_name);
		String contentText = String.format(getResources().getString(
				R.string.set_desktop_content), appName);
		message.setText(contentText);
		Button bt_ok = (Button) contentView.findViewById(R.id.btn_ok);
		bt_ok.setOnClickListener(new SetDefaultHomeListener(this));
		defaultHomeDialog.show();
	}

	public void showLocationDialog(final String city) {
		if (locationDialog != null && locationDialog.isShowing()) {
			locationDialog.dismiss();
		}
		String message = String.format(getResources().getString(R.string.location_prompt), city);
		locationDialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).create();
		locationDialog.show();
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_location_dialog, null);
		contentView.findViewById(R.id.loc_cancel_layout).setOnClickListener(this);
		contentView.findViewById(R.id.loc_certain_layout).setOnClickListener(this);
		TextView tvContent = (TextView) contentView.findViewById(R.id.loc_dialog_content);
		tvContent.setText(message);
		locationDialog.getWindow().setContentView(contentView);
		locationDialog.setOnDismissListener(new LauncherDismissListener(this));
	}

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		workspace.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.facebook_icon_layout) {
			ShareHelper.shareToPackage(Launcher.this,
					ShareHelper.FACEBOOK_PACKAGE, "Welcome!",
					"share OS9Launcher", null);
			AdStatistic.recordEvent("SHARE_DIALOG");
			dismissShareDialog();
		} else if (vId == R.id.twitter_icon_layout) {
			ShareHelper.shareToPackage(Launcher.this,
					ShareHelper.TWITTER_PACKAGE, "welcome!",
					"share OS9Launcher", null);
			AdStatistic.recordEvent("SHARE_DIALOG");
			dismissShareDialog();
		} else if (vId == R.id.google_plus_icon_layout) {
			ShareHelper.shareToPackage(Launcher.this,
					ShareHelper.GOOGLE_PLUS_PACKAGE, "welcome!",
					"share OS9Launcher", null);
			AdStatistic.recordEvent("SHARE_DIALOG");
			dismissShareDialog();
		} else if (vId == R.id.more_share_icon_layout) {
			ShareHelper.shareWithChooser(Launcher.this, "hello",
					"share OS9Launcher", null);
			AdStatistic.recordEvent("SHARE_DIALOG");
			dismissShareDialog();
		} else if (vId == R.id.rate_cancel_layout) {
			dismissRateDialog();
		} else if (vId == R.id.rate_certain_layout) {
			dismissRateDialog();
			AdStatistic.recordEvent("RATE_DIALOG");
			if (AppDataManager.getInstance().isAppInstalled(
					ApiUrls.MARKET_PACKAGE)) {
				String marketUrl = "market://details?id=" + getPackageName();
				Uri uri = Uri.parse(marketUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setPackage(ApiUrls.MARKET_PACKAGE);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Uri uri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		} else if (vId == R.id.loc_cancel_layout) {
			dismissLocationDialog();
		} else if (vId == R.id.loc_certain_layout) {
			dismissLocationDialog();
			LocationInfo info = LocationHelper.getInstance().getStoredInfo(this);
			LocationHelper.getInstance().saveCurrentLocation(this, info.city, info.country);
			LocationHelper.getInstance().requestLocation(uiHandler, msgCityLocation);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home);

		HttpUtil.fetchPopupSwitch();
		ClickCounter.getInstance().init(this, uiHandler, msgCounterReport);
		startLocationTimer();
		initWorkspace();
		startBootThread();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			int statusBarHeight = getStatusBarHeight();
			workspace.setStatusBarHeight(statusBarHeight);
			DisplayUtils.saveStatusBarHeight(statusBarHeight);
			// initWorkspace sized the pages before the status bar height was known.
			workspace.relayout();
		}

        CityDatabase.getInstance().ensureDatabase(true);
        WallpaperHelper.updateWallpaperInfo();
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
		unregisterPackageReceiver();
        unregisterSmsObserver();
		unregisterPhoneReceiver();
		unregisterNotificationReceiver();
        unregisterResetReceiver();
		stopLocationTimer();
        workspace.hideSearchPage();
	}

	@Override
    protected void onNewIntent(Intent intent) {
        workspace.onBackPressed();
	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityTracker.onActivityPaused(this);
		workspace.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

        UpgradeChecker.getInstance().checkUpdateDaily(this);
        ActivityTracker.onActivityResumed(this);

		int count = countMissedCalls();
		workspace.setPhoneCallCount(count);
		count = countUnreadSms() + countUnreadMms();
		workspace.setMessageCount(count);
		workspace.onResume();
		workspace.updateBadgeCounts();
        if (isReportDue()) {
            startReportThread();
		}

		FloatingWindow.hide();

		// 显示google play评论对话框
		if (!isAnyDialogShowing()) {
			if (new Date(System.currentTimeMillis()).getTime()
					- PreferenceUtils.getInstallTime(this) > 3 * 24 * 60
					* 60 * 1000) {
				if (PreferenceUtils.getInt(this,
                        "SHOW_RATE_DIALOG", 1) == 1) {
                    PreferenceUtils.putInt(this,
                            "SHOW_RATE_DIALOG", -1);
                    PreferenceUtils.putBoolean(this,
                            "SHOW_RATE_SETTING",
							true);
					showRateDialog();
				}
			}
		}

		// 显示分享对话框
		if (!isAnyDialogShowing()) {
			if (new Date(System.currentTimeMillis()).getTime()
					- PreferenceUtils.getInstallTime(this) > 4 * 24 * 60
					* 60 * 1000) {
				if (PreferenceUtils.getInt(this, "SHOW_SHARE_DIALOG",
						1) == 1) {
					PreferenceUtils.putInt(this, "SHOW_SHARE_DIALOG", -1);
					showShareDialog();
				}
			}
		}

		LocationInfo info = LocationHelper.getInstance().getCurrentInfo(this);
        if (info != null && info.city != null && !info.city.equals(currentCity)) {
            currentCity = new String(info.city);
		}
		// Refreshes the weather tile (not a tap on it): the city or the temperature unit may have changed.
		workspace.hideWidgetPage();
		AdLoader.getInstance().fetchFeedback(false);
		// 每24小时请求一次广告
		if (new Date(System.currentTimeMillis()).getTime()
				- Long.parseLong(PreferenceUtils.getString(
						this, "getAdSource", "0")) > 24 * 60 * 60 * 1000) {
			AdLoader.getInstance().loadAds(this);
			PreferenceUtils.putString(this, "getAdSource",
					"" + System.currentTimeMillis());
		}
	}
}
