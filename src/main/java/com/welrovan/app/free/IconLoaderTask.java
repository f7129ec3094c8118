package com.welrovan.app.free;

import android.os.AsyncTask;

class IconLoaderTask extends AsyncTask<DisplayInfo, Void, DisplayInfo> {

    final ResolverActivity activity;

    IconLoaderTask(final ResolverActivity activity) {
		this.activity = activity;
	}

    protected DisplayInfo loadIcon(DisplayInfo... params) {
        DisplayInfo info = params[0];
        // Only params[0] is used. An icon that is already set is kept, so repeated loads don't
        // resolve it again.
        if (info.icon == null) {
            info.icon = activity.resolveIcon(info.resolveInfo);
        }
        return info;
    }

    protected void refreshAdapter(DisplayInfo result) {
        // Refreshes the whole adapter, not just the row for result.
        activity.adapter.notifyDataSetChanged();
    }
    
    @Override
    protected DisplayInfo doInBackground(DisplayInfo... params) {
        return loadIcon(params);
    }

    @Override
    protected void onPostExecute(DisplayInfo result) {
        refreshAdapter(result);
    }
}
