/*
 * Starts one activity of the app the way the host would, with a local BackendServer behind
 * api.base.url and five fake launcher apps installed. The activity class comes from the "activity"
 * system property and defaults to Launcher. The main looper is then drained twenty times, 100 ms
 * apart, so background loading can post its results. Next the decor view is measured and laid out
 * at the display size, drawn into a bitmap and saved as target/start-NAME.png. Last, the view tree
 * is printed and the server stopped.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.welrovan.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host's part: starts the activity named by -Dactivity (Launcher by default) with the
 * local replacement server running and a few apps installed, saves its window as
 * target/start-NAME.png and prints the view tree. Run: mvn test -Dtest=Start [-Dactivity=NAME]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
	@Test
	public void start() throws Exception {
		AppThreads.mountStorage();
		BackendServer server = BackendServer.start();
		System.setProperty("api.base.url", server.baseUrl());
		for (String app : new String[] {"Browser", "Camera", "Music", "Notes", "Maps"}) {
			installApp("com.example." + app.toLowerCase(), app);
		}
		String name = System.getProperty("activity", "Launcher");
		// The name is resolved in this test's own package; a class that is not an Activity fails
		// with ClassCastException.
		Class<? extends Activity> type = Class.forName(getClass().getPackage().getName() + "." + name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		View root = activity.getWindow().getDecorView();
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The decor view is measured and laid out at exactly the display size, so the drawing
		// fills the whole bitmap.
		root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The target directory must already exist, or opening the stream throws.
		File png = new File("target/start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
		print(root, "");
		server.stop();
	}

	/**
	 * Unlike SettingsTest's helper, the filter has only MAIN and LAUNCHER, with no DEFAULT
	 * category.
	 */
	static void installApp(String pkg, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		ComponentName component = new ComponentName(pkg, pkg + ".MainActivity");
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		try {
			shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * One line per view, indented two spaces per level, with id name, size and a hidden mark for
	 * any view that is not VISIBLE; groups recurse into their children.
	 */
	static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view.getId() > 0 ? " #" + idName(view) : "")
				+ " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	static String idName(View view) {
		try {
			// Falls back to the numeric id when the id has no resource entry name.
			return view.getResources().getResourceEntryName(view.getId());
		} catch (Exception e) {
			return String.valueOf(view.getId());
		}
	}
}
