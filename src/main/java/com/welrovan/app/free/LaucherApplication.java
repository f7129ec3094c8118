package com.welrovan.app.free;

import android.app.Application;
import android.util.Log;

import com.welrovan.app.free.data.CityDbLoader;
import com.welrovan.app.free.utils.ApiUrls;
import com.welrovan.app.free.utils.StoragePaths;
import com.welrovan.app.free.utils.DisplayUtils;

public class LaucherApplication extends Application {

	boolean enabled;
	static LaucherApplication instance;

	public static LaucherApplication getInstance() {
		return instance;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ApiUrls.init(this);
		StoragePaths.createDirs();
		DisplayUtils.init(getApplicationContext());
		CityDbLoader.getInstance().fetchCityDbUrl(instance);
		Log.d("Activity", getClass().getName().toString());
	}
}
