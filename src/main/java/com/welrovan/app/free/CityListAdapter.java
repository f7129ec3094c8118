/*
 * Shows the activity's filteredCities, always reading it under activity.lock. Position 0 is the
 * header and positions 1..n map to list indices 0..n-1. Rows are inflated with the activity's
 * inflater, and every city row shares its click listener.
 */
package com.welrovan.app.free;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrovan.app.free.data.LocationInfo;

/**
 * The search result: a header row with the number of cities found, then one row per city. No
 * match shows no rows at all.
 */
class CityListAdapter extends BaseAdapter {
	final CityListActivity activity;

	CityListAdapter(CityListActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		synchronized (activity.lock) {
			int size = activity.filteredCities.size();
			// The extra row is the header: 3 cities give 4 rows, and no cities give 0, so no
			// header either.
			return size == 0 ? 0 : size + 1;
		}
	}

	@Override
	public Object getItem(int position) {
		synchronized (activity.lock) {
			// The header has no item; position 2 maps to city index 1.
			return position == 0 ? null : activity.filteredCities.get(position - 1);
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Relies on itemType being the larger type number, so both header and item types fall in
		// 0..itemType.
		return activity.itemType + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? activity.headerType : activity.itemType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (convertView == null) {
				convertView = activity.inflater.inflate(R.layout.city_list_header, parent, false);
			}
			((TextView) convertView).setText(activity.getString(R.string.city_found,
					getCount() - 1));
			return convertView;
		}
		if (convertView == null) {
			convertView = activity.inflater.inflate(R.layout.city_list_item, parent, false);
		}
		LocationInfo li = (LocationInfo) getItem(position);
		((TextView) convertView.findViewById(R.id.city_name)).setText(li.city);
		((TextView) convertView.findViewById(R.id.country_name)).setText(li.country);
		// Tag and listener are set on every bind because a recycled view may have shown another
		// city.
		convertView.setTag(li);
		convertView.setOnClickListener(activity.clickListener);
		return convertView;
	}
}
