/*
 * Plain mutable holder of an expiry, a timestamp and a count.
 */
package com.welrovan.app.free.utils;

public class CacheEntryInfo {
	public long expires;
	public long timestamp;
	public int count;
}
