/*
 * Feeds the grid of locally stored themes from activity.localThemes and pads an odd count with one
 * blank cell, so getCount is always even. Each cell shows a preview from a local path when one
 * exists. Otherwise the preview URL is recorded in activity.themeMap against the cell's ImageView,
 * and a shared, lazily created ImageLoader fetches it through activity.callback. The current theme
 * shows the in-use marker. Every other theme shows a Use button tagged with its id that routes to
 * menuClickListener, and a tap on the whole cell goes to itemClickListener.
 */
package com.welrovan.app.free;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrovan.app.free.data.ThemeInfo;

class ThemeLocalAdapter extends BaseAdapter {
	final ThemeLocalDownloadActivity activity;
	ThemeLocalAdapter(ThemeLocalDownloadActivity theActivity){
		activity = theActivity;
	}

	@Override
	public int getCount() {
		// For example, 5 themes give 6 cells, and cell 5 is the blank placeholder; 4 themes give 4
		// cells and no placeholder.
		return (activity.localThemes.size() % 2 == 0 ? activity.localThemes.size()
				: activity.localThemes.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		// The item and id are just the position, and no code here looks them up.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ThemeLocalViewHolder holder = null;
		// A new cell inflates the layout and caches its views in a holder stored as the tag;
		// recycled cells reuse that holder.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_theme_local, null);
			holder = new ThemeLocalViewHolder(activity);
			holder.thumbnail = (ImageView) convertView
					.findViewById(R.id.img_main);
			holder.imageLayout = (RelativeLayout) convertView
					.findViewById(R.id.img_layout);
			holder.buttonLayout = (RelativeLayout) convertView
					.findViewById(R.id.btn_layout);
			holder.useThemeButton = (RelativeLayout) convertView
					.findViewById(R.id.btn_use_theme);
			holder.usingThemeButton = (RelativeLayout) convertView
					.findViewById(R.id.btn_using_theme);

			convertView.setTag(holder);
		} else {
			holder = (ThemeLocalViewHolder) convertView.getTag();
		}
		// A recycled view drops the preview URL it was waiting for, so a late picture of the
		// earlier theme is not drawn into it.
		activity.themeMap.values().remove(holder.thumbnail);

		// Only when the count is odd does position == size exist, and that position is the padding
		// cell.
		if (activity.localThemes.size() % 2 != 0
				&& position == activity.localThemes.size()) {
			holder.thumbnail.setVisibility(View.INVISIBLE);
			holder.imageLayout.setVisibility(View.INVISIBLE);
			holder.buttonLayout.setVisibility(View.INVISIBLE);
			// a tap on the placeholder opens nothing, even where the view showed a theme before
			convertView.setOnClickListener(null);
		} else {
			// Both buttons are hidden first because a recycled cell may still show the other state
			// from its earlier theme.
			holder.useThemeButton.setVisibility(View.INVISIBLE);
			holder.usingThemeButton.setVisibility(View.INVISIBLE);
			holder.thumbnail.setVisibility(View.VISIBLE);
			holder.imageLayout.setVisibility(View.VISIBLE);
			holder.buttonLayout.setVisibility(View.VISIBLE);
			ThemeInfo theme = (ThemeInfo) activity.localThemes.get(position);
			holder.theme = theme;
			// A local preview path takes precedence over the preview URL; with neither, the
			// thumbnail keeps whatever it showed before.
			if(theme.previewPath != null){
				Uri uri = Uri.parse(theme.previewPath);
				holder.thumbnail.setImageURI(uri);
			}
			else if (theme.previewUrl != null) {
				if (activity.loader == null) {
					activity.loader = new ImageLoader();
				}
				// themeMap is keyed by URL, so the ImageView can be found when the loaded picture
				// for that URL comes back.
				activity.themeMap.put(theme.previewUrl, holder.thumbnail);
				activity.loader.loadImage(theme.previewUrl,
						activity.callback);
			}
			// theme.id must not be null here, since equals is called on it.
			if (theme.id.equals(activity.currentThemeId)) {
				holder.usingThemeButton.setVisibility(View.VISIBLE);
			} else {
				holder.useThemeButton.setVisibility(View.VISIBLE);
				holder.useThemeButton.setTag(theme.id);
				holder.useThemeButton
						.setOnClickListener(activity.menuClickListener);

			}
			convertView.setOnClickListener(activity.itemClickListener);
		}
		return convertView;
	}
}
