/*
 * Counts shows and clicks per string key and integer type, and batches them. The first record for
 * an entry posts a CounterFlushTask 500 ms later on the handler given to init; later records
 * before that flush only raise the counts. The flush folds the counts into the entry's total and
 * sends the key's summed total back through the same handler. Recording and flushing both hold the
 * static LOCK.
 */
package com.welrovan.app.free.data;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ClickCounter {
	/**
	 * Maps each key to a HashMap from Integer type to CounterEntry.
	 */
	HashMap counters = new HashMap();
	Handler handler;
	int messageWhat;
	private static String TAG = ClickCounter.class.getSimpleName();
	private static ClickCounter instance = null;
	public static int LIMIT = 1000;
	/**
	 * Created by the first getInstance call, so getInstance must run before any recording or
	 * flushing.
	 */
	static Object LOCK;

	public static ClickCounter getInstance() {
		if (instance == null) {
			instance = new ClickCounter();
			LOCK = new Object();
		}
		return instance;
	}

	/**
	 * Sums the flushed totals over every type of the key, leaving out pending counts; an unknown
	 * key gives 0.
	 */
	public int getTotal(String key) {
		int total = 0;
		HashMap entries = (HashMap) this.counters.get(key);
		if (entries != null) {
			for (Map.Entry typeEntry : (Set<Map.Entry>) entries.entrySet()) {
				total = ((CounterEntry) typeEntry.getValue()).total + total;
			}
		}
		return total;
	}

	/**
	 * Must run before recordClick or recordShow, because both post to this handler.
	 */
	public void init(Context context, Handler handler,
					 int messageWhat) {
		this.handler = handler;
		this.messageWhat = messageWhat;
	}

	public void clear() {
		this.counters.clear();
	}

	public void removeKey(String key) {
		if (this.counters.get(key) != null) {
			this.counters.remove(key);
		}
	}

	/**
	 * Three clicks within 500 ms on a new entry post one flush, which then sees clickCount 3.
	 */
	public void recordClick(int type, String key) {
		synchronized (LOCK) {
			HashMap entries = (HashMap) this.counters.get(key);
			if (entries == null) {
				entries = new HashMap();
				this.counters.put(key, entries);
			}
			CounterEntry entry = (CounterEntry) entries
					.get(Integer.valueOf(type));
			if (entry == null) {
				entry = new CounterEntry();
				entries.put(Integer.valueOf(type), entry);
			}
			entry.clickCount = (1 + entry.clickCount);
			if (!entry.scheduled) {
				this.handler.postDelayed(new CounterFlushTask(this, type,
						key), 500L);
				entry.scheduled = true;
			}
			return;
		}
	}
	public void recordShow(int type, String key) {
		synchronized (LOCK) {
			HashMap entries = (HashMap) this.counters.get(key);
			if (entries == null) {
				entries = new HashMap();
				this.counters.put(key, entries);
			}
			CounterEntry entry = (CounterEntry) entries
					.get(Integer.valueOf(type));
			if (entry == null) {
				entry = new CounterEntry();
				entries.put(Integer.valueOf(type), entry);
			}
			entry.showCount = (1 + entry.showCount);
			if (!entry.scheduled) {
				this.handler.postDelayed(new CounterFlushTask(this, type,
						key), 500L);
				entry.scheduled = true;
			}
			return;
		}
	}
}
