/*
 * Holds one private static object meant to serve as a shared monitor.
 */
package com.welrovan.app.free;

public class SyncLock {
	private static final Object LOCK = new Object();
}
