/*
 * Opens a web page whose URL comes from ApiUrls in a full-screen WebView with JavaScript enabled,
 * and shows a progress bar that WebChromeClientImpl receives through this activity. The back key
 * steps back through the page history before it leaves the activity.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class WebActivity extends Activity {
	ProgressBar progressBar;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);

		Log.d("Activity", this.getClass().getName().toString());

		webView = (WebView) findViewById(R.id.web_view);
		progressBar = (ProgressBar) this.findViewById(R.id.loading_progressbar);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);

		String url = com.welrovan.app.free.utils.ApiUrls.getWebPageUrl();
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClientImpl(this));
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing links
		// to an external browser.
		webView.setWebViewClient(new android.webkit.WebViewClient());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back moves through the WebView's history while there is any. Once there is none, the
		// default handling finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
