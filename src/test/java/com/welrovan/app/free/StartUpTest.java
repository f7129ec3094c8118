/*
 * Checks under Robolectric that the started application is the one LaucherApplication.getInstance
 * returns, that every folder StoragePaths names exists as a directory, and that DisplayUtils
 * reports the same screen width and height as the application's display metrics.
 */
package com.welrovan.app.free;

import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@Test
	public void applicationStartCreatesStorageFoldersAndReadsDisplayMetrics() {
		// Robolectric creates the application before the test body runs, so nothing here starts
		// it; the test only reads what start-up left behind.
		LaucherApplication app = (LaucherApplication) RuntimeEnvironment.getApplication();
		assertSame(app, LaucherApplication.getInstance());
		for (String dir : new String[] {StoragePaths.getImgDir(), StoragePaths.getCacheDir(), StoragePaths.getThemeDir(),
				StoragePaths.getTempDir(), StoragePaths.getFileDir()}) {
			// The path is the failure message, so a missing folder is named in the report.
			assertTrue(dir, new File(dir).isDirectory());
		}
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, DisplayUtils.getScreenWidth());
		assertEquals(app.getResources().getDisplayMetrics().heightPixels, DisplayUtils.getScreenHeight());
	}
}
