/*
 * Message payload: a counter key and the summed total of its types.
 */
package com.welrovan.app.free.data;

public class CounterReport {
	public String key;
	public int count;
}
