/*
 * Measures memory use through ActivityManager.MemoryInfo and frees memory by killing other apps'
 * background processes. A lazily created singleton keeps the percentages and freed megabytes of
 * the last clean for callers to read afterwards. CleanMemoryThread runs cleanMemory on its own
 * thread.
 */
package com.welrovan.app.free.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.welrovan.app.free.LaucherApplication;

import java.util.List;

/**
 * The memory booster: measures how much memory is in use and frees what background processes
 * hold.
 */
public class TaskUtil {
	private static TaskUtil instance;

	/** Share of memory in use (percent), as of the last clean (the boost ring's target). */
	public int usagePercent;
	/** Share of memory in use (percent) now. */
	public int memoryPercent;
	/** Megabytes freed by the last clean. */
	public int releasedMemory;

	public static synchronized TaskUtil getInstance() {
		if (instance == null) {
			instance = new TaskUtil();
			// Both percentages start equal, so before any clean the boost ring's target matches
			// the current use.
			instance.usagePercent = instance.memoryPercent = usage(LaucherApplication.getInstance());
		}
		return instance;
	}

	private static ActivityManager.MemoryInfo memoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	private static int usage(Context context) {
		ActivityManager.MemoryInfo info = memoryInfo(context);
		// The used share is (total - available) * 100 / total, computed in long before the cast.
		// For example, 4000 MB total with 1000 MB available gives 75. A non-positive total returns
		// 0 rather than dividing by zero.
		return info.totalMem <= 0 ? 0 : (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
	}

	/** Kills the background processes of other apps and returns what that freed. */
	public static FileSizeInfo cleanMemory(Context context) {
		TaskUtil task = getInstance();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		long before = memoryInfo(context).availMem;
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				// Importance grows as a process matters less, so this skips foreground and visible
				// processes and only touches those ranked below visible.
				if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
						|| process.pkgList == null) {
					continue;
				}
				for (String pkg : process.pkgList) {
					if (!pkg.equals(context.getPackageName())) {
						am.killBackgroundProcesses(pkg);
					}
				}
			}
		}
		FileSizeInfo result = new FileSizeInfo();
		// The freed amount is the rise in available memory, clamped at 0 since memory can shrink
		// meanwhile. For example, 300 MB more available gives 314572800 bytes, reported as 300.
		result.size = Math.max(0, memoryInfo(context).availMem - before);
		result.releasedMemory = (int) (result.size / (1024 * 1024));
		task.releasedMemory = result.releasedMemory;
		task.usagePercent = task.memoryPercent = usage(context);
		return result;
	}
}
