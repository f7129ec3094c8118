/*
 * Runs the weather settings screen: the saved city list with a tappable add-city footer, the
 * current location city and the temperature unit. onCreate copies the cities from CityNotifier
 * into cityList before the adapter is attached. onResume rereads the location from LocationHelper
 * and the unit from preferences, so changes made on other screens show when the user returns.
 * Tapping the unit row opens SingleSelectActivity with unitLabels, the index of the current unit
 * and unitPickListener. Tapping the location row opens CityListActivity, but only once
 * CityDatabase reports it is ready.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.app.free.data.CityDatabase;
import com.welrovan.app.free.data.CityInfo;
import com.welrovan.app.free.data.CityNotifier;
import com.welrovan.app.free.data.LocationHelper;
import com.welrovan.app.free.data.LocationInfo;
import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DisplayUtils;
import com.welrovan.app.free.utils.PreferenceUtils;

import java.util.ArrayList;

public class SettingWeatherActivity extends Activity implements View.OnClickListener {

    private ListView cityListView;
    WeatherCityListAdapter cityAdapter;
    private TextView temperatureUnitText;
    private TextView locationCityText;
    /**
     * Filled once in onCreate and not refreshed in onResume.
     */
    ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();
    int reloadMessage = 1;
    Handler handler = new WeatherCityHandler(this);
    private LocationInfo currentCity;

    /**
     * Parallel with unitLabels: index 0 is Fahrenheit and index 1 is Celsius. onCreate fills the
     * labels with the same symbols that updateTemperatureUnit displays.
     */
    int[] unitValues = new int[]{UNIT_FAHRENHEIT, UNIT_CELSIUS};
    String[] unitLabels = new String[2];
    int temperatureUnit;
    OnOptionSelectedListener unitPickListener = new WeatherSelectListener(this);

    public static String TEMPERATURE_UNIT_KEY = "temperature_unit";
    public static int UNIT_FAHRENHEIT = 0;
    public static int UNIT_CELSIUS = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); //去除标题栏
        setContentView(R.layout.activity_setting_weather);
        Log.d("Activity", getClass().getName().toString());

        findViewById(R.id.icon_back).setOnClickListener(this);
        // The city snapshot is copied before the adapter is created and set.
        this.cityList.addAll(CityNotifier.getInstance().getCities());

        this.cityListView = (ListView) findViewById(R.id.weather_city_list);
        this.cityAdapter = new WeatherCityListAdapter(this, this);
        this.cityListView.setAdapter(this.cityAdapter);
        // The footer row is built in code rather than inflated from the layout, and it gets its
        // own click listener.
        this.cityListView.addFooterView(createAddCityFooter());

        findViewById(R.id.location_layout).setOnClickListener(this);
        findViewById(R.id.temperature_unit_layout).setOnClickListener(this);

        this.temperatureUnitText = (TextView) findViewById(R.id.temperature_unit_text);
        this.locationCityText = (TextView) findViewById(R.id.location_city_text);
        this.unitLabels[0] = "\u2109";
        this.unitLabels[1] = "\u2103";
    }

    /**
     * Full-width row, 40dp high, holding a 30dp icon and wrap-content text, each with a
     * 10dp left margin and centred vertically.
     */
    private View createAddCityFooter() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        // Uses AbsListView.LayoutParams because the footer becomes a direct child of the ListView.
        // Its 40dp height is converted to pixels for the current screen density.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(this, 40.0f));
        layout.setLayoutParams(layoutParams);
        ImageView addIcon = new ImageView(this);
        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this, 30.0f), DisplayUtils.dpToPx(this, 30.0f));
        imageParams.setMargins(DisplayUtils.dpToPx(this, 10.0f), 0, 0, 0);
        imageParams.gravity = Gravity.CENTER_VERTICAL;
        addIcon.setLayoutParams(imageParams);
        addIcon.setImageResource(R.drawable.add_weather_city);
        layout.addView(addIcon);

        TextView addText = new TextView(this);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParams.setMargins(DisplayUtils.dpToPx(this, 10.0f), 0, 0, 0);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        addText.setLayoutParams(textParams);
        addText.setText(R.string.add_new_location);
        // Opaque black text at 15sp, so the size follows the user's font-scale setting.
        addText.setTextColor(0xFF000000);
        addText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        layout.addView(addText);

        layout.setOnClickListener(new WeatherLocationClickListener(this));
        return layout;
    }

    private void updateTemperatureUnit() {
        // Falls back to Celsius when nothing is stored. A stored value that is neither 0 nor 1
        // leaves the text as it was.
        this.temperatureUnit = PreferenceUtils.getInt(this, TEMPERATURE_UNIT_KEY, UNIT_CELSIUS);
        if (this.temperatureUnit == UNIT_FAHRENHEIT) {
            this.temperatureUnitText.setText("\u2109");
        } else if (this.temperatureUnit == UNIT_CELSIUS) {
            this.temperatureUnitText.setText("\u2103");
        }
    }

    private void updateLocationText() {
        this.currentCity = LocationHelper.getInstance().getCurrentInfo(this);
        // Shows the unknown-city string when there is no location info or the info has no city
        // name.
        if (this.currentCity == null || this.currentCity.city == null) {
            this.locationCityText.setText(R.string.unkown_city);
        } else {
            this.locationCityText.setText(this.currentCity.city);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateLocationText();
        updateTemperatureUnit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                finish();
                return;
            case R.id.location_layout:
                // If the city database is not ready, the tap is ignored and nothing opens.
                if (CityDatabase.getInstance().isReady()) {
                    Intent addCityIntent = new Intent(this, CityListActivity.class);
                    // The SET_CURRENT_CITY extra is set to true for the city list screen.
                    addCityIntent.putExtra("SET_CURRENT_CITY", true);
                    AdStatistic.recordEvent("SETTING_WEATHER_LOCATION");
                    startActivity(addCityIntent);
                    return;
                }
                return;
            case R.id.temperature_unit_layout:
                // Searches unitValues for temperatureUnit and falls back to 0 when nothing
                // matches. For example, a stored 1 gives index 1 (Celsius), while a stored 5 gives
                // index 0. temperatureUnit is set in onResume, which runs before any tap can
                // arrive.
                int currentIndex = 0;
                for (int i = 0; i < this.unitValues.length; i++) {
                    if (this.temperatureUnit == this.unitValues[i]) {
                        currentIndex = i;
                        break;
                    }
                }
                // Passes the title and subtitle strings, the labels, the index to preselect, a
                // further 0 and unitPickListener.
                SingleSelectActivity.launch(this, getString(R.string.temperature_unit), getString(R.string.launcher_settings), this.unitLabels, currentIndex, 0, this.unitPickListener);
                return;
            default:
                return;
        }
    }
}
