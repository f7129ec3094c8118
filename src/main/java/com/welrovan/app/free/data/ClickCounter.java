package com.welrovan.app.free.data;

import android.content.Context;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Counts shows and clicks per key and integer type. Each entry is flushed 500 ms after its first
 * pending event, and the key's total is then reported to the handler.
 */
public class ClickCounter {
	HashMap counters = new HashMap();
	Handler handler;
	int messageWhat;
	private static String TAG = ClickCounter.class.getSimpleName();
	private static ClickCounter instance = null;
	public static int LIMIT = 1000;
	/**
	 * Created in getInstance, so getInstance must run before recording or flushing.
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
	 * Sums only flushed totals across all types of the key. Pending counts are excluded, and an
	 * unknown key gives 0.
	 */
	public int getTotal(String paramString) {
		int i = 0;
		HashMap localHashMap1 = (HashMap) this.counters.get(paramString);
		if (localHashMap1 != null) {
			for (Map.Entry localEntry : (Set<Map.Entry>) localHashMap1.entrySet()) {
				i = ((CounterEntry) localEntry.getValue()).total + i;
			}
		}
		return i;
	}

	/**
	 * Must be called before recordClick or recordShow, because both post to this handler.
	 */
	public void init(Context paramContext, Handler paramHandler,
					 int paramInt) {
		this.handler = paramHandler;
		this.messageWhat = paramInt;
	}

	public void clear() {
		this.counters.clear();
	}

	public void removeKey(String paramString) {
		if ((HashMap) this.counters.get(paramString) != null) {
			this.counters.remove(paramString);
		}
	}

	/**
	 * The first event on an entry queues one flush 500 ms later. Further events before that flush
	 * only raise the counts.
	 */
	public void recordClick(int paramInt, String paramString) {
		synchronized (LOCK) {
			HashMap localHashMap = (HashMap) this.counters.get(paramString);
			if (localHashMap == null) {
				localHashMap = new HashMap();
				this.counters.put(paramString, localHashMap);
			}
			CounterEntry localCounterEntry = (CounterEntry) localHashMap
					.get(Integer.valueOf(paramInt));
			if (localCounterEntry == null) {
				localCounterEntry = new CounterEntry();
				localHashMap.put(Integer.valueOf(paramInt), localCounterEntry);
			}
			localCounterEntry.clickCount = (1 + localCounterEntry.clickCount);
			if (!localCounterEntry.scheduled) {
				this.handler.postDelayed(new CounterFlushTask(this, paramInt,
						paramString), 500L);
				localCounterEntry.scheduled = true;
			}
			return;
		}
	}
	/**
	 * Same scheduling as recordClick, but counts shows.
	 */
	public void recordShow(int paramInt, String paramString) {
		synchronized (LOCK) {
			HashMap localHashMap = (HashMap) this.counters.get(paramString);
			if (localHashMap == null) {
				localHashMap = new HashMap();
				this.counters.put(paramString, localHashMap);
			}
			CounterEntry localCounterEntry = (CounterEntry) localHashMap
					.get(Integer.valueOf(paramInt));
			if (localCounterEntry == null) {
				localCounterEntry = new CounterEntry();
				localHashMap.put(Integer.valueOf(paramInt), localCounterEntry);
			}
			localCounterEntry.showCount = (1 + localCounterEntry.showCount);
			if (!localCounterEntry.scheduled) {
				this.handler.postDelayed(new CounterFlushTask(this, paramInt,
						paramString), 500L);
				localCounterEntry.scheduled = true;
			}
			return;
		}
	}
}
