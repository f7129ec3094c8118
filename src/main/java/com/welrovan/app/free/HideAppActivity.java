package com.welrovan.app.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.welrovan.app.free.data.AppDataManager;
import com.welrovan.app.free.data.HiddenAppManager;

public class HideAppActivity extends Activity implements View.OnClickListener {
    private final String tag = HideAppActivity.class.getSimpleName();

    private ListView listView;
    private Button allButton;
    private Button hiddenButton;
    TextView emptyText;
    /**
     * This is true while the hidden apps are shown and false while all apps are shown.
     */
    boolean hiddenSelected;
    HideAppAdapter adapter;
    LayoutInflater inflater;
    /**
     * This is false only while updateSelectors changes the button states.
     */
    boolean handleChecks = true;
    boolean needsRefresh;
    ArrayList apps = new ArrayList();
    ArrayList hiddenApps = new ArrayList();
    /**
     * Both loaders post this code after refilling apps.
     */
    final int messageType = 1;
    private Handler handler = new HideAppHandler(this);

    private void initViews() {
        inflater = LayoutInflater.from(HideAppActivity.this);
        listView = (ListView) findViewById(R.id.list);
        adapter = new HideAppAdapter(HideAppActivity.this);
        listView.setAdapter(adapter);
        listView.setDividerHeight(1);
        emptyText = (TextView) findViewById(R.id.empty_text);
        allButton = (Button) findViewById(R.id.selector_all);
        allButton.setOnClickListener(HideAppActivity.this);
        hiddenButton = (Button) findViewById(R.id.selector_hidden);
        hiddenButton.setOnClickListener(HideAppActivity.this);
        findViewById(R.id.back_btn).setOnClickListener(HideAppActivity.this);
        // The all-apps list is loaded as soon as the views exist.
        loadVisibleApps();
    }

    private void showAll() {
        hiddenSelected = false;
        // Only the all-apps view hides emptyText here. showHidden leaves its visibility as it is.
        emptyText.setVisibility(View.GONE);
        loadVisibleApps();
        updateSelectors();
    }

    private void showHidden() {
        hiddenSelected = true;
        loadHiddenApps();
        updateSelectors();
    }

    private void updateSelectors() {
        handleChecks = false;
        if (hiddenSelected) {
            allButton.setSelected(false);
            hiddenButton.setSelected(true);
        } else {
            allButton.setSelected(true);
            hiddenButton.setSelected(false);
        }
        handleChecks = true;
    }

    private void loadVisibleApps() {
        // Both views share the one apps list, and each load clears it first, so entries from the
        // previous view never mix in.
        apps.clear();
        apps.addAll(AppDataManager.getInstance().getAllApps());
        handler.sendEmptyMessage(messageType);
    }

    final void loadHiddenApps() {
        apps.clear();
        apps.addAll(HiddenAppManager.getInstance().getHiddenAppList());
        Log.e("click", "HiddenApps()=" + HiddenAppManager.getInstance().getHiddenAppList().size());
        handler.sendEmptyMessage(messageType);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.selector_all) {
            showAll();
        } else if (id == R.id.selector_hidden) {
            showHidden();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hide_app_layout);
        Log.d("Activity", HideAppActivity.this.getClass().getName().toString());
        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        ActivityTracker.onActivityPaused(HideAppActivity.this);
        // needsRefresh is reset on every resume, so the reset broadcast goes out only if it was
        // set during this visit.
        if (needsRefresh) {
            sendBroadcast(new Intent(Launcher.resetAction));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed(HideAppActivity.this);
        needsRefresh = false;
        // Selector state is reapplied and the list redrawn on every return to this screen.
        updateSelectors();
        adapter.notifyDataSetChanged();
    }

    CompoundButton.OnCheckedChangeListener checkedListener = new HideAppCheckChangeListener(HideAppActivity.this);

}
