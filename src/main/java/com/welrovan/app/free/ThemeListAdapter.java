/*
 * Binds the online theme list, which may hold one ad row besides the themes. getCount,
 * getItemViewType and getView test the same condition (an ad present, ads enabled, position equal
 * to the configured ad position) to find the ad row, and positions after it read themes one index
 * back. Images load asynchronously: each ImageView is tagged with its URL and registered in
 * activity.bannerMap before loadImage, and activity.callback matches the finished URL against that
 * tag.
 */
package com.welrovan.app.free;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.data.ThemeInfo;

/**
 * Theme list that can splice one ad row into themes at AdLoader.adConfig.getAdPosition().
 */
class ThemeListAdapter extends BaseAdapter {
	final ThemeActivity activity;
	
	ThemeListAdapter(ThemeActivity activity) {
		this.activity = activity;
	}
	
    @Override
    public int getCount() {
        // The ad row is added only with an ad, ads enabled, and more themes than the ad
        // position. Example: 5 themes with position 3 give 6 rows; with position 5, 5 rows.
        if (activity.ad == null || !AdLoader.adConfig.isAdEnabled() || activity.themes.size() <= 0 || activity.themes.size() <= AdLoader.adConfig.getAdPosition()) {
            return activity.themes.size();
        } 
        return activity.themes.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    

    @Override
    public int getItemViewType(int position) {

        // Type 1 is the ad row; every other row, including those after it, is type 0.
        if (activity.ad != null && AdLoader.adConfig.isAdEnabled() && position == AdLoader.adConfig.getAdPosition()) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Two view types keep the ListView from handing a theme row's view to the ad position or the
     * reverse, so the tag casts in getView match.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeViewHolder holder = null;
        ThemeAdViewHolder adHolder = null;
        if (convertView == null) {
        	// A new view is inflated from the layout for its row kind, and its holder is saved in
        	// the tag for reuse.
        	if (activity.ad != null && AdLoader.adConfig.isAdEnabled() && position == AdLoader.adConfig.getAdPosition()) {
        		convertView = activity.inflater.inflate(R.layout.item_ad_view, null);
        		adHolder = new ThemeAdViewHolder(activity);
        		adHolder.adImage = (ImageView) convertView.findViewById(R.id.image_ad_item_main);
        		adHolder.adName = (TextView) convertView.findViewById(R.id.txt_ad_item_name);
        		convertView.setTag(adHolder);
        	} else {
        		convertView = activity.inflater.inflate(R.layout.theme_list_item, null);
                holder = new ThemeViewHolder(activity);
                holder.titleText = (TextView) convertView.findViewById(R.id.title);
                holder.picture = (ImageView) convertView.findViewById(R.id.pic);
                holder.heartText = (TextView) convertView.findViewById(R.id.txt_theme_item_heart);
                holder.downloadText = (TextView) convertView.findViewById(R.id.txt_theme_item_download);
                convertView.setTag(holder);
        	}
            
        } else {
        	if (activity.ad != null && AdLoader.adConfig.isAdEnabled() && position == AdLoader.adConfig.getAdPosition()) {
        		// The recycled view is taken to be of the same kind, which the two view types
        		// provide.
        		adHolder = (ThemeAdViewHolder) convertView.getTag();
        	} else {
        		holder = (ThemeViewHolder) convertView.getTag();
        	}
        }

        if (activity.ad != null && AdLoader.adConfig.isAdEnabled() && position == AdLoader.adConfig.getAdPosition()) {
        	// The loading placeholder goes in first so a reused view does not keep an older image
        	// until the new one arrives.
        	adHolder.adImage.setImageResource(R.drawable.loading_img);
        	adHolder.adImage.setTag(activity.ad.screenshotsUrl);
        	adHolder.adName.setText(activity.ad.description);
        	if (activity.ad != null && AdLoader.adConfig.isAdEnabled()) {
                // imageLoader is created the first time any row needs a remote image.
                if (activity.imageLoader == null) {
                    activity.imageLoader = new ImageLoader();
                }
                activity.bannerMap.put(activity.ad.screenshotsUrl, adHolder.adImage);
                activity.imageLoader.loadImage(activity.ad.screenshotsUrl, activity.callback);
            }
        	convertView.setOnClickListener(activity.adClickListener);
        } else {
        	ThemeInfo  item ;
        	// the ad row shifts later theme rows by one
        	if (activity.ad != null && AdLoader.adConfig.isAdEnabled() && position > AdLoader.adConfig.getAdPosition()) {
        		// Example: ad position 3 makes row 3 the ad and row 4 show themes.get(3); rows 0
        		// to 2 are unshifted.
        		item = activity.themes.get(position - 1);
        	} else {
        		item= activity.themes.get(position);
        	}
        	holder.picture.setImageResource(R.drawable.loading_img);
        	holder.item = item;
			holder.titleText.setText(item.name);
			holder.heartText.setText(item.likeCount + "");
			holder.downloadText.setText(item.downloadCount + "");
			holder.picture.setTag(item.previewUrl);
			// A locally stored preview is preferred; otherwise the remote preview loads only when
			// onlinePreview is set, and a theme with neither keeps the placeholder.
			if (item.localPreviewUri != null) {
				Uri uri = Uri.parse(item.localPreviewUri);
				holder.picture.setImageURI(uri);
			} else {
				if (item.onlinePreview != null) {
					if (activity.imageLoader == null) {
						activity.imageLoader = new ImageLoader();
					}
					activity.bannerMap.put(item.previewUrl, holder.picture);
					activity.imageLoader.loadImage(item.previewUrl, activity.callback);
				}
			}
			// Theme rows get the item listener, which reads the ThemeViewHolder from the tag; ad
			// rows got the ad listener above.
			convertView.setOnClickListener(activity.itemClickListener);
        }
        return convertView;
    }
}
