/*
 * When its view is clicked, opens the help address from ApiUrls with an ACTION_VIEW intent,
 * started from the layer's context.
 */
package com.welrovan.app.free.widget;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.welrovan.app.free.utils.ApiUrls;

class OpenHelpUrlListener implements View.OnClickListener {
	
	final Touch3DLayer layer;
	
	OpenHelpUrlListener(Touch3DLayer layer) {
		this.layer = layer;
	}
	
	@Override
	public void onClick(View v) {
		Uri uri = Uri.parse(ApiUrls.getHelpUrl());  
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
		layer.getContext().startActivity(intent);
	}
	
}
