package com.welrovan.app.free.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.Launcher;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.StoragePaths;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The theme engine. A theme file ("<id>.theme") is a ZIP archive of this project's own layout:
 * <ul>
 * <li>theme.properties: name and the menu/calendar settings (keys in the getters below);</li>
 * <li>&lt;drawable name&gt;.png: replacement for that drawable, e.g. app_theme.png;</li>
 * <li>preview*.png / preview*.jpg: preview pictures.</li>
 * </ul>
 * Installing or loading unpacks it into StoragePaths.getThemeDir()/&lt;id&gt;/. While no theme is
 * applied (or an entry is missing) every getter answers with the app's own defaults. Applying a
 * theme asks the launcher to rebuild its desktop items (its reset broadcast). The applied
 * theme id and the records of downloaded themes are kept in preferences, so they survive a restart.
 */
public class ThemeManager {
	public static final String SETTINGS_FILE = "theme.properties";
	private static final String PREFS = "themes";
	private static final String KEY_CURRENT = "current_theme";
	private static final String KEY_RECORD = "record_";

	private static ThemeManager instance;

	private final HashMap<String, ThemeInfo> onlineThemes = new HashMap<String, ThemeInfo>();
	private final HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	private Properties settings;
	private String settingsId;

	public static synchronized ThemeManager getInstance() {
		if (instance == null) {
			instance = new ThemeManager();
		}
		return instance;
	}

	private Context context() {
		return LaucherApplication.getInstance();
	}

	private SharedPreferences prefs() {
		return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	// ---- online list cache ----

	public void putOnlineTheme(String id, ThemeInfo theme) {
		onlineThemes.put(id, theme);
	}

	/** The theme from the loaded online pages, else the stored record of a downloaded one. */
	public ThemeInfo getOnlineTheme(String id) {
		ThemeInfo theme = onlineThemes.get(id);
		if (theme == null) {
			theme = getThemeRecord(id);
			if (theme != null) {
				onlineThemes.put(id, theme);
			}
		}
		return theme;
	}

	// ---- downloaded themes ----

	/** Path of the downloaded theme file of this id. */
	public static String getThemeFile(String id) {
		return StoragePaths.getTempDir() + File.separator + id + ".theme";
	}

	private static File getUnpackDir(String id) {
		return new File(StoragePaths.getThemeDir(), id);
	}

	public ThemeInfo getThemeRecord(String id) {
		if (id == null) {
			return null;
		}
		String json = prefs().getString(KEY_RECORD + id, null);
		if (json == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			ThemeInfo t = new ThemeInfo();
			t.id = id;
			t.packageName = id;
			t.name = o.optString("name", id);
			t.banner = o.optString("banner", null);
			t.description = o.optString("description", "");
			t.themeUrl = o.optString("themeUrl", null);
			t.size = o.optString("size", "");
			t.version = o.optString("version", null);
			t.likeCount = o.optInt("likeCount");
			t.downloadCount = o.optInt("downloadCount");
			t.previewUrl = o.optString("previewUrl", null);
			t.onlinePreview = t.previewUrl;
			JSONArray previews = o.optJSONArray("previews");
			for (int i = 0; previews != null && i < previews.length(); i++) {
				t.previews.add(previews.getString(i));
			}
			setLocalPreviews(t);
			return t;
		} catch (JSONException e) {
			return null;
		}
	}

	/** The record of a theme whose file is on the device, else null. */
	public ThemeInfo getLocalTheme(String id) {
		if (id == null || !new File(getThemeFile(id)).exists()) {
			return null;
		}
		return getThemeRecord(id);
	}

	public ArrayList getLocalThemes() {
		ArrayList<ThemeInfo> list = new ArrayList<ThemeInfo>();
		ArrayList<String> keys = new ArrayList<String>(prefs().getAll().keySet());
		java.util.Collections.sort(keys);
		for (String key : keys) {
			if (key.startsWith(KEY_RECORD)) {
				ThemeInfo t = getLocalTheme(key.substring(KEY_RECORD.length()));
				if (t != null) {
					list.add(t);
				}
			}
		}
		return list;
	}

	public ArrayList getInstalledThemes() {
		return getLocalThemes();
	}

	public String getCurrentThemeId() {
		return prefs().getString(KEY_CURRENT, null);
	}

	/** Installs a downloaded theme file: unpacks it and stores its record. */
	public void addTheme(String path, String id) {
		if (!unpack(path, id)) {
			return;
		}
		ThemeInfo t = onlineThemes.get(id);
		if (t == null) {
			t = getThemeRecord(id);
		}
		if (t == null) {
			t = new ThemeInfo();
			t.id = id;
		}
		if (t.name == null) {
			t.name = readSettings(id).getProperty("name", id);
		}
		setLocalPreviews(t);
		t.packageName = id;
		saveRecord(t);
		synchronized (this) {
			settings = null;
			bitmaps.clear();
		}
	}

	/** Unpacks an already downloaded theme file so that applyTheme can use it. */
	public void loadTheme(String path, String id) {
		unpack(path, id);
	}

	/** Makes the theme the current one; false when it is not installed. */
	public boolean applyTheme(Context context, String id) {
		if (id == null || !new File(getUnpackDir(id), SETTINGS_FILE).exists()) {
			return false;
		}
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString(KEY_CURRENT, id).commit();
		synchronized (this) {
			bitmaps.clear();
			settings = null;
		}
		// The desktop rebuilds its items, as after a display setting, so they take the new pictures.
		context.sendBroadcast(new Intent(Launcher.resetAction));
		return true;
	}

	private void saveRecord(ThemeInfo t) {
		try {
			JSONObject o = new JSONObject();
			o.put("name", t.name);
			o.put("banner", t.banner);
			o.put("description", t.description);
			o.put("themeUrl", t.themeUrl);
			o.put("size", t.size);
			o.put("version", t.version);
			o.put("likeCount", t.likeCount);
			o.put("downloadCount", t.downloadCount);
			o.put("previewUrl", t.previewUrl);
			o.put("previews", new JSONArray(t.previews));
			prefs().edit().putString(KEY_RECORD + t.id, o.toString()).commit();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void setLocalPreviews(ThemeInfo t) {
		File[] files = getUnpackDir(t.id).listFiles();
		if (files == null) {
			return;
		}
		Arrays.sort(files);
		ArrayList<String> previews = new ArrayList<String>();
		for (File f : files) {
			if (f.getName().startsWith("preview")) {
				previews.add(f.getAbsolutePath());
			}
		}
		t.localPreviews = previews;
		t.previewPath = previews.isEmpty() ? null : previews.get(0);
	}

	private boolean unpack(String path, String id) {
		if (path == null || id == null || !new File(path).exists()) {
			return false;
		}
		File dir = getUnpackDir(id);
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		dir.mkdirs();
		byte[] buffer = new byte[8192];
		ZipInputStream zip = null;
		try {
			zip = new ZipInputStream(new FileInputStream(path));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null) {
				String name = new File(entry.getName()).getName();
				if (entry.isDirectory() || name.length() == 0) {
					continue;
				}
				OutputStream out = new FileOutputStream(new File(dir, name));
				int n;
				while ((n = zip.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (zip != null) {
					zip.close();
				}
			} catch (IOException e) {
			}
		}
		return new File(dir, SETTINGS_FILE).exists();
	}

	// ---- themed pictures ----

	/** The picture of a drawable: the applied theme's "<entry name>.png", else the app's own. */
	public synchronized Bitmap getBitmap(int resId) {
		Bitmap bitmap = bitmaps.get(resId);
		if (bitmap != null) {
			return bitmap;
		}
		String id = getCurrentThemeId();
		if (id != null) {
			String name = context().getResources().getResourceEntryName(resId);
			File file = new File(getUnpackDir(id), name + ".png");
			if (file.exists()) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeResource(context().getResources(), resId);
		}
		if (bitmap != null) {
			bitmaps.put(resId, bitmap);
		}
		return bitmap;
	}

	/** The picture of a drawable scaled to the icon size, for the tiles that draw it as their icon. */
	public Bitmap getThemedBitmap(int resId) {
		return Bitmap.createScaledBitmap(getBitmap(resId), DisplayUtils.getIconWidth(), DisplayUtils.getIconHeight(), true);
	}

	// ---- settings ----

	private Properties readSettings(String id) {
		Properties p = new Properties();
		if (id == null) {
			return p;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(new File(getUnpackDir(id), SETTINGS_FILE));
			p.load(in);
		} catch (IOException e) {
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
		return p;
	}

	private synchronized String setting(String key, String def) {
		String id = getCurrentThemeId();
		String current = id == null ? "" : id;
		if (settings == null || !current.equals(settingsId)) {
			settings = readSettings(id);
			settingsId = current;
		}
		return settings.getProperty(key, def).trim();
	}

	private int intSetting(String key, int def) {
		try {
			return Integer.parseInt(setting(key, String.valueOf(def)));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public int getTitleMode() {
		return intSetting("title_mode", 1);
	}

	public int getTitleDivider() {
		return intSetting("title_divider", 1);
	}

	public int getItemDivider() {
		return intSetting("item_divider", 1);
	}

	public String getDividerColor() {
		return setting("divider_color", "#33000000");
	}

	public String getMenuBgColor() {
		return setting("menu_bg_color", "#F2FFFFFF");
	}

	public String getMenuTextColor() {
		return setting("menu_text_color", "#000000");
	}

	public String getWeatherBgColor() {
		return setting("weather_bg_color", "#E63A8EE6");
	}

	public String getWeatherTextColor() {
		return setting("weather_text_color", "#FFFFFF");
	}

	public int getMenuRadius() {
		return intSetting("menu_radius", 30);
	}

	public int getWeekdayTextSize() {
		return intSetting("weekday_text_size", 26);
	}

	public int getDateTextSize() {
		return intSetting("date_text_size", 80);
	}

	public int getWeekdayOffsetY() {
		return intSetting("weekday_offset_y", 0);
	}

	public int getDateOffsetY() {
		return intSetting("date_offset_y", 0);
	}

	public String getWeekdayColor() {
		return setting("weekday_color", "#FF3B30");
	}

	public String getDateColor() {
		return setting("date_color", "#000000");
	}
}
