/*
 * Shows a grid of built-in wallpaper thumbnails and a button that opens the system chooser for
 * other wallpaper apps. initViews moves the title bar down by topMargin and fills the grid from
 * the parallel arrays wallpaperIcons and wallpaperNames. Each thumbnail carries its name as a tag
 * and uses the shared itemClickListener. With zero-length arrays, loadWallpapers clears the grid
 * and returns.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrovan.app.free.utils.AdStatistic;
import com.welrovan.app.free.utils.DisplayUtils;

import java.util.HashMap;

public class WallpaperActivity extends Activity implements android.view.View.OnClickListener {

    private GridLayout grid;
    private HashMap wallpaperMap = new HashMap();
    /**
     * initViews applies this as the title bar's top margin.
     */
    int topMargin = 0;
    
    /**
     * These arrays are parallel: icon i goes with name i, so wallpaperNames must be at least as
     * long as wallpaperIcons.
     */
    private int [] wallpaperIcons = new int[0];
    private String [] wallpaperNames = new String[0];

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wallpaper_seting_layout);

        Log.d("Activity", getClass().getName().toString());
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(this);
    }

    private void initViews() {
        findViewById(R.id.other_wallpaper).setOnClickListener(this);
        grid = (GridLayout) findViewById(R.id.wallpaper_grid);

        LinearLayout.LayoutParams titleBarParams = (LinearLayout.LayoutParams) findViewById(R.id.title_bar).getLayoutParams();
        titleBarParams.topMargin = topMargin;

        loadWallpapers();
    }

    View.OnClickListener itemClickListener = new WallpaperClickListener(this);

    @SuppressWarnings("deprecation")
    private void loadWallpapers() {
        grid.removeAllViews();
        // Returning here avoids reading wallpaperIcons[0] from an empty array.
        if (wallpaperIcons.length == 0) {
            return;
        }
        
        // The first image's aspect ratio sets the cell size for every item, and the cast requires
        // it to be a bitmap drawable.
        Drawable drawable = getResources().getDrawable(wallpaperIcons[0]);
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // Cells fill the screen width by column count; a 1080 px screen with 3 columns gives 360,
        // and a 540x960 bitmap gives a height of 360 * 960 / 540 = 640.
        int itemWidth = DisplayUtils.getScreenWidth() / grid.getColumnCount();
        int itemHeight = itemWidth * height / width;

        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < wallpaperIcons.length; i++) {
            // Inflated without a parent, so the cell's size comes only from the params built
            // below.
            View view = inflater.inflate(R.layout.wallpaper_grid_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            
            int id = wallpaperIcons[i];
            String name = wallpaperNames[i];
            
            icon.setImageResource(id);
            icon.setTag(name);

            icon.setOnClickListener(itemClickListener);

            GridLayout.LayoutParams params = new GridLayout.LayoutParams(
                    new ViewGroup.LayoutParams(itemWidth, itemHeight));
            grid.addView(view, params);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        if (id == R.id.other_wallpaper) {
            AdStatistic.recordEvent("WALLPAPER_OTHER_CLICK");
            // ACTION_SET_WALLPAPER is wrapped in a chooser, so the user picks among the apps that
            // handle it under the choose_wallpaper title.
            Intent intent = new Intent(Intent.ACTION_SET_WALLPAPER);
            Intent chooser = new Intent(Intent.ACTION_CHOOSER);
            chooser.putExtra(Intent.EXTRA_INTENT, intent);
            chooser.putExtra(Intent.EXTRA_TITLE, getString(R.string.choose_wallpaper));
            startActivity(chooser);
        }
    }
}
