/*
 * Handles a tap on a result row in the drag view tagged with a SearchResultItem. It counts a
 * media-search event, then shares or opens the file at the row's path with the row's MIME type.
 * Either path first refuses a file that is missing or is a directory.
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

class MediaItemDragClickListener implements OnClickListener {
	
	final SearchPageDragView view;
	
	MediaItemDragClickListener(SearchPageDragView view){
		this.view = view;
	}

	public void onClick(View item) {
		SearchResultItem fileItem = (SearchResultItem)item.getTag();
		Log.v("onclickItem", ">>>>");
		if(fileItem != null){
			AdStatistic.recordEvent("MEDIA_SEARCH");
			// Media type 1 shares through a chooser. Other values open with ACTION_VIEW in a new
			// task.
			if(fileItem.mediaType == 1){
				
				File file = new File(fileItem.path);
				// On the share path a bad file gets a failure toast before returning.
				if(!file.exists() || file.isDirectory()){
					Toast.makeText(view.getContext(), "failed", Toast.LENGTH_SHORT).show();
					return;
				}
				Uri uri = Uri.fromFile(file);
				Intent i = new Intent();
				i.setAction(Intent.ACTION_SEND);
				i.putExtra(Intent.EXTRA_STREAM, uri);
				i.setType(fileItem.mimeType);
				view.getContext().startActivity(Intent.createChooser(i, "Share"));
			}else{
				Intent it = new Intent();
				it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setAction(Intent.ACTION_VIEW);
				File file = new File(fileItem.path);
				// On the view path a bad file returns without any toast.
				if(!file.exists() || file.isDirectory()){
					return;
				}
				Uri uri = Uri.fromFile(file);
				it.setDataAndType(uri, fileItem.mimeType);
				// A failed start, for example when no app handles this MIME type, is logged and
				// shown as a failure toast.
				try{
					view.getContext().startActivity(it);
				}
				catch(Exception ee){
					ee.printStackTrace();
					Toast.makeText(view.getContext(), "failed", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
