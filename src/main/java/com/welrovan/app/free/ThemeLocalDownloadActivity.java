/*
 * Shows the downloaded themes in a grid. ThemeManager.getLocalThemes supplies the list in
 * onCreate, and the adapter, handler, image callback and both click listeners each receive this
 * activity and share its fields. onResume reads the current theme id again and redraws the grid.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import com.welrovan.app.free.data.ThemeManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ThemeLocalDownloadActivity extends Activity implements View.OnClickListener {

    private GridView grid;
    private ThemeLocalAdapter adapter;

    ArrayList localThemes = new ArrayList();
    HashMap<String, ImageView> themeMap = new HashMap<String, ImageView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_theme_local);

        Log.d("Activity", getClass().getName().toString());
        // The list is read only here; onResume only notifies the adapter and doesn't reload it.
        localThemes = ThemeManager.getInstance().getLocalThemes();

        grid = (GridView) findViewById(R.id.grid_theme_local_item);
        adapter = new ThemeLocalAdapter(this);
        grid.setAdapter(adapter);

        findViewById(R.id.icon_back).setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // loader stays null unless it is assigned elsewhere, so the check guards against it.
        if (loader != null) {
            loader.setListener(null);
        }
    }

    String currentThemeId;

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
        currentThemeId = ThemeManager.getInstance().getCurrentThemeId();
        adapter.notifyDataSetChanged();
    }

    /**
     * The same literal as ThemeActivity.themeIdKey.
     */
    String themeIdKey = "theme_id";

    int finishMessage = 888;

    Handler handler = new ThemeLocalDownloadHandler(this);

    ImageLoader loader;

    /**
     * These field initializers run during construction, before onCreate has set up the grid or
     * adapter.
     */
    ImageLoadCallback callback = new ThemeLocalImageCallback(this);

    View.OnClickListener itemClickListener = new ThemeLocalItemClickListener(this);
    View.OnClickListener menuClickListener = new LocalDownloadMenuClickListener(this);

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.icon_back) {
            finish();
        }
    }
}
