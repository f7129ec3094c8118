/*
 * Runs 500 ms after a record and holds ClickCounter.LOCK while it folds one entry's pending counts
 * and reports the key's total to the handler.
 */
package com.welrovan.app.free.data;

import android.os.Message;

import java.util.HashMap;

class CounterFlushTask implements Runnable {

	final ClickCounter owner;
	int type;
	String key;

	public CounterFlushTask(ClickCounter owner, int type,
						   String key) {
		this.owner = owner;
		this.type = type;
		this.key = key;
	}

	@Override
	public void run() {
		synchronized (ClickCounter.LOCK) {
			HashMap entries = (HashMap) this.owner.counters.get(this.key);
			if (entries != null) {
				CounterEntry entry = (CounterEntry) entries
						.get(Integer.valueOf(this.type));
				if (entry != null) {
					// With 3 shows and 1 click, total gains 3. With 1 show and 2 clicks, the entry
					// is zeroed and dropped, so the key's reported total loses this type's earlier
					// shows too.
					if (entry.showCount - entry.clickCount >= 0) {
						entry.total += entry.showCount;
						entry.showCount = 0;
						entry.clickCount = 0;
					}else
					{
						entry.total = 0;
						entry.showCount = 0;
						entry.clickCount = 0;
						entries.remove(Integer.valueOf(this.type));
					}
					// Cleared so the next record posts a new flush.
					entry.scheduled = false;
					CounterReport report = new CounterReport();
					report.key = this.key;
					report.count = this.owner.getTotal(this.key);
					Message message = Message.obtain();
					message.what = this.owner.messageWhat;
					message.obj = report;
					this.owner.handler.sendMessage(message);
				}
			}
			return;
		}
	}
}
