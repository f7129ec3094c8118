/*
 * Models one launcher item and persists it through a content provider. loadItems reads every row
 * into ItemInfo objects. saveItem inserts or updates one row and then clears whatever else held
 * the same slot. launchItem opens the screen behind a built-in item. The create* factories build
 * built-in items with blank icons. The market settings used by the ad item are kept in preferences
 * through the save/get pairs. page and position are the live slot, while storedPage and
 * storedPosition keep the slot last read from the database.
 */
package com.welrovan.app.free.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.welrovan.app.free.CityListActivity;
import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.R;
import com.welrovan.app.free.SettingActivity;
import com.welrovan.app.free.ThemeActivity;
import com.welrovan.app.free.WallpaperActivityOnline;
import com.welrovan.app.free.WeatherDetailActivity;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * One launcher slot, stored as a row under Provider.APP_INFO_URI and matched by package plus
 * activity. Built-in items use a KEY_ string as both their package and their activity.
 */
public class ItemInfo {
    /**
     * Type codes are compared with == in launchItem. They are never written to or read from the
     * database, so an item from loadItems has type 0 until a caller sets it.
     */
    public static int TYPE_SMS = 1;
    public static int TYPE_PHONE = 2;
    public static int TYPE_BOOST = 3;
    public static int TYPE_CALENDAR = 4;
    public static int TYPE_CLOCK = 5;
    public static int TYPE_WEATHER = 6;
    public static int TYPE_WALLPAPER = 7;
    public static int TYPE_SETTINGS = 8;
    public static int TYPE_THEME = 9;
    public static int TYPE_MARKET = 10;
    public static int TYPE_AD = 11;
    /**
     * Each KEY_ string is both the package and the activity of its built-in row, so these rows are
     * matched by the same package/activity lookup as installed apps.
     */
    public static String KEY_BOOST = "boost";
    public static String KEY_WALLPAPER = "wallpaper";
    public static String KEY_SETTINGS = "home.setting";
    public static String KEY_THEME = "theme";
    public static String KEY_WEATHER = "weather";
    /**
     * Package and activity of the built-in market item; it is also one of the substrings that
     * turns on the icon log in loadItems and saveItem.
     */
    public static String MARKET_PACKAGE_V8 = "com.appvv.v8.market";
    public static String AD_PACKAGE = "com.appvv.ad";
    /**
     * AD_ACTIVITY, MARKET_PACKAGE and MARKET_URL are also the defaults that getMarketActivity,
     * getMarketPackage and getMarketDownloadUrl return when nothing is saved.
     */
    public static String AD_ACTIVITY = "com.vshare.market.lite.SplashActivity";
    public static String MARKET_PACKAGE = "com.vshare.market.lite";
    public static String MARKET_URL = "https://play.google.com/store/apps/details?id=com.vshare.market.lite";
    /**
     * Preference keys read and written by the market getters and setters below.
     */
    public static String KEY_MARKET_ACTIVITY = "market_activity";
    public static String KEY_MARKET_PKGNAME = "market_pkgname";
    public static String KEY_MARKET_DOWNLOAD_URL = "market_download_url";
    public static String KEY_MARKET_UPDATE_TIME = "market_update_time";
    public String title;
    public int type;
    /**
     * activityClass, marketPackage and url are set only by createAdItem and are not stored in the
     * database.
     */
    public String activityClass;
    public String marketPackage;
    public String url;
    public String summary;
    public String description;
    /**
     * packageName and activityName together key the database row; saveItem needs packageName
     * non-null for its log check.
     */
    public String packageName;
    public String activityName;
    /**
     * True only for items from the create* factories; it is not stored, so loaded items have
     * false. systemFlag is the stored counterpart.
     */
    public boolean isBuiltIn;
    public long folderId;
    public int page;
    public int position;
    /**
     * The slot as last read by loadItems; saveItem logs these but never writes them.
     */
    public int storedPage;
    public int storedPosition;
    /**
     * Stored in the issystem column; the factories set 1 and the constructor 0.
     */
    public int systemFlag;
    /**
     * May be null after loadItems; saveItem then writes a null icon when it inserts.
     */
    public Bitmap icon;
    /**
     * Projection for both queries; saveItem's query uses only the row count.
     */
    private static String[] COLUMNS = new String[]{"_id", "title", "activity", "package", "icon", "issystem", "page", "position", "folder_id"};

    /**
     * A value of -1 in page or position means the item is not placed, and saveItem then skips the
     * slot cleanup. A folderId of -1 means the item sits on the desktop rather than in a folder.
     */
    public ItemInfo() {
        this.isBuiltIn = false;
        this.packageName = null;
        this.activityName = null;
        this.title = null;
        this.folderId = -1L;
        this.page = -1;
        this.position = -1;
        this.storedPage = -1;
        this.storedPosition = -1;
        this.systemFlag = 0;
        this.icon = null;
    }

    /**
     * Throws if other has a null packageName, activityName or title. The icon bitmap is shared
     * with other, not copied. type, activityClass, marketPackage, url, summary and description are
     * not copied, and isBuiltIn is always false.
     */
    public ItemInfo(ItemInfo other) {
        this.isBuiltIn = false;
        this.packageName = new String(other.packageName);
        this.activityName = new String(other.activityName);
        this.title = new String(other.title);
        this.folderId = other.folderId;
        this.page = other.page;
        this.position = other.position;
        this.storedPage = other.storedPage;
        this.storedPosition = other.storedPosition;
        this.systemFlag = other.systemFlag;
        this.icon = other.icon;
    }

    /**
     * Built-in items get systemFlag 1 and a blank ARGB_8888 bitmap at launcher icon size.
     */
    public static ItemInfo createBoostItem() {
        LaucherApplication app = LaucherApplication.getInstance();
        ItemInfo item = new ItemInfo();
        item.title = app.getResources().getString(R.string.item_boost_title);
        item.type = TYPE_BOOST;
        item.activityName = KEY_BOOST;
        item.packageName = KEY_BOOST;
        item.systemFlag = 1;
        item.isBuiltIn = true;
        item.icon = Bitmap.createBitmap(com.welrovan.app.free.utils.DisplayUtils.getIconWidth(), com.welrovan.app.free.utils.DisplayUtils.getIconHeight(), Bitmap.Config.ARGB_8888);
        return item;
    }

    public static ItemInfo createSettingsItem() {
        LaucherApplication app = LaucherApplication.getInstance();
        ItemInfo item = new ItemInfo();
        item.title = app.getResources().getString(R.string.launcher_settings);
        item.type = TYPE_SETTINGS;
        item.activityName = KEY_SETTINGS;
        item.packageName = KEY_SETTINGS;
        item.systemFlag = 1;
        item.isBuiltIn = true;
        item.icon = Bitmap.createBitmap(com.welrovan.app.free.utils.DisplayUtils.getIconWidth(), com.welrovan.app.free.utils.DisplayUtils.getIconHeight(), Bitmap.Config.ARGB_8888);
        return item;
    }

    public static ItemInfo createWallpaperItem() {
        LaucherApplication app = LaucherApplication.getInstance();
        ItemInfo item = new ItemInfo();
        item.title = app.getResources().getString(R.string.item_wallpaper_title);
        item.type = TYPE_WALLPAPER;
        item.activityName = KEY_WALLPAPER;
        item.packageName = KEY_WALLPAPER;
        item.systemFlag = 1;
        item.isBuiltIn = true;
        item.icon = Bitmap.createBitmap(com.welrovan.app.free.utils.DisplayUtils.getIconWidth(), com.welrovan.app.free.utils.DisplayUtils.getIconHeight(), Bitmap.Config.ARGB_8888);
        return item;
    }

    /**
     * Unlike the other built-ins, this one is keyed on MARKET_PACKAGE_V8 rather than a KEY_
     * string, so its rows are also logged by loadItems and saveItem.
     */
    public static ItemInfo createMarketItem() {
        LaucherApplication app = LaucherApplication.getInstance();
        ItemInfo item = new ItemInfo();
        item.title = app.getResources().getString(R.string.v8_market);
        item.type = TYPE_MARKET;
        item.activityName = MARKET_PACKAGE_V8;
        item.packageName = MARKET_PACKAGE_V8;
        item.systemFlag = 1;
        item.isBuiltIn = true;
        item.icon = Bitmap.createBitmap(com.welrovan.app.free.utils.DisplayUtils.getIconWidth(), com.welrovan.app.free.utils.DisplayUtils.getIconHeight(), Bitmap.Config.ARGB_8888);
        return item;
    }

    /**
     * Uses the same title as the market item. launchItem ignores activityClass, marketPackage and
     * url here and reads the stored market settings instead.
     */
    public static ItemInfo createAdItem() {
        LaucherApplication app = LaucherApplication.getInstance();
        ItemInfo item = new ItemInfo();
        item.title = app.getResources().getString(R.string.v8_market);
        item.type = TYPE_AD;
        item.activityName = AD_PACKAGE;
        item.packageName = AD_PACKAGE;
        item.activityClass = AD_ACTIVITY;
        item.marketPackage = MARKET_PACKAGE;
        item.url = MARKET_URL;
        item.systemFlag = 1;
        item.isBuiltIn = true;
        item.icon = Bitmap.createBitmap(com.welrovan.app.free.utils.DisplayUtils.getIconWidth(), com.welrovan.app.free.utils.DisplayUtils.getIconHeight(), Bitmap.Config.ARGB_8888);
        return item;
    }

    public static ItemInfo createThemeItem() {
        LaucherApplication app = LaucherApplication.getInstance();
        ItemInfo item = new ItemInfo();
        item.title = app.getResources().getString(R.string.item_theme_title);
        item.type = TYPE_THEME;
        item.activityName = KEY_THEME;
        item.packageName = KEY_THEME;
        item.systemFlag = 1;
        item.isBuiltIn = true;
        item.icon = Bitmap.createBitmap(com.welrovan.app.free.utils.DisplayUtils.getIconWidth(), com.welrovan.app.free.utils.DisplayUtils.getIconHeight(), Bitmap.Config.ARGB_8888);
        return item;
    }

    /**
     * launchItem decides at tap time whether this item opens the weather details or the city list.
     */
    public static ItemInfo createWeatherItem() {
        LaucherApplication app = LaucherApplication.getInstance();
        ItemInfo item = new ItemInfo();
        item.title = app.getResources().getString(R.string.weather_item);
        item.type = TYPE_WEATHER;
        item.activityName = KEY_WEATHER;
        item.packageName = KEY_WEATHER;
        item.systemFlag = 1;
        item.isBuiltIn = true;
        item.icon = Bitmap.createBitmap(com.welrovan.app.free.utils.DisplayUtils.getIconWidth(), com.welrovan.app.free.utils.DisplayUtils.getIconHeight(), Bitmap.Config.ARGB_8888);
        return item;
    }

    /**
     * Returns null, not an empty list, when the provider gives no cursor or no rows. The cursor is
     * closed on both paths.
     */
    public static ArrayList loadItems(Context context) {
        boolean hasData = false;
        ArrayList result = null;
        ContentResolver resolver = context.getContentResolver();
        // No selection or sort order, so every row comes back in the provider's default order.
        Cursor cursor = resolver.query(Provider.APP_INFO_URI, COLUMNS, null, null, null);
        if(cursor != null) {
            hasData = cursor.moveToFirst();
        }

        if(hasData) {
            result = new ArrayList();
            cursor.moveToFirst();

            // Each row becomes a new ItemInfo whose type is 0 and isBuiltIn false, since neither
            // is stored.
            while(!cursor.isAfterLast()) {
                ItemInfo item = new ItemInfo();
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.packageName = cursor.getString(cursor.getColumnIndex("package"));
                item.activityName = cursor.getString(cursor.getColumnIndex("activity"));
                // A folder_id of -1 places the item on the desktop, the same value the constructor
                // uses.
                item.folderId = cursor.getLong(cursor.getColumnIndex("folder_id"));
                item.systemFlag = cursor.getInt(cursor.getColumnIndex("issystem"));
                item.page = cursor.getInt(cursor.getColumnIndex("page"));
                item.position = cursor.getInt(cursor.getColumnIndex("position"));
                // Records the slot as read from the database; page and position start equal to it.
                item.storedPage = item.page;
                item.storedPosition = item.position;
                byte[] icon = cursor.getBlob(cursor.getColumnIndex("icon"));
                // A null blob leaves icon null, and bytes that cannot be decoded also give a null
                // icon.
                if(icon != null) {
                    item.icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                }

                // Every row must have a package, since a null package throws here. Only wallpaper,
                // theme and market entries are logged.
                if(item.packageName.contains(KEY_WALLPAPER) || item.packageName.contains(KEY_THEME) || item.packageName.contains(MARKET_PACKAGE_V8)) {
                    String text = "readIcon++++" + item.title + " page=" + item.page + " position=" + item.position + " storedPage=" + item.storedPage + " storePosition=" + item.storedPosition + " FolderID=" + item.folderId;
                    Log.e("icon", text);
                }

                result.add(item);
                cursor.moveToNext();
            }

            cursor.close();
        } else if(cursor != null) {
            cursor.close();
        }

        return result;
    }

    /**
     * Inserts or updates the row keyed on package and activity. A null item is ignored.
     */
    public static void saveItem(Context context, ItemInfo item) {
        if(item != null) {
            if(item.icon == null) {
            }

            // Only the columns below are written; type, isBuiltIn, storedPage and storedPosition
            // are not.
            ContentValues values = new ContentValues();
            values.put("title", item.title);
            values.put("package", item.packageName);
            values.put("activity", item.activityName);
            values.put("folder_id", Long.valueOf(item.folderId));
            values.put("issystem", Integer.valueOf(item.systemFlag));
            values.put("page", Integer.valueOf(item.page));
            values.put("position", Integer.valueOf(item.position));
            ContentResolver resolver = context.getContentResolver();
            // String.valueOf turns a null name into the text "null" in the arguments; packageName
            // must still be non-null for the contains check below.
            String[] itemArgs = new String[]{String.valueOf(item.packageName), String.valueOf(item.activityName)};
            // The query only decides between insert and update; its rows are not read.
            Cursor cursor = resolver.query(Provider.APP_INFO_URI, COLUMNS, "package=? and activity=?", itemArgs, null);
            // The match is by substring, so any package that contains "theme" or "wallpaper" is
            // logged too.
            if(item.packageName.contains(KEY_WALLPAPER) || item.packageName.contains(KEY_THEME) || item.packageName.contains(MARKET_PACKAGE_V8)) {
                String text = "saveIcon++++ AppInfo" + item.title + " page=" + item.page + " position=" + item.position + " storedPage=" + item.storedPage + " storePosition=" + item.storedPosition + " FolderID=" + item.folderId;
                Log.e("icon", text);
            }

            // The icon is always written on insert.
            if(cursor == null) {
                // When there is no cursor, the row is inserted and the slot cleanup further down
                // does not run.
                values.put("icon", toPngBytes(item.icon));
                resolver.insert(Provider.APP_INFO_URI, values);
            } else {
                // No matching row: insert, then go on to the slot cleanup below.
                if(cursor.getCount() == 0) {
                    values.put("icon", toPngBytes(item.icon));
                    resolver.insert(Provider.APP_INFO_URI, values);
                } else {
                    // On update, the stored icon is replaced only while the application reports
                    // enabled; otherwise the old icon is kept.
                    if(LaucherApplication.getInstance().getEnabled()) {
                        values.put("icon", toPngBytes(item.icon));
                    }

                    // The update changes every row with this package and activity.
                    resolver.update(Provider.APP_INFO_URI, values, "package=? and activity=?", itemArgs);
                }

                cursor.close();
                // Drop any other item occupying the same slot
                if(item.page != -1 && item.position != -1) {
                    // Every row there that is not this item goes, also one of the same package
                    // with another activity.
                    String where = "page=" + item.page + " and position=" + item.position + " and folder_id=" + item.folderId + " and not (package=? and activity=?)";
                    // Example: page 2, position 5 and folder -1 build "page=2 and position=5 and
                    // folder_id=-1 and not (package=? and activity=?)", which removes any other
                    // desktop item in that slot.
                    resolver.delete(Provider.APP_INFO_URI, where, itemArgs);
                    if(item.folderId == -1L) {
                        // For a desktop slot, a folder stored at the same page and position is
                        // removed as well.
                        FolderInfo.deleteAt(context, item.page, item.position);
                    }
                }
            }

        }
    }

    /**
     * Removes every row at that slot inside the given folder. The values are numbers, so they are
     * concatenated without quoting.
     */
    public static void deleteAt(Context context, int page, int position, long folderId) {
        ContentResolver resolver = context.getContentResolver();
        // Example: page 0, position 3 and folder 12 remove every row in slot 3 of page 0 inside
        // folder 12, whatever its package.
        String where = "page=" + page + " and position=" + position + " and folder_id=" + folderId;
        resolver.delete(Provider.APP_INFO_URI, where, null);
    }

    /**
     * Does nothing for a null context or an empty package. It only logs when the package has no
     * launch intent.
     */
    public static void startAppByPackage(Context context, String packName) {
        if(context != null && !TextUtils.isEmpty(packName)) {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager.getLaunchIntentForPackage(packName);
            if(intent != null) {
                // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the app;
                // setFlags replaces any flags the launch intent already carried.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Log.e("startActByPck", "can not get launcher intent with package name:" + packName);
            }
        }

    }

    /**
     * Returns null for a null or recycled bitmap, so the icon column is then written as null.
     */
    private static byte[] toPngBytes(Bitmap b) {
        byte[] buffer = null;
        if(b != null && !b.isRecycled()) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 100 has no effect and the alpha channel is
            // kept.
            b.compress(Bitmap.CompressFormat.PNG, 100, bos);
            buffer = bos.toByteArray();

            try {
                // Closing a ByteArrayOutputStream has no effect; the catch only covers the
                // declared exception.
                bos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return buffer;
    }

    /**
     * Overrides the MARKET_PACKAGE default that getMarketPackage returns and that launchItem uses
     * for the ad item.
     */
    public static void saveMarketPackage(Context context, String packageName) {
        PreferenceUtils.putString(context, KEY_MARKET_PKGNAME, packageName);
    }

    /**
     * These getters return the value saved by the matching save method, or the built-in default if
     * none was saved.
     */
    public static String getMarketPackage(Context context) {
        return PreferenceUtils.getString(context, KEY_MARKET_PKGNAME, MARKET_PACKAGE);
    }

    /**
     * Overrides the AD_ACTIVITY default used with the stored package when launchItem starts the
     * installed market.
     */
    public static void saveMarketActivity(Context context, String activityName) {
        PreferenceUtils.putString(context, KEY_MARKET_ACTIVITY, activityName);
    }

    public static String getMarketActivity(Context context) {
        return PreferenceUtils.getString(context, KEY_MARKET_ACTIVITY, AD_ACTIVITY);
    }

    /**
     * Overrides the MARKET_URL default that the ad item opens when the market is not installed.
     */
    public static void saveMarketDownloadUrl(Context context, String url) {
        PreferenceUtils.putString(context, KEY_MARKET_DOWNLOAD_URL, url);
    }

    public static String getMarketDownloadUrl(Context context) {
        return PreferenceUtils.getString(context, KEY_MARKET_DOWNLOAD_URL, MARKET_URL);
    }

    /**
     * Returns "0" when no time has been stored.
     */
    public static String getMarketUpdateTime(Context context) {
        return PreferenceUtils.getString(context, KEY_MARKET_UPDATE_TIME, "0");
    }

    /**
     * Only wallpaper, theme, settings, weather and ad items are handled; other types do nothing
     * here.
     */
    public static void launchItem(Context context, ItemInfo item) {
        String marketPackage;
        String marketActivity;
        String url;
        if(item.type == TYPE_WALLPAPER) {
            // These activities start with the context as given; no FLAG_ACTIVITY_NEW_TASK is
            // added, unlike the installed-market launch below.
            Intent i = new Intent(context, WallpaperActivityOnline.class);
            context.startActivity(i);
            com.welrovan.app.free.utils.AdStatistic.recordEvent("WALLPAPER_CLICK");
        } else if(item.type == TYPE_THEME) {
            Intent themeIntent = new Intent(context, ThemeActivity.class);
            context.startActivity(themeIntent);
            com.welrovan.app.free.utils.AdStatistic.recordEvent("THEME_CLICK");
        } else if(item.type == TYPE_SETTINGS) {
            Intent settingsIntent = new Intent(context, SettingActivity.class);
            context.startActivity(settingsIntent);
            com.welrovan.app.free.utils.AdStatistic.recordEvent("SETTING_CLICK");
        } else if(item.type == TYPE_WEATHER) {
            // Recorded before any check, so a tap that opens nothing still counts.
            com.welrovan.app.free.utils.AdStatistic.recordEvent("WEATHER_CLICK");
            Intent weatherIntent = null;
            LocationHelper locationHelper = LocationHelper.getInstance();
            LocationInfo location = locationHelper.getCurrentInfo(context);
            // Opens details only for a known city and country. Otherwise the city list opens only
            // if the city database is ready. isReady may start a download and return false, and
            // then nothing opens.
            if(location != null && !location.city.equals("Unknown") && !location.country.equals("Unknown")) {
                weatherIntent = new Intent(context, WeatherDetailActivity.class);
            } else if(CityDatabase.getInstance().isReady()) {
                weatherIntent = new Intent(context, CityListActivity.class);
            }

            if(weatherIntent != null) {
                context.startActivity(weatherIntent);
            }
        } else if(item.type == TYPE_AD) {
            // Open the installed market app, otherwise its download page
            marketPackage = getMarketPackage(context);
            marketActivity = getMarketActivity(context);
            url = getMarketDownloadUrl(context);
            // With nothing saved, the getters return their defaults and this test passes; it fails
            // only when both values come back null.
            if(marketPackage != null || marketActivity != null) {
                // Installation is checked with the stored package. Returning after the launch
                // keeps the download page from opening too.
                boolean installed = PreferenceUtils.isAppInstalled(context, marketPackage);
                if(installed) {
                    // An explicit MAIN intent aimed at the stored package and activity; if that
                    // activity does not exist in the package, startActivity throws
                    // ActivityNotFoundException.
                    Intent intent = new Intent("android.intent.action.MAIN");
                    intent.setClassName(marketPackage, marketActivity);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                }
            }

            // A null or empty URL opens nothing. The click event is logged only for the three
            // listed variant packages.
            if(url != null && !url.equals("")) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                // Example: with nothing saved the URL is MARKET_URL, so ACTION_VIEW hands that web
                // address to whichever app handles it.
                Uri uri = Uri.parse(url);
                intent.setData(uri);
                context.startActivity(intent);
                String ownPackage = context.getPackageName();
                if(ownPackage.equals(ApiUrls.PACKAGE_OS9)) {
                    com.welrovan.app.free.utils.AdStatistic.recordEvent("AD_OS9_SEARCH_ICON_CLICK");
                } else if(ownPackage.equals(ApiUrls.PACKAGE_I9)) {
                    com.welrovan.app.free.utils.AdStatistic.recordEvent("AD_I9_SEARCH_ICON_CLICK");
                } else if(ownPackage.equals(ApiUrls.PACKAGE_I10)) {
                    com.welrovan.app.free.utils.AdStatistic.recordEvent("AD_I10_SEARCH_ICON_CLICK");
                }
            }
        }

    }
}
