/*
 * Runs the settings screen. onCreate fills the label arrays and sends every row, social icon and
 * checkbox to this activity or its listener objects. onResume refreshes the screen each time it
 * returns: it hides the floating window, resets the home and notification checkboxes from saved
 * and system state, and shows or hides two badge icons from a loader flag and preferences.
 * handleHomeCheck and handleNotifyCheck are false only while this class calls setChecked itself,
 * so anything reading them can tell those calls from a user's tap. Clicks open other activities,
 * start market or web view intents, or run an update check that reports to updateCallback.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.NotificationCache;
import com.welrovan.app.free.service.NotificationListenService;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.DeviceUtils;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.UpdateListener;
import com.welrovan.app.free.utils.UpgradeChecker;
import com.welrovan.app.free.widget.FloatingWindow;

public class SettingActivity extends Activity implements View.OnClickListener {

    private LinearLayout rateUsLayout;

    /**
     * Parallel with textColorLabels: index 0 is white and index 1 is black. The labels are filled
     * in onCreate.
     */
    int[] textColorValues = { TEXT_COLOR_WHITE, TEXT_COLOR_BLACK};
    String[] textColorLabels = new String[2];

    Handler handler = new Handler();
    boolean notificationEnabled;
    CheckBox notificationCheckBox;
    ImageView newReplyIcon;
    private ImageView newFeatureIcon;

    public static String TEXT_COLOR_KEY = "text_color";
    public static String ICON_SIZE_KEY = "icon_size";
    public static String LABEL_SIZE_KEY = "label_size";
    public static int TEXT_COLOR_WHITE = 0;
    public static int TEXT_COLOR_BLACK = 1;
    CheckBox homeCheckBox;
    int textColor;
    boolean handleHomeCheck;
    boolean handleNotifyCheck;
    /**
     * Parallel with sizeLabels, whose length is taken from this array. onCreate fills exactly
     * three label slots, so adding a size here also needs a new label there.
     */
    int[] sizeValues = new int[] {
            DisplayUtils.SIZE_SMALL,
            DisplayUtils.SIZE_MIDDLE,
            DisplayUtils.SIZE_BIG};
    String[] sizeLabels = new String[sizeValues.length];

    /**
     * Each listener object is built with this activity during field initialisation, so it keeps a
     * reference to the activity.
     */
    CompoundButton.OnCheckedChangeListener homeCheckListener = new HomeCheckListener(this);

    //检查更新的回调
    UpdateListener updateCallback = new SettingUpdateListener(this);

    CompoundButton.OnCheckedChangeListener notifyCheckListener = new NotificationCheckListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home_seting_layout);
        Log.d("Activity", getClass().getName().toString());

        // Resources can only be read once the activity is attached, so the labels are filled here
        // and not in the field initialisers.
        textColorLabels[0] = getString(R.string.setting_text_color_white);
        textColorLabels[1] = getString(R.string.setting_text_color_black);

        this.sizeLabels[0] = getString(R.string.setting_size_small);
        this.sizeLabels[1] = getString(R.string.setting_size_middle);
        this.sizeLabels[2] = getString(R.string.setting_size_big);
        bindViews();
    }

    private void bindViews() {
        findViewById(R.id.hide_app).setOnClickListener(this);
        findViewById(R.id.display_settings).setOnClickListener(this);
        // Kept in a field so its visibility can be changed. It is forced visible only when
        // SHOW_RATE_SETTING is true, which defaults to false; otherwise it keeps the visibility
        // set by the layout.
        this.rateUsLayout = (LinearLayout) findViewById(R.id.rate_us);
        this.rateUsLayout.setOnClickListener(this);
        findViewById(R.id.feedback_us).setOnClickListener(this);
        findViewById(R.id.check_update).setOnClickListener(this);
        findViewById(R.id.goto_forum).setOnClickListener(this);
        findViewById(R.id.weather_loaction).setOnClickListener(this);
        findViewById(R.id.facebook_icon).setOnClickListener(this);
        findViewById(R.id.twitter_icon).setOnClickListener(this);
        findViewById(R.id.google_plus_icon).setOnClickListener(this);

        homeCheckBox = (CheckBox) findViewById(R.id.set_home_checkbox);
        homeCheckBox.setOnCheckedChangeListener(homeCheckListener);
        notificationCheckBox = (CheckBox) findViewById(R.id.set_notification_checkbox);
        notificationCheckBox.setOnCheckedChangeListener(notifyCheckListener);
        newReplyIcon = (ImageView) findViewById(R.id.new_reply);

        TextView currentVersionView = (TextView)findViewById(R.id.current_version);
        currentVersionView.setText(PreferenceUtils.getVersionName(this));

        newFeatureIcon = (ImageView) findViewById(R.id.new_feature_display);

        if (PreferenceUtils.getBoolean(this, "SHOW_RATE_SETTING", false)) {
            this.rateUsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the onActivityResumed call in onResume.
        ActivityTracker.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
        // Runs on every return to this screen, so the checkboxes reflect changes made in system
        // settings while the user was away.
        FloatingWindow.hide();
        updateHomeCheckBox();
        updateNotificationCheckBox();
        // The new-reply badge follows AdLoader.initialized as it stands at resume time.
        if (AdLoader.initialized) {
            newReplyIcon.setVisibility(View.VISIBLE);
        } else {
            newReplyIcon.setVisibility(View.GONE);
        }
        // Both keys default to true, so on a fresh install the badge shows until both flags have
        // been saved as false.
        if (PreferenceUtils.getBoolean(this, DisplaySettingsActivity.TEXT_COLOR_NEW_FEATURE_KEY, true) ||
                PreferenceUtils.getBoolean(this, DisplaySettingsActivity.EFFECT_NEW_FEATURE_KEY, true)) {
            this.newFeatureIcon.setVisibility(View.VISIBLE);
        } else {
            this.newFeatureIcon.setVisibility(View.GONE);
        }
    }

    /**
     * If the system chooser cannot be resolved, the set-home row is hidden and handleHomeCheck is
     * left as it was. Otherwise handleHomeCheck is false only while this method sets the box from
     * saved state, and true afterwards.
     */
    private void updateHomeCheckBox() {
        if (!canResolveHomeSettings()) {
            findViewById(R.id.set_home_frame).setVisibility(View.GONE);
            return;
        } else {
            handleHomeCheck = false;
            String launcherPackage = PreferenceUtils.getDefaultLauncherPackage(this);
            // Checked when the saved default launcher package is this app. In that case the row is
            // hidden; otherwise the row is shown and the box is unchecked.
            if (getPackageName().equals(launcherPackage)) {
                homeCheckBox.setChecked(true);
                findViewById(R.id.set_home_frame).setVisibility(View.GONE);
            } else {
                findViewById(R.id.set_home_frame).setVisibility(View.VISIBLE);
                homeCheckBox.setChecked(false);
            }
            handleHomeCheck = true;
        }
    }

    /**
     * notificationEnabled keeps the state seen on the previous resume, so the cache is cleared
     * only when the state changes from enabled to disabled. For example, if the service was on at
     * the last resume and is off now, the cache is cleared and ACTION_CLEAR is broadcast once; the
     * next resume finds notificationEnabled false and does nothing.
     */
    private void updateNotificationCheckBox() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handleNotifyCheck = false;
            if (NotificationListenService.isEnabled(this)) {
                notificationEnabled = true;
                notificationCheckBox.setChecked(true);
            } else {
                if (notificationEnabled) {
                    NotificationCache.getInstance().clear();
                    Intent clearIntent = new Intent(NotificationListenService.ACTION_CLEAR);
                    sendBroadcast(clearIntent);
                }
                notificationEnabled = false;
                notificationCheckBox.setChecked(false);
            }
            // Like handleHomeCheck, this is false only while the box is set from system state.
            handleNotifyCheck = true;
        } else {
            // Below API 18 the whole notification row is hidden, and the flags and checkbox are
            // left untouched.
            findViewById(R.id.notification_setting).setVisibility(View.GONE);
        }
    }

    final void openNotificationSettings() {
        Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        // FLAG_ACTIVITY_NEW_TASK starts the system settings screen in its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Asks whether the framework's chooser component exists on this device; resolveActivity
     * returns null when it does not.
     */
    private boolean canResolveHomeSettings() {
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null;
    }

    /**
     * Opens the system chooser for the HOME category. Below Lollipop on a ROM that DeviceUtils
     * does not report as custom, this app's own ResolverActivity is started next, so it opens
     * above the chooser.
     */
    final void openHomeSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
        startActivity(intent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && !DeviceUtils.isCustomRom()) {
            startActivity(new Intent(this, ResolverActivity.class));
        }
    }

    OnOptionSelectedListener textColorCallback = new SettingTextColorSelectListener(this);

    /**
     * Compares the view id against an if/else chain; a click whose id matches none of the branches
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        Intent intent;
        Uri uri;
        final int id = view.getId();
        if (id == R.id.display_settings) {
            startActivity(new Intent(this, DisplaySettingsActivity.class));
        } else if (id == R.id.rate_us) {
            AdStatistic.recordEvent("SETTING_RATE");
            // When the market package is installed, opens this app's details page and restricts
            // the intent to that package. Otherwise opens a fixed web address in whichever viewer
            // handles it.
            if (AppDataManager.getInstance().isAppInstalled(ApiUrls.MARKET_PACKAGE)) {
                Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                intent = new Intent(Intent.ACTION_VIEW, marketUri);
                intent.setPackage(ApiUrls.MARKET_PACKAGE);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                Uri tencentAppUri = Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.appvv.halolauncher");
                intent = new Intent(Intent.ACTION_VIEW, tencentAppUri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else if (id == R.id.feedback_us) {
            intent = new Intent(this, FeedBackActivity.class);
            startActivity(intent);
        } else if (id == R.id.check_update) {
            AdStatistic.recordEvent("SETTING_CHECK_UPDATE");
            // The result of the check is delivered to updateCallback, which holds this activity.
            UpgradeChecker.getInstance().checkUpdate(this, this.updateCallback);
        } else if (id == R.id.hide_app) {
            intent = new Intent(this, HideAppActivity.class);
            startActivity(intent);

        } else if (id == R.id.weather_loaction) {
            intent = new Intent(this, SettingWeatherActivity.class);
            startActivity(intent);

        } else if (id == R.id.goto_forum) {
            // The forum, Facebook, Twitter and Google Plus rows each open a URL from ApiUrls with
            // a plain ACTION_VIEW intent.
            uri = Uri.parse(ApiUrls.getForumUrl());
            intent = new Intent(Intent.ACTION_VIEW, uri);
            AdStatistic.recordEvent("SETTING_CLUB");
            startActivity(intent);
        } else if (id == R.id.facebook_icon) {
            uri = Uri.parse( ApiUrls.getFacebookUrl() );
            intent = new Intent( Intent.ACTION_VIEW, uri );
            startActivity( intent );
        } else if (id == R.id.twitter_icon) {
            uri = Uri.parse( ApiUrls.getTwitterUrl() );
            intent = new Intent( Intent.ACTION_VIEW, uri );
            startActivity( intent );
        } else if (id == R.id.google_plus_icon) {
            uri = Uri.parse( ApiUrls.getGooglePlusUrl() );
            intent = new Intent( Intent.ACTION_VIEW, uri );
            startActivity( intent );
        }
    }
}
