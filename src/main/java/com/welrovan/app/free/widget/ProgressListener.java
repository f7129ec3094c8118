/*
 * Callback that receives a progress value as an int.
 */
package com.welrovan.app.free.widget;

public interface ProgressListener {
	void onProgress(int progress); 
}
