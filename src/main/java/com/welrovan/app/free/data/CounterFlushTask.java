package com.welrovan.app.free.data;

import android.os.Message;

import java.util.HashMap;

/**
 * Folds an entry's pending counts into its total on the handler thread, under the same lock as
 * recording.
 */
class CounterFlushTask implements Runnable {

	final ClickCounter owner;
	int type;
	String key;

	public CounterFlushTask(ClickCounter paramClickCounter, int paramInt,
						   String paramString) {
		this.owner = paramClickCounter;
		this.type = paramInt;
		this.key = paramString;
	}

	@Override
	public void run() {
		synchronized (ClickCounter.LOCK) {
			HashMap localHashMap = (HashMap) this.owner.counters.get(this.key);
			if (localHashMap != null) {
				CounterEntry localCounterEntry = (CounterEntry) localHashMap
						.get(Integer.valueOf(this.type));
				if (localCounterEntry != null) {
					// Example: 3 shows and 1 click add 3 to total. 2 shows and 3 clicks reset the
					// entry and remove it from the key's map.
					if (localCounterEntry.showCount - localCounterEntry.clickCount >= 0) {
						localCounterEntry.total += localCounterEntry.showCount;
						localCounterEntry.showCount = 0;
						localCounterEntry.clickCount = 0;
					}else
					{
						localCounterEntry.total = 0;
						localCounterEntry.showCount = 0;
						localCounterEntry.clickCount = 0;
						localHashMap.remove(Integer.valueOf(this.type));
					}
					// Cleared so the next event on this entry queues a new flush.
					localCounterEntry.scheduled = false;
					CounterReport localCounterReport = new CounterReport();
					localCounterReport.key = this.key;
					// Total over every type still in the key's map.
					localCounterReport.count = this.owner.getTotal(this.key);
					Message localMessage = Message.obtain();
					localMessage.what = this.owner.messageWhat;
					localMessage.obj = localCounterReport;
					this.owner.handler.sendMessage(localMessage);
				}
			}
			return;
		}
	}
}
