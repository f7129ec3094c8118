package com.welrovan.app.free.data;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The notifications the listener service has seen posted and not yet removed, per package and
 * notification id. Cleared when notification access is turned off.
 */
public class NotificationCache {
	private static NotificationCache instance;
	private final HashMap<String, HashSet<Integer>> posted = new HashMap<String, HashSet<Integer>>();

	public static synchronized NotificationCache getInstance() {
		if (instance == null) {
			instance = new NotificationCache();
		}
		return instance;
	}

	/** Records a posted notification; false when it was already recorded (an update). */
	public synchronized boolean add(String packageName, int id) {
		HashSet<Integer> ids = posted.get(packageName);
		if (ids == null) {
			ids = new HashSet<Integer>();
			posted.put(packageName, ids);
		}
		return ids.add(id);
	}

	/** Drops a removed notification; false when it was not recorded. */
	public synchronized boolean remove(String packageName, int id) {
		HashSet<Integer> ids = posted.get(packageName);
		if (ids == null || !ids.remove(id)) {
			return false;
		}
		if (ids.isEmpty()) {
			posted.remove(packageName);
		}
		return true;
	}

	public synchronized void clear() {
		posted.clear();
	}
}
