/*
 * Builds the desktop's model. loadItems gathers the built-in items and the visible launchable
 * apps, then applies each one's saved page, position, folder and title, matched by package and
 * activity. It groups items into saved folders, drops empty folders and sorts everything by
 * position. The apps list it fills is shared with the getters and add/remove methods, all guarded
 * by this instance's lock. Icons are drawn to the desktop icon size, and composeIcon fits an icon
 * onto a plate.
 */
package com.welrovan.app.free.data;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.AlarmClock;
import android.provider.CalendarContract;

import com.welrovan.app.free.DisplaySettingsActivity;
import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * The launchable apps reported by the package manager, and the desktop's items built from them,
 * the built-in items and the saved layout.
 */
public class AppDataManager {

	/**
	 * Created lazily on first getInstance and shared across the process.
	 */
	private static AppDataManager instance;
	/**
	 * -1 means not yet read; getEffectType then reads it from the preferences once.
	 */
	static int effectType = -1;

	/**
	 * Visible apps from the last load, plus addApp and minus removePackage; rebuilt by every
	 * loadItems.
	 */
	private final ArrayList<ItemInfo> apps = new ArrayList<ItemInfo>();
	private final ArrayList<ItemInfo> builtIns = new ArrayList<ItemInfo>();
	/**
	 * Recomputed by each loadItems.
	 */
	private boolean ready;

	/**
	 * Ascending position for both items and folders; unplaced entries at -1 sort before slot 0.
	 */
	private static final Comparator<Object> BY_POSITION = new Comparator<Object>() {
		@Override
		public int compare(Object a, Object b) {
			// Subtraction is fine because positions are small slot numbers.
			return position(a) - position(b);
		}

		private int position(Object o) {
			return o instanceof FolderInfo ? ((FolderInfo) o).position : ((ItemInfo) o).position;
		}
	};

	public static synchronized AppDataManager getInstance() {
		if (instance == null) {
			instance = new AppDataManager();
		}
		return instance;
	}

	/**
	 * Any value of 0 or more overrides the stored one; a negative value makes the next get read
	 * the preferences again.
	 */
	public static void setEffectType(int type) {
		effectType = type;
	}

	/** The page effect of the display settings; the stored one until the settings pass one. */
	public static int getEffectType() {
		// For example, after setEffectType(-1) the next call reads EFFECT_TYPE_KEY, or
		// EFFECT_DEFAULT if it is unset.
		if (effectType < 0) {
			effectType = PreferenceUtils.getInt(LaucherApplication.getInstance(), DisplaySettingsActivity.EFFECT_TYPE_KEY,
					DisplaySettingsActivity.EFFECT_DEFAULT);
		}
		return effectType;
	}

	/** True when the last load found a top-level item without a saved slot (new apps to place). */
	public boolean isReady() {
		return ready;
	}

	/**
	 * The desktop's top-level items and folders: launchable apps that are not hidden plus the
	 * built-in items, with the page, position, folder and title saved for them; each saved folder
	 * gets the items that name it (empty ones are dropped). Items without a saved slot keep page
	 * and position -1. Items, folders and each folder's items come in ascending position, the
	 * order in which the pages place them into their saved slots.
	 */
	public synchronized ArrayList loadItems(Context context) {
		// Built-ins are recreated on every load, so each load hands out fresh objects.
		builtIns.clear();
		builtIns.add(ItemInfo.createBoostItem());
		builtIns.add(ItemInfo.createSettingsItem());
		builtIns.add(ItemInfo.createThemeItem());
		builtIns.add(ItemInfo.createWallpaperItem());
		builtIns.add(ItemInfo.createWeatherItem());
		builtIns.add(ItemInfo.createMarketItem());
		builtIns.add(ItemInfo.createAdItem());
		// Built-ins come first in "all"; Collections.sort is stable, so at equal positions they
		// stay ahead of apps.
		ArrayList<ItemInfo> all = new ArrayList<ItemInfo>(builtIns);

		apps.clear();
		for (ItemInfo app : queryApps(context, null)) {
			// Hidden apps go to HiddenAppManager and appear neither on the desktop nor in the apps
			// list.
			if (HiddenAppManager.getInstance().isHidden(app.activityName)) {
				HiddenAppManager.getInstance().addHiddenApp(app);
			} else {
				apps.add(app);
				all.add(app);
			}
		}

		ArrayList saved = ItemInfo.loadItems(context);
		if (saved != null) {
			HashMap<String, ItemInfo> slots = new HashMap<String, ItemInfo>();
			for (Object object : saved) {
				ItemInfo row = (ItemInfo) object;
				// Keyed by package and activity; if two saved rows share a key, the later one
				// wins.
				slots.put(row.packageName + "/" + row.activityName, row);
			}
			for (ItemInfo item : all) {
				// Items with no saved row keep their unplaced page and position.
				ItemInfo row = slots.get(item.packageName + "/" + item.activityName);
				if (row != null) {
					item.page = row.page;
					item.position = row.position;
					item.storedPage = row.storedPage;
					item.storedPosition = row.storedPosition;
					item.folderId = row.folderId;
					// A saved title replaces the label only when present, so a renamed item keeps
					// its name.
					if (row.title != null) {
						item.title = row.title;
					}
				}
			}
		}

		ready = false;
		ArrayList result = new ArrayList();
		HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
		ArrayList savedFolders = FolderInfo.loadAllFolders(context);
		if (savedFolders != null) {
			for (Object object : savedFolders) {
				FolderInfo folder = (FolderInfo) object;
				// Folder contents are rebuilt from this load's items only, never kept from an
				// earlier load.
				folder.items = new ArrayList();
				folders.put(folder.folderId, folder);
			}
		}
		for (ItemInfo item : all) {
			FolderInfo folder = item.folderId == -1 ? null : folders.get(item.folderId);
			if (folder != null) {
				folder.items.add(item);
			} else {
				// An item naming a folder that no longer exists moves to the top level as
				// unplaced, so it gets a new slot.
				if (item.folderId != -1) {
					item.folderId = -1;
					item.page = -1;
					item.position = -1;
				}
				// Any unplaced top-level item turns ready on; for example, a newly installed app
				// with page -1.
				ready |= item.page == -1 || item.position < 0;
				result.add(item);
			}
		}
		for (FolderInfo folder : folders.values()) {
			// Only folders that received an item are kept; HashMap order does not matter because
			// of the final sort.
			if (folder.items.size() > 0) {
				Collections.sort(folder.items, BY_POSITION);
				result.add(folder);
			}
		}
		Collections.sort(result, BY_POSITION);
		return result;
	}

	/**
	 * MAIN/LAUNCHER activities (of one package, or of all when packageName is null) as unplaced
	 * items with icons at the desktop's icon size and their type derived from the package.
	 */
	private List<ItemInfo> queryApps(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		if (packageName != null) {
			intent.setPackage(packageName);
		}
		// Each default handler is resolved once per query, not once per app. When no default is
		// chosen, the resolved package may be the system chooser's, so no app gets that type.
		String smsPackage = resolvePackage(pm, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")));
		String dialerPackage = resolvePackage(pm, new Intent(Intent.ACTION_DIAL));
		String calendarPackage = resolvePackage(pm, new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI));
		String clockPackage = resolvePackage(pm, new Intent(AlarmClock.ACTION_SHOW_ALARMS));
		ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
		for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
			ItemInfo item = new ItemInfo();
			item.packageName = ri.activityInfo.packageName;
			item.activityName = ri.activityInfo.name;
			CharSequence label = ri.loadLabel(pm);
			// Falls back to the activity name when there is no label.
			item.title = label == null ? item.activityName : label.toString();
			item.icon = toIcon(ri.loadIcon(pm));
			// Checked in order SMS, phone, calendar, clock; a package that handles several gets
			// the first, such as SMS over phone.
			if (item.packageName.equals(smsPackage)) {
				item.type = ItemInfo.TYPE_SMS;
			} else if (item.packageName.equals(dialerPackage)) {
				item.type = ItemInfo.TYPE_PHONE;
			} else if (item.packageName.equals(calendarPackage)) {
				item.type = ItemInfo.TYPE_CALENDAR;
			} else if (item.packageName.equals(clockPackage)) {
				item.type = ItemInfo.TYPE_CLOCK;
			}
			list.add(item);
		}
		return list;
	}

	private static String resolvePackage(PackageManager pm, Intent intent) {
		ResolveInfo ri = pm.resolveActivity(intent, 0);
		// Null when nothing resolves, so no package matches that type.
		return ri == null || ri.activityInfo == null ? null : ri.activityInfo.packageName;
	}

	/**
	 * Stretches the drawable to the icon size; a null drawable yields a blank, fully transparent
	 * bitmap of that size.
	 */
	private static Bitmap toIcon(Drawable drawable) {
		int w = DisplayUtils.getIconWidth();
		int h = DisplayUtils.getIconHeight();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		if (drawable != null) {
			drawable.setBounds(0, 0, w, h);
			drawable.draw(new Canvas(bitmap));
		}
		return bitmap;
	}

	/**
	 * Neither filters hidden apps nor adds to the apps list; the caller decides with addApp.
	 */
	public List<ItemInfo> loadPackageApps(Context context, String packageName) {
		return queryApps(context, packageName);
	}

	/**
	 * The next loadItems rebuilds this list from scratch, dropping additions.
	 */
	public synchronized void addApp(ItemInfo app) {
		apps.add(app);
	}

	public synchronized void removePackage(String packageName) {
		// Walks backward so each removal leaves the unvisited lower indices in place; for example,
		// removing index 4 does not shift index 3.
		for (int i = apps.size() - 1; i >= 0; i--) {
			if (apps.get(i).packageName.equals(packageName)) {
				apps.remove(i);
			}
		}
	}

	public synchronized ArrayList getAllApps() {
		// A copy, so callers cannot change the shared list or race with it outside the lock.
		return new ArrayList<ItemInfo>(apps);
	}

	/** The built-in items of the last load, the ones the desktop shows. */
	public synchronized ArrayList getBuiltInItems() {
		return new ArrayList<ItemInfo>(builtIns);
	}

	public boolean isAppInstalled(String packageName) {
		return PreferenceUtils.isAppInstalled(LaucherApplication.getInstance(), packageName);
	}

	public boolean isInstalled(String packageName) {
		return isAppInstalled(packageName);
	}

	public synchronized int getTotalAppCount() {
		return apps.size();
	}

	/** Number of apps per category title; apps of no category are left out. */
	public synchronized JSONObject getCategoryCount() {
		JSONObject counts = new JSONObject();
		try {
			for (ItemInfo app : apps) {
				AppCategory category = AppCategory.getCategory(app.packageName);
				if (category != null) {
					// optInt gives 0 for a missing key, so the first app of a category stores 1;
					// two apps of category X give {"X":2}.
					counts.put(category.categoryName, counts.optInt(category.categoryName) + 1);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return counts;
	}

	/**
	 * The complement of getCategoryCount: apps with no category.
	 */
	public synchronized ArrayList getOtherApps() {
		ArrayList<ItemInfo> others = new ArrayList<ItemInfo>();
		for (ItemInfo app : apps) {
			if (AppCategory.getCategory(app.packageName) == null) {
				others.add(app);
			}
		}
		return others;
	}

	/** Counts the launch of the item, per package and activity, in the preferences. */
	public void recordLaunch(ItemInfo item) {
		Context context = LaucherApplication.getInstance();
		// One counter per package and activity; for example, "launch_count_p/a" goes from 0 to 1
		// on the first launch.
		String key = "launch_count_" + item.packageName + "/" + item.activityName;
		PreferenceUtils.putInt(context, key, PreferenceUtils.getInt(context, key, 0) + 1);
	}

	/**
	 * The icon fitted to the plate's size: drawn over the plate, or (maskMode) cut to the mask's
	 * shape.
	 */
	public Bitmap composeIcon(Bitmap icon, Bitmap plate, boolean maskMode) {
		int w = plate.getWidth();
		int h = plate.getHeight();
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Rect dst = new Rect(0, 0, w, h);
		// In mask mode the icon is drawn first, then DST_IN keeps it only where the plate is
		// opaque, taking the plate's shape.
		if (maskMode) {
			canvas.drawBitmap(icon, null, dst, paint);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawBitmap(plate, null, dst, paint);
		} else {
			// Otherwise the plate is the background and the icon is stretched over its full size.
			canvas.drawBitmap(plate, null, dst, paint);
			canvas.drawBitmap(icon, null, dst, paint);
		}
		return result;
	}
}
