/*
 * Handles a tap on a file row tagged with a SearchFileItem and counts it as a media-search event.
 * Kind 1 shares the file through a chooser, and any other kind opens it with ACTION_VIEW in a new
 * task. Both paths first require the path to name an existing file that is not a directory.
 */
package com.welrovan.app.free.widget;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.welrovan.app.free.utils.AdStatistic;

import java.io.File;

class MediaItemClickListener implements OnClickListener {
	
	final SearchPage page;
	
	MediaItemClickListener(SearchPage page){
		this.page = page;
	}

	public void onClick(View item) {
		SearchFileItem fileItem = (SearchFileItem)item.getTag();
		Log.v("onclickItem", ">>>>");
		if(fileItem != null){
			AdStatistic.recordEvent("MEDIA_SEARCH");
			if(fileItem.kind == 1){
				
				File file = new File(fileItem.path);
				// A missing file or a directory shows a short failure toast and stops before any
				// intent is sent.
				if(!file.exists() || file.isDirectory()){
					Toast.makeText(page.getContext(), "failed", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri uri = Uri.fromFile(file);
				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_STREAM, uri);
				i.setType(fileItem.mimeType);
				page.getContext().startActivity(Intent.createChooser(i, "Share"));
			}else{
				Intent it = new Intent();
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setAction(Intent.ACTION_VIEW);
				File file = new File(fileItem.path);
				// On the view path a bad file returns without a toast.
				if(!file.exists() || file.isDirectory()){
					return;
				}
				Uri uri = Uri.fromFile(file);
				it.setDataAndType(uri, fileItem.mimeType);
				// A failed start, such as no app for the MIME type, is logged and reported with a
				// toast instead of crashing the click.
				try{
					page.getContext().startActivity(it);
				}
				catch(Exception ee){
					ee.printStackTrace();
					Toast.makeText(page.getContext(), "failed", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
