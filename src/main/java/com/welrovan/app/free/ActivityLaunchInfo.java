/*
 * Holds an Intent and a raw item list together; both references are fixed at construction.
 */
package com.welrovan.app.free;

import android.content.Intent;

import java.util.ArrayList;

class ActivityLaunchInfo {
	final Intent intent;
	final ArrayList items;
	ActivityLaunchInfo(Intent intent, ArrayList items) {
		this.intent = intent;
		this.items = items;
	}
}
