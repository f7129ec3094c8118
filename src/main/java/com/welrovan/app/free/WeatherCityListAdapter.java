/*
 * Adapter for the weather settings' city list. Count and row text come straight from
 * activity.cityList, so the list must be notified after cityList changes. Each row's delete button
 * gets a CityDeleteClickListener bound to the adapter and the row's current position.
 */
package com.welrovan.app.free;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists the activity's cityList; each row shows a city name and a delete button.
 */
class WeatherCityListAdapter extends BaseAdapter {
    /**
     * Built once from the given context and reused for every row.
     */
    private LayoutInflater inflater;
    final SettingWeatherActivity activity;
    
    public WeatherCityListAdapter(SettingWeatherActivity activity, Context context) {
    	this.activity = activity;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // Read live from the activity's list, so the count follows cityList directly.
        return activity.cityList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the city; rows read cityList directly.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Filled either from a new inflation or from the recycled view's tag.
        WeatherCityViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_weather_city, null);
            // The holder caches both views, so recycled rows skip findViewById.
            holder = new WeatherCityViewHolder(activity);
            holder.cityText = (TextView) convertView.findViewById(R.id.weather_city_text);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.weather_city_delete);
            convertView.setTag(holder);
        } else {
            holder = (WeatherCityViewHolder) convertView.getTag();
        }
        // Rows read cityList at bind time, so a row shows whatever city is now at its position.
        holder.cityText.setText(activity.cityList.get(position).city);
        // A fresh listener on every bind, because a recycled row may now stand for another
        // position.
        holder.deleteButton.setOnClickListener(new CityDeleteClickListener(this, position));
        return convertView;
    }

}
