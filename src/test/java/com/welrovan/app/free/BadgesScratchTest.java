package com.welrovan.app.free;

import android.content.*;
import android.content.pm.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BadgesScratchTest {
	@Test
	public void t() {
		Context app = RuntimeEnvironment.getApplication();
		for (String pkg : new String[] {"com.example.chat", "com.example.dialer", "com.example.sms"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
			shadowOf(app.getPackageManager()).installPackage(info);
			shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
			IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
			f.addCategory(Intent.CATEGORY_LAUNCHER);
			if (pkg.contains("sms")) f.setPriority(10);
			shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, f);
			if (pkg.contains("dialer")) shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, new IntentFilter(Intent.ACTION_DIAL));
		}
		PackageManager pm = app.getPackageManager();
		System.out.println("SMS=" + pm.resolveActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING), 0));
		System.out.println("DIAL=" + pm.resolveActivity(new Intent(Intent.ACTION_DIAL), 0));
		System.out.println("CAL=" + pm.resolveActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_CALENDAR), 0));
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		System.out.println("HOME=" + pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY));
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ResolverActivity");
		shadowOf(pm).addActivityIfNotPresent(chooser);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "android";
		ri.activityInfo.name = chooser.getClassName();
		shadowOf(pm).addResolveInfoForIntent(home, ri);
		System.out.println("HOME2=" + pm.resolveActivity(home, PackageManager.MATCH_DEFAULT_ONLY));
		Intent r = new Intent("android.intent.action.MAIN").setComponent(chooser);
		System.out.println("RES=" + pm.resolveActivity(r, PackageManager.MATCH_DEFAULT_ONLY));
		shadowOf(pm).addResolveInfoForIntent(r, ri);
		System.out.println("RES2=" + pm.resolveActivity(r, PackageManager.MATCH_DEFAULT_ONLY));
		ResolveInfo none = new ResolveInfo();
		none.activityInfo = new ActivityInfo();
		none.activityInfo.packageName = "com.example.none";
		none.activityInfo.name = "X";
		
		System.out.println("SMS2=" + pm.resolveActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING), 0));
		Intent l = new Intent(Intent.ACTION_MAIN); l.addCategory(Intent.CATEGORY_LAUNCHER);
		System.out.println("LAUNCH=" + pm.queryIntentActivities(l, 0));
	}
}
