/*
 * Builds share intents for the app's fixed promotion text. shareWithChooser offers every
 * text-share target except Bluetooth ones, each pinned to its package, and picks the text for each
 * by a name test. shareToPackage sends the text, plus an image file when given, to the first
 * target whose names contain a given string. isPackageInstalled asks the package manager whether a
 * name is known.
 */
package com.welrovan.app.free.data;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareHelper {
	public static String FACEBOOK_PACKAGE = "com.facebook.katana";
	public static String TWITTER_PACKAGE = "com.twitter.android";
	public static String GOOGLE_PLUS_PACKAGE = "com.google.android.apps.plus";
	public static String SHARE_TEXT = "Share OS9 Launcher APP The BEST os style laucner Ever and Top Rated on Google Play"
			+ "-OS9 Launcher! GET IT NOW!" + " " + "https://play.google.com/store/apps/details?id=com.welrovan.app.free";

	public static void shareWithChooser(Context context, String subject,
										String text, String email) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(i, 0);
		if (activities.isEmpty())
			return;

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		for (final ResolveInfo currenInfo : activities) {
			Intent targetShareIntent = new Intent(Intent.ACTION_SEND);
			targetShareIntent.setType("text/plain");

			ActivityInfo app = currenInfo.activityInfo;
			// Targets whose package or class name contains "bluetooth" are left out of the
			// chooser.
			if (app.packageName.contains("bluetooth")
					|| app.name.contains("bluetooth")) {
				continue;
			}

			// Plain substring tests: a package containing "gm", a class containing "mail" or a
			// package containing "zxing" gets empty text and no subject.
			if (app.packageName.contains("gm") || app.name.contains("mail")) {
				targetShareIntent.putExtra(Intent.EXTRA_TEXT, "");
			} else if (app.packageName.contains("zxing")) {
				targetShareIntent.putExtra(Intent.EXTRA_TEXT, "");
			} else {
				targetShareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				targetShareIntent.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
			}

			// Pins the intent to one app, so each chooser entry carries its own extras.
			targetShareIntent.setPackage(app.packageName);

			targetedShareIntents.add(targetShareIntent);
		}

		// The first targeted intent becomes the chooser's main target, and the rest go in as
		// EXTRA_INITIAL_INTENTS, so all kept targets are listed.
		Intent chooserIntent = Intent.createChooser(
				targetedShareIntents.remove(0), "Select app to share");
		if (chooserIntent == null) {
			return;
		}
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				targetedShareIntents.toArray(new Parcelable[] {}));
		try {
			context.startActivity(chooserIntent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "Can't find share component to share",
					Toast.LENGTH_SHORT).show();
		}
	}



	public static void shareToPackage(Context context, String packageName,
									  String subject, String share_url, String filePath) {

		Intent share = new Intent(Intent.ACTION_SEND);
		// A non-empty filePath switches the type to image/jpeg, so the query finds only targets
		// that accept images.
		if (filePath != null && !filePath.equals("")) {
			share.setType("image/jpeg");
		} else
			share.setType("text/plain");
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activities = pm.queryIntentActivities(share, 0);

		if (activities.isEmpty())
			return;
		boolean find = false;
		for (final ResolveInfo app : activities) {
			// Activity names are lower-cased but packageName is not, so it can match only when
			// given in lower case. The loop stops at the first match.
			if ((app.activityInfo.packageName.toLowerCase()
					.contains(packageName))
					|| (app.activityInfo.name.toLowerCase()
					.contains(packageName))) {
				share.putExtra(Intent.EXTRA_SUBJECT, subject);
				share.putExtra(Intent.EXTRA_TEXT, SHARE_TEXT);
				if (filePath != null && !filePath.equals("")) {
					share.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(new File(filePath)));
				}
				find = true;
				share.setPackage(app.activityInfo.packageName);
				break;
			}
		}
		// With no matching target, the call ends without showing anything.
		if (!find)
			return;

		context.startActivity(Intent.createChooser(share, "Select"));
	}

	public static boolean isPackageInstalled(Context context, String packageName) {

		boolean returnVal = false;

		// A null or empty name returns false without asking the package manager. With
		// GET_UNINSTALLED_PACKAGES, the lookup also succeeds for an app removed with its data
		// kept.
		if (packageName != null && !"".equals(packageName)) {
			try {
				context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				returnVal = true;
			} catch (PackageManager.NameNotFoundException e) {
				returnVal = false;
			}
		}
		return returnVal;
	}
}
