/*
 * Shows a single-choice screen whose title, description, items, selected index, mode and listener
 * are handed over through static fields that launch fills just before it starts the activity.
 * onCreate builds the views from those statics, and the list adapter and row click listener are
 * each given this activity. When the screen opens in mode 1 or 2, it clears a matching preference
 * flag in DisplaySettingsActivity. onDestroy drops the listener once the activity is really
 * finishing.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovan.app.free.utils.PreferenceUtils;

public class SingleSelectActivity extends Activity implements View.OnClickListener
{
	SingleSelectViewHolder holder;
	private ListView list;
	private SingleSelectAdapter adapter;
	
	LayoutInflater inflater;

	/**
	 * These statics are shared by every instance and are overwritten by each launch call, so a
	 * screen always shows the values from the most recent launch.
	 */
	static int mode = 0;
	private static String title;
	private static String description;
	static String[] items;
	static int selectedIndex;
	static OnOptionSelectedListener listener;

	/**
	 * Nine slots, which initViews fills in order; the array size must stay equal to the number of
	 * assignments there.
	 */
	int [] effectIcons = new int[9];

	/**
	 * The arguments go into static fields, not Intent extras, so the started activity reads
	 * whatever this call stored.
	 */
	public static void launch(Context context, String title, String description, String[] items, int selectedIndex,
			int mode, OnOptionSelectedListener listener)
	{
		SingleSelectActivity.title = title;
		SingleSelectActivity.description = description;
		SingleSelectActivity.items = items;
		SingleSelectActivity.selectedIndex = selectedIndex;
		SingleSelectActivity.mode = mode;
		SingleSelectActivity.listener = listener;
		context.startActivity(new Intent(context, SingleSelectActivity.class));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.single_select_layout);
		
		Log.d("Activity", getClass().getName().toString());
		initViews();
	}

	private void initViews()
	{
		((TextView) findViewById(R.id.title)).setText(title);
		findViewById(R.id.back_btn).setOnClickListener(this);
		
		list = (ListView) findViewById(R.id.list);
		adapter = new SingleSelectAdapter(this);
		list.setAdapter(adapter);
		
		inflater = LayoutInflater.from(this);
		
		effectIcons[0] = R.drawable.effect_default;
		effectIcons[1] = R.drawable.effect_rotate;
		effectIcons[2] = R.drawable.effect_scale;
		effectIcons[3] = R.drawable.effect_windmill;
		effectIcons[4] = R.drawable.effect_bulldoze;
		effectIcons[5] = R.drawable.effect_cardstack;
		effectIcons[6] = R.drawable.effect_cube;
		effectIcons[7] = R.drawable.effect_fade;
		effectIcons[8] = R.drawable.effect_flip;
		
		// Mode 1 writes false to the text-color flag and mode 2 to the effect flag; any other mode
		// writes nothing.
		if (mode == 1)
		{
			PreferenceUtils.putBoolean(this, DisplaySettingsActivity.TEXT_COLOR_NEW_FEATURE_KEY, false);
		} else if (mode == 2)
		{
			PreferenceUtils.putBoolean(this, DisplaySettingsActivity.EFFECT_NEW_FEATURE_KEY, false);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// the caller's listener is not kept once the screen is closed
		if (isFinishing())
		{
			// isFinishing is false when the activity is destroyed only to be recreated, for
			// example on a configuration change, so the listener survives for the new instance.
			listener = null;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		ActivityTracker.onActivityPaused(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ActivityTracker.onActivityResumed(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.back_btn)
		{
			finish();
		}
	}

	/**
	 * This is built during construction, before onCreate, so its constructor receives an activity
	 * whose views don't exist yet.
	 */
	View.OnClickListener clickListener = new SingleSelectClickListener(this);
}
