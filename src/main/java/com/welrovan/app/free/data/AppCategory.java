/*
 * Maps app package names to a localized category label taken from string resources. initCategories
 * fills one static HashMap from the CategoryPackages arrays, with one addCategory call per array.
 * lookupCategory, also reached through getCategory, reads that map to build an AppCategory result.
 * The map must be filled before any lookup, because categoryMap stays null until then.
 */
package com.welrovan.app.free.data;

import android.content.Context;
import android.content.res.Resources;

import com.welrovan.app.free.LaucherApplication;
import com.welrovan.app.free.R;

import java.util.HashMap;

public class AppCategory {
    /**
     * Keys are package names and values are category text already resolved from resources. All
     * callers share this one map, and it is built once.
     */
    private static HashMap categoryMap;
    public String categoryName;
    public String packageName;
    /**
     * lookupCategory sets this to 1 on every object it returns, while the no-argument constructor
     * leaves it 0.
     */
    public int resolved;
    private static String dbName = "appcat.db";
    private static String tableName = "t_app_category";

    public AppCategory() {
    }

    public static AppCategory getCategory(String packageName) {
        return lookupCategory(packageName);
    }

    public static void initCategories() {
        // The null check makes repeated calls do nothing, so labels keep the text resolved at the
        // first call even if resources change later.
        if (categoryMap == null) {
            categoryMap = new HashMap();
            // Order matters when a package appears in more than one array, because put overwrites.
            // A package in both toolPackages1 and systemPackages1 ends up labeled cat_system.
            addCategory(CategoryPackages.toolPackages1, R.string.cat_tool);
            addCategory(CategoryPackages.toolPackages2, R.string.cat_tool);
            addCategory(CategoryPackages.toolPackages3, R.string.cat_tool);
            addCategory(CategoryPackages.toolPackages4, R.string.cat_tool);
            addCategory(CategoryPackages.readPackages1, R.string.cat_read);
            addCategory(CategoryPackages.readPackages2, R.string.cat_read);
            addCategory(CategoryPackages.readPackages3, R.string.cat_read);
            addCategory(CategoryPackages.readPackages4, R.string.cat_read);
            addCategory(CategoryPackages.mediaPackages1, R.string.cat_media);
            addCategory(CategoryPackages.mediaPackages2, R.string.cat_media);
            addCategory(CategoryPackages.mediaPackages3, R.string.cat_media);
            addCategory(CategoryPackages.mediaPackages4, R.string.cat_media);
            addCategory(CategoryPackages.socialPackages1, R.string.cat_social);
            addCategory(CategoryPackages.socialPackages2, R.string.cat_social);
            addCategory(CategoryPackages.socialPackages3, R.string.cat_social);
            addCategory(CategoryPackages.shoppingPackages1, R.string.cat_shopping);
            addCategory(CategoryPackages.shoppingPackages2, R.string.cat_shopping);
            addCategory(CategoryPackages.shoppingPackages3, R.string.cat_shopping);
            addCategory(CategoryPackages.travelPackages1, R.string.cat_travel);
            addCategory(CategoryPackages.travelPackages2, R.string.cat_travel);
            addCategory(CategoryPackages.travelPackages3, R.string.cat_travel);
            addCategory(CategoryPackages.lifestylePackages1, R.string.cat_lifestyle);
            addCategory(CategoryPackages.lifestylePackages2, R.string.cat_lifestyle);
            addCategory(CategoryPackages.lifestylePackages3, R.string.cat_lifestyle);
            addCategory(CategoryPackages.lifestylePackages4, R.string.cat_lifestyle);
            addCategory(CategoryPackages.themePackages1, R.string.cat_theme);
            addCategory(CategoryPackages.themePackages2, R.string.cat_theme);
            addCategory(CategoryPackages.gamePackages1, R.string.cat_games);
            addCategory(CategoryPackages.gamePackages2, R.string.cat_games);
            addCategory(CategoryPackages.systemPackages1, R.string.cat_system);
            addCategory(CategoryPackages.systemPackages2, R.string.cat_system);
            addCategory(CategoryPackages.marketPackages, R.string.v8_market);
        }
    }

    /**
     * The context argument is not used, since resources come from the LaucherApplication instance.
     */
    public static void init(Context context) {
        initCategories();
    }

    /**
     * Resolves titleRes once, then maps every name in packageNames to that text, and an empty
     * array adds nothing. It needs categoryMap already created, as initCategories does first.
     */
    public static void addCategory(String[] packageNames, int titleRes) {
        LaucherApplication app = LaucherApplication.getInstance();
        Resources resources = app.getResources();
        String category = resources.getString(titleRes);
        for(int i = 0; i < packageNames.length; ++i) {
            String packageName = packageNames[i];
            categoryMap.put(packageName, category);
        }

    }

    /**
     * Returns null for a package with no mapping. Otherwise each call builds a new object with
     * resolved set to 1 and both names filled.
     */
    public static AppCategory lookupCategory(String packageName) {
        String category = (String)categoryMap.get(packageName);
        AppCategory appCategory = null;
        if(category != null) {
            appCategory = new AppCategory();
            appCategory.resolved = 1;
            appCategory.categoryName = category;
            appCategory.packageName = packageName;
        }

        return appCategory;
    }
}
