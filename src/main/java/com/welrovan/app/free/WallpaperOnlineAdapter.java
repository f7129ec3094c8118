/*
 * Lists wallpaper categories from activity.wallpapers. When activity.ad is set and ads are enabled
 * in AdLoader.adConfig, one ad row is inserted at the configured position. getCount,
 * getItemViewType and getView repeat the same ad condition, so the two row types use separate
 * recycle pools and category rows after the ad shift down by one. Both row types fetch thumbnails
 * through a lazily created ImageLoader. Each target view is recorded in activity.cache under its
 * URL, with that URL also stored as the view's tag.
 */
package com.welrovan.app.free;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.app.free.data.AdLoader;
import com.welrovan.app.free.data.WallpaperCategory;

class WallpaperOnlineAdapter extends BaseAdapter {
	final WallpaperActivityOnline activity;
	WallpaperOnlineAdapter(WallpaperActivityOnline theActivity){
		activity = theActivity;
	}
	@Override
	public int getCount() {
        // The ad row counts only when there are more categories than the ad position. For example,
        // with ad position 3, 10 categories give 11 rows, while 3 categories give 3 rows and no
        // ad.
        return (activity.ad != null && AdLoader.adConfig.isAdEnabled() && activity.wallpapers.size() > 0
                && activity.wallpapers.size() > AdLoader.adConfig.getAdPosition()?
                activity.wallpapers.size() + 1 : activity.wallpapers.size());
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is the ad row and type 0 is a category row.
        return (activity.ad != null && AdLoader.adConfig.isAdEnabled()
                && position == AdLoader.adConfig.getAdPosition())? 1 : 0;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WallpaperOnlineViewHolder holder = null;
        AdViewHolder adHolder = null;

		// A new view gets the layout and holder for its row type and keeps the holder as its tag.
		if (convertView == null) {
            // Ad
            if (activity.ad != null && AdLoader.adConfig.isAdEnabled()
                    && position == AdLoader.adConfig.getAdPosition()) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.item_ad_view, null);
                adHolder = new AdViewHolder(activity);
                adHolder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.image_ad_item_main);
                adHolder.nameText = (TextView) convertView
                        .findViewById(R.id.txt_ad_item_name);
                convertView.setTag(adHolder);
            }
            // Normal category
            else {
				convertView = LayoutInflater.from(activity).inflate(
						R.layout.item_wall_paper_list, null);
				holder = new WallpaperOnlineViewHolder(activity);
				holder.thumbnail = (ImageView) convertView
						.findViewById(R.id.img_main);
                holder.nameText = (TextView) convertView
                        .findViewById(R.id.txt_cat_name);
                holder.amountText = (TextView) convertView
                        .findViewById(R.id.txt_cat_amount);

				convertView.setTag(holder);
			}
		} else {
            // Ad
            if (activity.ad != null && AdLoader.adConfig.isAdEnabled()
                    && position == AdLoader.adConfig.getAdPosition()) {
                // convertView comes from the pool for this position's view type, so the tag is the
                // matching holder class.
                adHolder = (AdViewHolder) convertView.getTag();
            }
            // Normal category
            else {
                holder = (WallpaperOnlineViewHolder) convertView.getTag();
            }
		}

        // Ad
        if (activity.ad != null && AdLoader.adConfig.isAdEnabled()
                && position == AdLoader.adConfig.getAdPosition()) {
            adHolder.thumbnail.setImageResource(R.drawable.loading_img);
            adHolder.ad = activity.ad;
            // The tag is the screenshot URL, which WallpaperOnlineImageCallback compares with the
            // loaded URL before painting.
            adHolder.thumbnail.setTag(activity.ad.screenshotsUrl);
            adHolder.nameText.setText(activity.ad.description);

            if(activity.ad != null && AdLoader.adConfig.isAdEnabled()) {
                if (activity.imageLoader == null) {
                    activity.imageLoader = new ImageLoader();
                }
                activity.cache.put(activity.ad.screenshotsUrl, adHolder.thumbnail);
                activity.imageLoader.loadImage(activity.ad.screenshotsUrl, activity.loadCallback);
            }

            // A tap on the ad row goes to adClickListener, which reads the AdViewHolder from this
            // view's tag.
            convertView.setOnClickListener(activity.adClickListener);
        }
        // Normal category
        else {
			holder.thumbnail.setImageResource(R.drawable.loading_img);
			WallpaperCategory wallpaper = null;
            // Rows after the ad read one index lower. For example, with the ad at 3, position 5
            // shows wallpapers[4] and position 2 shows wallpapers[2].
            if (activity.ad != null && AdLoader.adConfig.isAdEnabled()
                    && position > AdLoader.adConfig.getAdPosition()) {
                wallpaper = (WallpaperCategory) activity.wallpapers.get(position - 1);
            } else {
                wallpaper = (WallpaperCategory) activity.wallpapers.get(position);
            }
			holder.wallpaper = wallpaper;
			// The thumbnail URL is kept as the tag so a late picture for an earlier category is
			// not drawn into this recycled row.
			holder.thumbnail.setTag(wallpaper.thumbnailUrl);
            holder.nameText.setText(wallpaper.name);
            holder.amountText.setText(wallpaper.amount);

			// With no thumbnail URL, the row keeps the loading image.
			if (wallpaper.thumbnailUrl != null) {
				if (activity.imageLoader == null) {
					activity.imageLoader = new ImageLoader();
				}
				activity.cache.put(wallpaper.thumbnailUrl, holder.thumbnail);
				activity.imageLoader.loadImage(wallpaper.thumbnailUrl,
						activity.loadCallback);
			}

			// Taps on the row go to the activity's itemClickListener. The row's tag is the
			// holder.
			convertView.setOnClickListener(activity.itemClickListener);
		}
		return convertView;
	}
}
