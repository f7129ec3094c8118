/*
 * Shows a pop-up shortcut menu beside one selected desktop item, drawn in an overlay that fills
 * its parent. setSelectItem stores the item and calls refreshMenu, which fills the shared
 * menuItems, title, titleEnabled and isWeatherMode fields based on the item's kind (weather,
 * calendar, clock, theme, SMS, phone, settings, contacts or a plain app) and on content-provider
 * queries, then posts message 1 to handler. showMenu turns that state into a themed, rounded
 * LinearLayout placed beside the item and animates it out of the item's centre; hideMenu plays the
 * reverse animation. Each row hands its MenuItem to MenuItemClickListener, and the package-visible
 * helpers here open the matching system screen or dialog. dispatchDraw redraws the selected item
 * above the layer's children.
 */
package com.welrovan.app.free.widget;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.AlarmClock;
import android.provider.CalendarContract;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovan.app.free.R;
import com.welrovan.app.free.ResolverActivity;
import com.welrovan.app.free.data.CityNotifier;
import com.welrovan.app.free.data.ItemInfo;
import com.welrovan.app.free.data.ThemeInfo;
import com.welrovan.app.free.data.ThemeManager;
import com.welrovan.app.free.data.WeatherForecast;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DeviceUtils;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;

import java.util.ArrayList;

public class Touch3DLayer extends RelativeLayout {
    
    /**
     * The item whose menu is shown. refreshMenu, showMenu, buildAnimation and dispatchDraw all
     * dereference it, so setSelectItem must run before any of them.
     */
    DesktopItem selectItem;
    
    /**
     * The menu built by the latest showMenu call. refreshMenu removes it from the layer before a
     * new one is built, so only one menu is attached at a time.
     */
    LinearLayout menuLayout;
    
    private final int minVisibleCount = 1;
    
    private final int maxItemCount = 20;
    
    /**
     * Reset to 0 together with the background's alpha in setSelectItem and refreshMenu.
     */
    int backgroundAlpha = 0;
    
    /**
     * Raw list of MenuItem objects. It is filled by refreshMenu and the get* query helpers, then
     * read by showMenu to build one row per entry.
     */
    private ArrayList menuItems = new ArrayList();
    
    /**
     * Header text for the menu. refreshMenu starts with the item's own title, and some branches
     * replace it, such as the weather heading, the installed-themes heading or the no-call-record
     * message.
     */
    private String title = null;
    
    /**
     * Whether showMenu adds a header row. This changes both the rows built and the vertical offset
     * used when the menu opens above the item.
     */
    private boolean titleEnabled = true;
    
    /**
     * Set only for weather widgets. It makes showMenu use the weather colours and draw icons at
     * two thirds of the row height instead of one third.
     */
    private boolean isWeatherMode = false;
    
    private WidgetCallback workspace;
    
    private DrawFilter drawFilter;
    
    /**
     * URI scheme passed to Uri.fromParts in openAppSettings to build the app-details URI.
     */
    private final String scheme = "package";
    
    public Touch3DLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public Touch3DLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public Touch3DLayer(Context context) {
        super(context);
    }
    
    /**
     * fromIn 0 builds the show animation and any other value builds the hide animation. Both
     * combine a 200 ms scale and a 200 ms translate between the menu's own position and the centre
     * of the selected item's cell.
     */
    private AnimationSet buildAnimation(float fromX, float fromY, int fromIn) {
        Animation animation;
        AnimationSet set = new AnimationSet(true);
        if (fromIn == 0) {
            // ScaleAnimation without pivot arguments scales about the view's top-left corner, so
            // the menu grows from that corner while the translation moves it.
            animation = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F);
        } else {
            animation = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F);
        }
        animation.setDuration(200);
        set.addAnimation(animation);
        // Fill-after keeps the end state once the animation finishes, so a hidden menu stays
        // collapsed until it is removed.
        set.setFillAfter(true);
        float toX = selectItem.getAbsoluteBounds().left + DisplayUtils
                .getCellWidth() / 2;
        float toY = selectItem.getAbsoluteBounds().top + DisplayUtils
                .getCellHeight() / 2;
        // Example: item left 100 and cell width 200 give toX 200; with a menu leftMargin of 50,
        // distanceX is 150, so the show animation starts 150 px to the right at the cell centre
        // and slides back to offset 0.
        float distanceX = toX - fromX;
        float distanceY = toY - fromY;
        if (fromIn == 0) {
            animation = new TranslateAnimation(distanceX, 0.0F, distanceY, 0.0F);
        } else {
            animation = new TranslateAnimation(0.0F, distanceX, 0.0F, distanceY);
        }
        animation.setDuration(200);
        set.addAnimation(animation);
        return set;
    }
    
    /**
     * Returns "N/A" for null. Otherwise it appends the unit chosen by the temperature_unit
     * preference, which defaults to 1 (Celsius).
     */
    private String formatTemperature(String data) {
        if (data == null) {
            return "N/A";
        }
        if (PreferenceUtils.getInt(getContext(), "temperature_unit", 1) == 0) {
            // This branch needs an integer string because of Integer.parseInt. For example, "20"
            // becomes 20 * 1.8 + 32 = 68.0, truncated to 68, giving "68℉".
            data = (int) (Integer.parseInt(data) * 1.8 + 32) + "℉";
        } else {
            data = data + "℃";
        }
        return data;
    }
    
    /**
     * Adds one set_alarm item for every column of every row returned by this alarm provider,
     * labelled with the column name followed by its value. A null cursor adds nothing.
     */
    private void getAlarmClock() {
        String tag = "com.android.alarmclock";
        Uri uri = Uri.parse("content://" + tag + "/alarm");
        ContentResolver con = getContext().getContentResolver();
        Cursor cursor = con.query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    for (int a = 0; a < cursor.getColumnCount(); a++) {
                        String columnName = cursor.getColumnName(a);
                        String columnValue = cursor.getString(a);
                        menuItems.add(new MenuItem(
                                this,
                                MenuItemType.set_alarm,
                                columnName +
                                        columnValue,
                                null,
                                R.drawable.icon_alarm_colck));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
    
    /**
     * Adds up to three upcoming calendar events, labelled by title, after the add-plan item that
     * refreshMenu has already placed first.
     */
    private void getCalenderEvent() {
        ContentResolver con = getContext().getContentResolver();
        // Selects events whose start time is at or after the current epoch milliseconds.
        String time = "(dtstart >= " + System.currentTimeMillis()
                + ")";
        // The limit is written into the sort-order argument, so it caps the result at the three
        // earliest upcoming events.
        Cursor cursor = con.query(CalendarContract.Events.CONTENT_URI, null, time, null, "dtstart asc limit 3");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    int titleIndex = cursor.getColumnIndex(CalendarContract.Events.TITLE);
                    String name = cursor.getString(titleIndex);
                    menuItems.add(new MenuItem(
                            this,
                            MenuItemType.calender_event_list,
                            name,
                            null,
                            R.drawable.icon_calender_events));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
    
    /**
     * Lists the numbers of the four most recent call-log entries, newest first.
     */
    private void getContactRecord() {
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER}, null, null, "date desc limit 4");
        if (cursor != null) {
            // An empty call log adds no items. Instead the header is replaced with the no-record
            // message, and the cursor is closed here because the try/finally below is skipped.
            if (!cursor.moveToFirst()) {
                title = getContext().getString(R.string.no_contract_record);
                cursor.close();
            } else {
                try {
                    do {
                        String phone = cursor.getString(0);
                        menuItems.add(new MenuItem(this,
                                MenuItemType.contact_record, phone, null, R.drawable.icon_phone));
                    } while (cursor.moveToNext());
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }
        }
    }
    
    /**
     * Adds one contacter item per starred contact. The label is the display name and the extra
     * value is a phone number taken from a second query per contact.
     */
    private void getContacter() {
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
                ContactsContract.Contacts.STARRED + " =  1 ", null, null);// 查询已收藏的联系人
        int con = cursor != null ? cursor.getCount() : 0;
        // Prints the number of starred contacts found, or 0 when the query returns null.
        System.out.println("" + con);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Stays empty when the contact has no phone rows.
                    String phoneNumber = "";
                    int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                    long contactId = cursor.getLong(idColumn);
                    Cursor cursorPhone = getContext().getContentResolver()
                            .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" +
                                            Long.toString(contactId), null,
                                    null);
                    // When a contact has several numbers, each pass overwrites phoneNumber, so the
                    // last row returned is the one kept.
                    while (cursorPhone.moveToNext()) {
                        int numberIndex = cursorPhone.getColumnIndex(ContactsContract
                                .CommonDataKinds.Phone.NUMBER);
                        phoneNumber = cursorPhone.getString(numberIndex);
                    }
                    cursorPhone.close();
                    int nameColumn = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String contactName = cursor.getString(nameColumn);
                    menuItems.add(new MenuItem(
                            this,
                            MenuItemType.contacter,
                            contactName,
                            phoneNumber,
                            R.drawable.icon_contact));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
    
    /**
     * Adds one set_theme item per installed theme, carrying the theme name as label and its
     * package name as the extra value.
     */
    private void getLocalTheme() {
        ArrayList list = new ArrayList();
        list = ThemeManager.getInstance().getInstalledThemes();
        if (list != null) {
            title = getContext().getString(R.string.installed_theme);
        }
        for (int a = 0; a < list.size(); a++) {
            menuItems.add(new MenuItem(
                    this,
                    MenuItemType.set_theme,
                    ((ThemeInfo) list.get(a)).name,
                    ((ThemeInfo) list.get(a)).packageName,
                    R.drawable.icon_my_theme));
        }
    }
    
    /**
     * Adds the four newest inbox messages, with the body as label and the sender address as the
     * extra value.
     */
    private void getSMSList() {
        Uri uriSms = Uri.parse("content://sms/inbox");
        ContentResolver resolver = getContext().getContentResolver();
        Cursor cursor = resolver
                .query(uriSms, new String[]{"body", "address"}, null, null, "date desc limit 4");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    menuItems.add(new MenuItem(
                            this,
                            MenuItemType.sms_list,
                            cursor.getString(0),
                            cursor.getString(1),
                            R.drawable.icon_sms_list));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }
    
    private void getUsingTime() {
        
    }
    
    private void initViews() {
        
    }
    
    /**
     * Opens the system app-details screen for packageName through a package: URI.
     */
    void openAppSettings(String packageName) {
        Intent settingIntent = new Intent();
        settingIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts(scheme, packageName, null);
        if (uri != null) {
            settingIntent.setData(uri);
            getContext().startActivity(settingIntent);
        }
    }
    
    /**
     * Rebuilds the menu model for selectItem without creating views. showMenu builds the views
     * later from menuItems, title, titleEnabled and isWeatherMode.
     */
    private void refreshMenu() {
        if (menuLayout != null) {
            // The animation is cleared before removal so a running show or hide animation does not
            // keep acting on the discarded layout.
            menuLayout.clearAnimation();
            removeView(menuLayout);
        }
        getBackground().setAlpha(0);
        backgroundAlpha = 0;
        
        menuItems.clear();
        title = selectItem.getItemInfo().title;
        isWeatherMode = false;
        // A theme title mode of 1 turns the header on by default; the BoostView and DownloadWidget
        // branches turn it off again.
        if (ThemeManager.getInstance().getTitleMode() == 1) {
            titleEnabled = true;
        } else {
            titleEnabled = false;
        }
        
        // The branch order matters. The widget type checks run before the SMS and phone app
        // checks, and the contacts activity check is only reached when none of the earlier ones
        // match.
        if (selectItem instanceof WeatherWidget) {
            isWeatherMode = true;
            title = getContext().getString(R.string.weather_forcast);
            ArrayList list = CityNotifier.getInstance().getForecastList();
            if (list != null) {
                // Forecast items are added only when the list holds more than three entries, and
                // then exactly the first four days are used. Each label reads like "date min-max",
                // with both temperatures passed through formatTemperature.
                if (list.size() > 3) {
                    for (int a = 0; a < 4; a++) {
                        menuItems.add(new MenuItem(
                                this,
                                MenuItemType.weather_forcast,
                                ((WeatherForecast) list.get(a)).date +
                                        " " +
                                        formatTemperature(((WeatherForecast) list.get(a)).minTemperature) +
                                        "-" +
                                        formatTemperature(((WeatherForecast) list.get(a)).maxTemperature),
                                null,
                                ((WeatherForecast) list.get(a)).iconResId));
                    }
                }
            }
        } else if (selectItem instanceof BoostView) {
            // No items are added and the header is off, so showMenu builds a menu with no
            // children, and hideMenu then skips its animation.
            titleEnabled = false;
        } else if (selectItem instanceof CalendarWidget) {
            // The add-plan entry goes in first so it stays at the top above the event titles added
            // by getCalenderEvent.
            menuItems.add(new MenuItem(
                    this,
                    MenuItemType.add_calender_event,
                    getContext().getString(R.string.add_day_plan),
                    null,
                    R.drawable.icon_add_content));
            getCalenderEvent();
        } else if (selectItem instanceof ClockWidget) {
            // The set-alarm entry is added before getAlarmClock so it stays first in the list.
            menuItems.add(new MenuItem(
                    this,
                    MenuItemType.set_alarm,
                    getContext().getString(R.string.set_alarm_colck),
                    null,
                    R.drawable.icon_alarm_colck));
            getAlarmClock();
        } else if (selectItem instanceof ThemeItem) {
            getLocalTheme();
        } else if (selectItem instanceof DownloadWidget) {
            titleEnabled = false;
        } else if (selectItem.getItemInfo().type == ItemInfo.TYPE_SMS) {
            menuItems.add(new MenuItem(
                    this,
                    MenuItemType.send_sms,
                    getContext().getString(R.string.send_sms),
                    null,
                    R.drawable.icon_change_name));
            getSMSList();
        } else if (selectItem.getItemInfo().type == ItemInfo.TYPE_PHONE) {
            getContactRecord();
        } else if (selectItem instanceof SettingItem) {
            // 如果当前的默认桌面不是本应用,添加设为默认桌面的菜单
            String defaultPackageName = PreferenceUtils.getDefaultLauncherPackage(getContext());
            // The set-default-desktop entry appears only while the stored default launcher package
            // differs from this app's package. The follow, praise and feedback entries are always
            // added.
            if (!getContext().getPackageName().equals(defaultPackageName)) {
                menuItems.add(new MenuItem(
                        this,
                        MenuItemType.set_default_app,
                        getContext().getString(R.string.default_desktop),
                        null,
                        R.drawable.icon_set_home));
            }
            // 添加关注我们的菜单
            menuItems.add(new MenuItem(
                    this,
                    MenuItemType.focus_us,
                    getContext().getString(R.string.setting_focus_me),
                    null,
                    R.drawable.icon_focus_us));
            // 添加好评的菜单
            menuItems.add(new MenuItem(
                    this,
                    MenuItemType.praise_us,
                    getContext().getString(R.string.praise_us),
                    null,
                    R.drawable.icon_praise_us));
            // 添加反馈的菜单
            menuItems.add(new MenuItem(
                    this,
                    MenuItemType.feedback,
                    getContext().getString(R.string.feed_back),
                    null,
                    R.drawable.icon_feedback));
        } else if (selectItem.getItemInfo().activityName
                .equals("com.android.contacts.activities.PeopleActivity")) {
            getContacter();
        } else {
            // Fallback for any other item: an app-details entry and a rename entry.
            menuItems.add(new MenuItem(
                    this,
                    MenuItemType.app_detail,
                    getContext().getString(R.string.app_detail_list),
                    null,
                    R.drawable.icon_app_detail));
            
            menuItems.add(new MenuItem(
                    this,
                    MenuItemType.change_name,
                    getContext().getString(R.string.change_name),
                    null,
                    R.drawable.icon_change_name));
        }
        // The handler is told that the menu model is ready.
        handler.sendEmptyMessage(1);
    }
    
    final void addCalendarEvent() {
        // An INSERT intent on the events URI asks the calendar app to open its new-event editor.
        Intent intent = new Intent("android.intent.action.INSERT");
        intent.setData(CalendarContract.Events.CONTENT_URI);
        getContext().startActivity(intent);
    }
    
    final void openAlarmSetting() {
        Intent it = new Intent(AlarmClock.ACTION_SET_ALARM);
        getContext().startActivity(it);
    }
    
    /**
     * Starts the home intent aimed at the system resolver so the user can choose a home app.
     */
    final void goHome() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ComponentName cn = new ComponentName("android",
                "com.android.internal.app.ResolverActivity");
        homeIntent.setComponent(cn);
        getContext().startActivity(homeIntent);
        // Before API 21, on devices without the system resolver, the app's own ResolverActivity is
        // started as well.
        if (Build.VERSION.SDK_INT < 21 && !DeviceUtils.hasSystemResolver()) {
            Intent intent = new Intent(getContext(), ResolverActivity.class);
            getContext().startActivity(intent);
        }
    }
    
    final void reportMenuClick(String packageName, String menuType) {
        // Each call starts a new ReportMenuThread with the package name and menu type.
        new ReportMenuThread(this, packageName, menuType).start();
    }
    
    final void sendSms(String phoneNumber) {
        Uri smsToUri = null;
        // A null number opens the SMS composer with no recipient ("smsto:").
        if (phoneNumber != null) {
            smsToUri = Uri.parse("smsto:" + phoneNumber);
        } else {
            smsToUri = Uri.parse("smsto:");
        }
        Intent it = new Intent(Intent.ACTION_SENDTO, smsToUri);
        getContext().startActivity(it);
    }
    
    final void showFocusDialog() {
        View v = inflate(getContext(), R.layout.notification_example_layout, null);
        // Each of the three icons in the inflated layout gets its own listener bound to this
        // layer.
        v.findViewById(R.id.facebook_icon).setOnClickListener(new OpenHelpUrlListener(this));
        v.findViewById(R.id.twitter_icon).setOnClickListener(new OpenSiteUrlListener(this));
        v.findViewById(R.id.google_plus_icon).setOnClickListener(new OpenPolicyUrlListener(this));
        // The dialog has only a cancel button; all actions come from the icon listeners.
        new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT).setTitle(getContext().getString(R.string.setting_focus_me))
                .setView(v)
                .setNegativeButton(getContext().getString(R.string.upgrade_cancel), null).create()
                .show();
    }
    
    final void showRenameDialog() {
        EditText et = new EditText(getContext());
        et.setHint(getContext().getString(R.string.please_input_new_name));
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getContext().getString(R.string.change_name)).setView(et);
        // RenameDialogListener receives the EditText so the positive button can act on what the
        // user typed.
        builder.setPositiveButton("ok", new RenameDialogListener(this, et))
                .setNegativeButton(getContext().getString(R.string.upgrade_cancel), null).create().show();
    }
    
    /**
     * Created during construction, before any menu exists; refreshMenu and hideMenu post messages
     * 1 and 20 to it.
     */
    Handler handler = new FadeHandler(this);
    
    /**
     * Does nothing before the first showMenu. An empty menu posts message 20 right away because
     * there is nothing to animate; otherwise HideAnimListener gets the end of the shrink
     * animation.
     */
    public void hideMenu() {
        if (menuLayout == null) {
            return;
        }
        if (menuLayout.getChildCount() < 1) {
            handler.sendEmptyMessage(20);
            return;
        }
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) menuLayout
                .getLayoutParams();
        // The hide animation uses the same margins the show animation started from, so the menu
        // collapses back toward the item's cell centre.
        AnimationSet as = buildAnimation(param.leftMargin, param.topMargin, 1);
        as.setAnimationListener(new HideAnimListener(this));
        menuLayout.startAnimation(as);
    }
    
    /**
     * The item is stored before refreshMenu runs because refreshMenu reads it. The layer is then
     * made visible.
     */
    public void setSelectItem(DesktopItem selectItem) {
        this.selectItem = selectItem;
        getBackground().setAlpha(0);
        backgroundAlpha = 0;
        refreshMenu();
        setVisibility(VISIBLE);
    }
    
    /**
     * Builds a new menu view from the state left by refreshMenu, so refreshMenu must have run for
     * the current item. Every colour string from ThemeManager goes through Color.parseColor.
     */
    public void showMenu() {
        AdStatistic.recordEvent("3D_TOUCH_SHOW");
        menuLayout = new LinearLayout(getContext());
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        // 区域间隔设置是否为1
        int item_space = ThemeManager.getInstance().getTitleDivider();
        // item间隔设置是否为1
        int inner_space = ThemeManager.getInstance().getItemDivider();
        // 区域间横线颜色
        String split_color = ThemeManager.getInstance().getDividerColor();
        // 背景色
        String bg_color = "";
        // 文字色
        String text_color = "";
        if (isWeatherMode) {
            bg_color = ThemeManager.getInstance().getWeatherBgColor();
            text_color = ThemeManager.getInstance().getWeatherTextColor();
        } else {
            bg_color = ThemeManager.getInstance().getMenuBgColor();
            text_color = ThemeManager.getInstance().getMenuTextColor();
        }
        
        // 圆角矩形
        int radius = ThemeManager.getInstance().getMenuRadius();
        // Scales the theme radius in proportion to screen width, with integer division. For
        // example, radius 20 on a 720 px-wide screen gives 20 * 720 / 1080 = 13.
        radius = radius * DisplayUtils.getScreenWidth() / 1080;
        // All eight values are the same, giving equal x and y radii for the four corners; null
        // inner values make the shape a filled rectangle.
        float[] outerR = new float[]{radius, radius, radius, radius, radius, radius, radius,
                radius};
        
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(Color.parseColor(bg_color));
        menuLayout.setBackgroundDrawable(drawable);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(DisplayUtils
                .getMenuWidth(), LayoutParams.WRAP_CONTENT);
        
        // Items in the left half align the menu's left edge with the item. Others align its right
        // edge: with left 800, cell width 200, menu width 500 and gap 20, leftMargin = 800 + 200 -
        // 500 + 10 = 510.
        if (selectItem.getAbsoluteBounds().left < DisplayUtils
                .getScreenWidth() / 2) {
            param.leftMargin = selectItem.getAbsoluteBounds().left + DisplayUtils
                    .getCellGap() / 2;
        } else {
            param.leftMargin = selectItem.getAbsoluteBounds().left + DisplayUtils
                    .getCellWidth() - DisplayUtils
                    .getMenuWidth() + DisplayUtils
                    .getCellGap() / 2;
        }
        // Items above the middle, less half a cell, open the menu downward from their bottom edge
        // minus the theme offset. Lower items open it upward.
        if (selectItem.getAbsoluteBounds().top < DisplayUtils
                .getScreenHeight() / 2 - DisplayUtils
                .getCellHeight() / 2) {
            param.topMargin = selectItem.getAbsoluteBounds().bottom - DisplayUtils
                    .getMenuTopOffset();
        } else {
            // Opening upward uses one row height per entry plus one for the header. With a row
            // height of 100, three items and a header, topMargin is top - 400. The 1 px dividers
            // are not counted.
            if (titleEnabled) {
                param.topMargin = selectItem.getAbsoluteBounds().top - DisplayUtils
                        .getMenuItemHeight() * (menuItems.size() + 1);
            } else {
                param.topMargin = selectItem.getAbsoluteBounds().top - DisplayUtils
                        .getMenuItemHeight() * menuItems.size();
            }
        }
        menuLayout.setLayoutParams(param);
        if (titleEnabled) {
            RelativeLayout layout = new RelativeLayout(getContext());
            LinearLayout.LayoutParams titleParam = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DisplayUtils.getMenuItemHeight());
            layout.setLayoutParams(titleParam);
            TextView titleTv = new TextView(getContext());
            titleTv.setText(title);
            titleTv.setTextColor(Color.parseColor(text_color));
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setSingleLine(true);
            RelativeLayout.LayoutParams titleTvParam = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Changes titleParam after it was assigned to the header row; the same params object
            // is used when the row is laid out.
            titleParam.setMargins(DisplayUtils
                    .getMenuItemHeight() / 5, 0, 0, 0);
            titleTvParam.addRule(RelativeLayout.CENTER_VERTICAL);
            titleTv.setLayoutParams(titleTvParam);
            layout.addView(titleTv);
            menuLayout.addView(layout);
            // A 1 px line under the header is added only when the theme's title divider setting is
            // 1.
            if (item_space == 1) {
                View v = new View(getContext());
                v.setBackgroundColor(Color.parseColor(split_color));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, 1);
                v.setLayoutParams(params);
                menuLayout.addView(v);
            }
        }
        
        for (int a = 0; a < menuItems.size(); a++) {
            LinearLayout ll = new LinearLayout(getContext());
            ll.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, DisplayUtils.getMenuItemHeight());
            ll.setLayoutParams(llParam);
            ImageView iv = new ImageView(getContext());
            iv.setImageResource(((MenuItem) menuItems.get(a)).iconRes);
            int height;
            if (isWeatherMode) {
                // Weather icons are drawn at two thirds of the row height and other icons at one
                // third. For example, a 90 px row gives 60 px or 30 px.
                height = DisplayUtils.getMenuItemHeight() * 2 / 3;
            } else {
                height = DisplayUtils.getMenuItemHeight() * 1 / 3;
            }
            LinearLayout.LayoutParams ivParam = new LinearLayout.LayoutParams(height, height);
            ivParam.setMargins(DisplayUtils.getMenuItemHeight() / 5, 0, 0, 0);
            ivParam.gravity = Gravity.CENTER_VERTICAL;
            iv.setLayoutParams(ivParam);
            ll.addView(iv);
            
            TextView tv = new TextView(getContext());
            tv.setText(((MenuItem) menuItems.get(a)).label);
            tv.setTextColor(Color.parseColor(text_color));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tv.setEllipsize(TextUtils.TruncateAt.END);
            tv.setSingleLine(true);
            LinearLayout.LayoutParams tvParam = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tvParam.setMargins(DisplayUtils.getMenuItemHeight() / 5, 0, 0, 0);
            tvParam.gravity = Gravity.CENTER_VERTICAL;
            // Weight 1 lets the label take the width left after the icon, where single-line
            // ellipsizing cuts off long text such as SMS bodies.
            tvParam.weight = 1;
            tv.setLayoutParams(tvParam);
            ll.addView(tv);
            
            ll.setOnClickListener(new MenuItemClickListener(this, (MenuItem) menuItems.get(a)));
            menuLayout.addView(ll);
            if (inner_space == 1) {
                // Dividers go only between rows, never after the last one.
                if (a < menuItems.size() - 1) {
                    View v = new View(getContext());
                    v.setBackgroundColor(Color.parseColor(split_color));
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, 1);
                    v.setLayoutParams(params);
                    menuLayout.addView(v);
                }
            }
        }
        addView(menuLayout);
        // Starts the grow animation from the menu's final margins, so it appears to come out of
        // the selected item's centre.
        AnimationSet as = buildAnimation(param.leftMargin, param.topMargin, 0);
        menuLayout.startAnimation(as);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see android.view.View#dispatchDraw(android.graphics.Canvas)
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The filter is created once and reused on every draw. It turns on anti-aliasing and
        // bitmap filtering for everything drawn in this layer.
        if (drawFilter == null) {
            drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                    | Paint.FILTER_BITMAP_FLAG);
        }
        canvas.setDrawFilter(drawFilter);
        super.dispatchDraw(canvas);
        // After the children, the selected item is drawn again over the layer, using a copy of its
        // bounds.
        Rect temp = new Rect(selectItem.getBounds());
        selectItem.drawInParent(canvas, temp, true);
    }
    
    public DesktopItem getSelectItem() {
        return selectItem;
    }
    
    public WidgetCallback getWorkspace() {
        return workspace;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Called once the layout has been inflated; initViews has an empty body.
        initViews();
    }
    
    public void setWorkspace(WidgetCallback workspace) {
        this.workspace = workspace;
    }
}
