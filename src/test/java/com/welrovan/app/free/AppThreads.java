/*
 * waitFor polls a condition every 10 ms for up to 60 s, idling the main looper in between, then
 * asserts it. settle idles the looper until running() finds no app frame on any other thread in
 * two checks in a row, within 30 s. before mounts storage, and after settles the threads and
 * resets CityDatabase.status.
 */
package com.welrovan.app.free;

import android.os.Environment;

import com.welrovan.app.free.data.CityDatabase;
import com.welrovan.app.free.utils.StoragePaths;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

/**
 * Shared test helper. waitFor runs the main looper until a condition holds (background threads post
 * to it). As a @Rule it mounts shared storage as a phone has it, so the app's files go to this test's
 * own temporary folders, and it lets the app's own threads (loading, saving, theme check, uploads...) end
 * after each test, running what they post, so none writes into or posts to the next test.
 */
public class AppThreads extends ExternalResource {
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit only ends the loop; the final call below decides pass or fail, so a condition
		// that turns true on the last poll still passes.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("condition not reached", condition.call());
	}

	@Override
	protected void before() {
		mountStorage();
	}

	/** Mounts shared storage and makes the app's folders there, as LaucherApplication does. */
	static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StoragePaths.createDirs();
	}

	@Override
	protected void after() {
		try {
			settle();
			// the next test is a new install with new storage: its start downloads the city database again
			CityDatabase.status = 0;
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the main looper until no other thread runs the app's code (30 s at most). */
	static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		// Two quiet checks in a row are needed: one busy check resets the count to 0, so a thread
		// briefly outside app code between steps is not taken as finished.
		for (int quiet = 0; quiet < 2 && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			quiet = running() ? 0 : quiet + 1;
			Thread.sleep(10);
		}
	}

	/** True while another thread runs the app's code. */
	private static boolean running() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : e.getValue()) {
				// The trailing dot keeps other packages, such as com.welrovan.stub of the test
				// server, from counting; the calling thread is skipped because it always runs app
				// code itself.
				if (e.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.welrovan.app.free.")) {
					return true;
				}
			}
		}
		return false;
	}
}
