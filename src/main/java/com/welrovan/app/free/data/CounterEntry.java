/*
 * Pending clicks and shows, flushed total, and a pending-flush flag.
 */
package com.welrovan.app.free.data;

public class CounterEntry {
	public int total;
	public boolean scheduled;
	public int clickCount;
	public int showCount;
}
