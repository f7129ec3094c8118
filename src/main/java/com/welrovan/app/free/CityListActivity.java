package com.welrovan.app.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

public class CityListActivity extends Activity implements View.OnClickListener {
    private EditText searchText;
    private ListView listView;
    private CityListAdapter adapter;
    View clearButton;
    LayoutInflater inflater;
    ArrayList foundCities;
    ArrayList filteredCities = new ArrayList();
    boolean setCurrentCity = false;
    Object lock = new Object();

    private void initViews() {
        findViewById(R.id.back_btn).setOnClickListener(CityListActivity.this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new CityListAdapter(CityListActivity.this);
        listView.setAdapter(adapter);
        inflater = LayoutInflater.from(CityListActivity.this);
        searchText = (EditText) findViewById(R.id.search_text);
        // searchWatcher is a field initializer, so it already exists when onCreate calls
        // initViews. The same holds for updateHandler and clickListener.
        searchText.addTextChangedListener(searchWatcher);
        clearButton = findViewById(R.id.clear_btn);
        clearButton.setOnClickListener(CityListActivity.this);
    }

    final void searchCities(String keyword) {
        // Each call starts a new CityLoadThread, even while an earlier search may still be
        // running.
        new CityLoadThread(CityListActivity.this, keyword).start();
    }

    final int headerType = 6;
    final void refreshList() {
        // Clearing and refilling filteredCities under lock keeps other code synchronized on lock
        // from seeing it half built. A null foundCities leaves the list empty.
        synchronized (lock) {
            filteredCities.clear();
            if (foundCities != null) {
                filteredCities.addAll(foundCities);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.clear_btn) {
            searchText.setText("");
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // FEATURE_NO_TITLE must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Log.d("Activity", CityListActivity.this.getClass().getName().toString());
        setContentView(R.layout.city_list_layout);
        // SET_CURRENT_CITY defaults to false when the starting intent lacks that extra.
        setCurrentCity = CityListActivity.this.getIntent().getBooleanExtra("SET_CURRENT_CITY", false);
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(CityListActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(CityListActivity.this);
    }

    final int itemType = 7;
    Handler updateHandler = new CityListHandler(CityListActivity.this);
    TextWatcher searchWatcher = new SearchWatcher(CityListActivity.this);
    View.OnClickListener clickListener = new CityClickListener(CityListActivity.this);
}
