/*
 * Fixed package-name groups per category, each category split over numbered arrays. All fields are
 * public, static and not final, so any code can read or replace an array, and readers see the
 * current one.
 */
package com.welrovan.app.free.data;

/**
 * Package names by category, for the category titles and the installed-apps report.
 */
public class CategoryPackages {
	/**
	 * Each tool group holds two package names; the numbers only split the category.
	 */
	public static String[] toolPackages1 = {"com.android.calculator2", "com.google.android.calculator"};
	public static String[] toolPackages2 = {"com.android.deskclock", "com.google.android.deskclock"};
	public static String[] toolPackages3 = {"com.android.documentsui", "com.google.android.apps.nbu.files"};
	public static String[] toolPackages4 = {"com.google.android.keep", "com.google.android.apps.translate"};
	/**
	 * Each read group holds a single package name.
	 */
	public static String[] readPackages1 = {"com.google.android.apps.books"};
	public static String[] readPackages2 = {"com.amazon.kindle"};
	public static String[] readPackages3 = {"flipboard.app"};
	public static String[] readPackages4 = {"com.google.android.apps.magazines"};
	/**
	 * Group 4 holds three names, the others one each.
	 */
	public static String[] mediaPackages1 = {"com.google.android.youtube"};
	public static String[] mediaPackages2 = {"com.spotify.music"};
	public static String[] mediaPackages3 = {"com.netflix.mediaclient"};
	public static String[] mediaPackages4 = {"com.android.music", "com.android.gallery3d", "com.android.camera2"};
	/**
	 * Social is split over three groups of two.
	 */
	public static String[] socialPackages1 = {"com.facebook.katana", "com.facebook.orca"};
	public static String[] socialPackages2 = {"com.twitter.android", "com.instagram.android"};
	public static String[] socialPackages3 = {"com.whatsapp", "com.tencent.mm"};
	/**
	 * Shopping has three single-name groups.
	 */
	public static String[] shoppingPackages1 = {"com.amazon.mShop.android.shopping"};
	public static String[] shoppingPackages2 = {"com.ebay.mobile"};
	public static String[] shoppingPackages3 = {"com.alibaba.aliexpresshd"};
	/**
	 * Travel has three single-name groups.
	 */
	public static String[] travelPackages1 = {"com.google.android.apps.maps"};
	public static String[] travelPackages2 = {"com.ubercab"};
	public static String[] travelPackages3 = {"com.booking"};
	/**
	 * Lifestyle is split over four single-name groups.
	 */
	public static String[] lifestylePackages1 = {"com.google.android.apps.fitness"};
	public static String[] lifestylePackages2 = {"com.yelp.android"};
	public static String[] lifestylePackages3 = {"com.pinterest"};
	public static String[] lifestylePackages4 = {"com.airbnb.android"};
	/**
	 * Theme has two single-name groups.
	 */
	public static String[] themePackages1 = {"com.google.android.apps.wallpaper"};
	public static String[] themePackages2 = {"com.android.wallpaper.livepicker"};
	/**
	 * Games are split over two groups of two.
	 */
	public static String[] gamePackages1 = {"com.king.candycrushsaga", "com.supercell.clashofclans"};
	public static String[] gamePackages2 = {"com.mojang.minecraftpe", "com.rovio.angrybirds"};
	/**
	 * System packages are split over two groups of three names each.
	 */
	public static String[] systemPackages1 = {"com.android.settings", "com.android.contacts", "com.android.dialer"};
	public static String[] systemPackages2 = {"com.android.mms", "com.android.messaging", "com.android.calendar"};
	/**
	 * Market has one unnumbered group.
	 */
	public static String[] marketPackages = {"com.android.vending"};
}
