package com.welrovan.app.free;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.HttpUtil;
import com.welrovan.app.free.utils.PreferenceUtils;
import com.welrovan.app.free.utils.TaskUtil;
import com.welrovan.app.free.widget.RoundProgressBar;

public class PopBoostActivity extends Activity implements View.OnClickListener {

	private ViewGroup adLayout;

	RoundProgressBar progressBar;
	int progressMax = 100;
	int msgProgress = 2;

	Handler handler = new PopBoostHandler(this);

	private void loadFacebookBanner() {
		String placementId = getString(R.string.facebook_clean_id);
		FacebookBannerAd adView = new FacebookBannerAd(this, placementId,
				AdSizes.BANNER_HEIGHT_90);
		adView.setAdListener(new PopBoostListener(this));
		adLayout.addView(adView);
		adView.load();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.pop_frame_ly) {
			this.finish();
		} else if (v.getId() == R.id.pop_cancle) {
			this.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pop_boost);
		adLayout = (ViewGroup) findViewById(R.id.ad_layout);
		if (HttpUtil.popupEnabled) {
			String ad_source = PreferenceUtils.getString(
					this, "AdSource",
					ApiUrls.DEFAULT_AD_SOURCE);
			// 初始化广告
			if (ad_source.equals("Admob")) {
				AdView adView = new AdView(this);
				adView.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT));
				adView.setAdSize(AdSize.e);
				adView.setAdUnitId(getString(R.string.admob_clean_banner_id));
				adView.loadAd(new com.google.android.gms.ads.AdRequest.Builder().build());
				adLayout.addView(adView);

			} else {
				loadFacebookBanner();
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		findViewById(R.id.pop_cancle).setOnClickListener(this);
		findViewById(R.id.pop_frame_ly).setOnClickListener(this);
		progressBar = (RoundProgressBar) findViewById(R.id.progressbar_round);
		int released_memory = TaskUtil.getInstance().releasedMemory;
		Bundle extras = getIntent().getExtras();
		String released_men = extras.getString("releasedMen", null);
		TextView released_memory_txt = (TextView) findViewById(R.id.free_memory_txt);
		released_memory_txt.setText(released_men);
		// 启动线程
		Runnable runnable = new ProgressRunnable(this,
				released_memory);
		(new Thread(runnable)).start();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(msgProgress);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityTracker.onActivityPaused(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResumed(this);
	}

}
