/*
 * Mirrors a WebView's load progress on the activity's progress bar.
 */
package com.welrovan.app.free;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's loading progress on the activity's bar, and hides the bar when the page is in.
 */
class WebChromeClientImpl extends WebChromeClient {
	final WebActivity activity;

	WebChromeClientImpl(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// Progress runs from 0 to 100. The bar is hidden at 100 and shown again for any lower
		// value, such as the start of the next page.
		activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
	}
}
