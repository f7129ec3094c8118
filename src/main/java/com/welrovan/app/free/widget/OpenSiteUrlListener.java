/*
 * When its view is clicked, opens the site address from ApiUrls with an ACTION_VIEW intent,
 * started from the layer's context.
 */
package com.welrovan.app.free.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welrovan.app.free.utils.ApiUrls;

class OpenSiteUrlListener implements View.OnClickListener {
	
	final Touch3DLayer layer;
	
	OpenSiteUrlListener(Touch3DLayer layer) {
		this.layer = layer;
	}

	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse(ApiUrls.getSiteUrl());  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		layer.getContext().startActivity(intent);
	}
	
}
