/*
 * Callback that receives the index of the option a user picked.
 */
package com.welrovan.app.free;

public interface OnOptionSelectedListener {
	public void onOptionSelected(int value);
}
