/*
 * Lists every activity that answers the home intent, one row per activity, and starts the one the
 * user picks. onCreate fills rows, which the adapter reads by position. After layout, updateLayout
 * finds this app's visible row and passes its screen rectangle, and the button bar's, to
 * FloatingWindow. Picking a row starts that activity in a new task, hides the floating window and
 * closes this screen.
 */
package com.welrovan.app.free;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.welrovan.app.free.widget.FloatingWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's own copy of the home chooser (started before API 21 only): it lists the home apps and
 * shows the guide overlay over this app's row and the button bar.
 */
public class ResolverActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Static, and reassigned by every onCreate.
     */
    static Resources resources;

    ListView listView;
    View buttonBar;
    BaseAdapter adapter;
    /**
     * One entry per home activity, in query order; an adapter position is an index into this list.
     */
    final List<DisplayInfo> rows = new ArrayList<DisplayInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();
        setContentView(R.layout.resolver_list);
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        PackageManager pm = getPackageManager();
        // MATCH_DEFAULT_ONLY keeps only activities that also accept the default category, the set
        // a home chooser offers.
        for (ResolveInfo ri : pm.queryIntentActivities(home, PackageManager.MATCH_DEFAULT_ONLY)) {
            // A copy of the home intent pinned to this one activity, so a click starts exactly the
            // listed row.
            Intent intent = new Intent(home).setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
            rows.add(new DisplayInfo(this, ri, ri.loadLabel(pm), ri.activityInfo.packageName, intent));
        }
        listView = (ListView) findViewById(R.id.resolver_list);
        buttonBar = findViewById(R.id.button_bar);
        adapter = new ResolveListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // Row positions on screen only exist after layout, so the guide work is hooked to the
        // list's global layout rather than done here.
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, this));
    }

    Drawable resolveIcon(ResolveInfo ri) {
        return ri.loadIcon(getPackageManager());
    }

    /** Shows the guide over this app's row and the button bar, once both are laid out. */
    static void updateLayout(ResolverActivity resolver, ListView listView, View buttonBar) {
        // Only attached child views are scanned, so the guide appears only when this app's row is
        // on screen.
        for (int i = 0; i < listView.getChildCount(); i++) {
            // Child index i maps to adapter position first visible + i; for example, with first
            // visible position 3, child 2 is row 5.
            int position = listView.getFirstVisiblePosition() + i;
            DisplayInfo info = resolver.rows.get(position);
            // Rows of other packages are skipped; a match is by package, so the first of several
            // activities of this app wins.
            if (!resolver.getPackageName().equals(info.resolveInfo.activityInfo.packageName)) {
                continue;
            }
            View row = listView.getChildAt(i);
            int[] rowAt = new int[2];
            int[] barAt = new int[2];
            // getLocationOnScreen fills x into index 0 and y into index 1, in screen coordinates.
            row.getLocationOnScreen(rowAt);
            buttonBar.getLocationOnScreen(barAt);
            // The label, the row's rectangle, the "always" button's text and the bar's rectangle
            // are handed over together.
            FloatingWindow.show(String.valueOf(info.label), rowAt[0], rowAt[1], row.getWidth(), row.getHeight(),
                    ((Button) buttonBar.findViewById(R.id.button_always)).getText().toString(),
                    barAt[0], barAt[1], buttonBar.getWidth(), buttonBar.getHeight());
            // Stops after the first match, so at most one guide is shown per layout pass.
            return;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // NEW_TASK is added to the stored intent itself, so it stays on that row's intent.
        startActivity(rows.get(position).intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The guide is hidden before finish() so it does not outlive this screen.
        FloatingWindow.hide();
        finish();
    }

    class ResolveListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are inflated only when none is recycled; the holder keeps the child views for
            // reuse.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.resolve_list_item, parent, false);
                convertView.setTag(new ResolveViewHolder(convertView));
            }
            ResolveViewHolder holder = (ResolveViewHolder) convertView.getTag();
            DisplayInfo info = rows.get(position);
            holder.title.setText(info.label);
            holder.subtitle.setText(info.subtitle);
            // Icons are not loaded in onCreate; a row without one starts an IconLoaderTask on each
            // bind until info.icon is set.
            if (info.icon == null) {
                new IconLoaderTask(ResolverActivity.this).execute(info);
            }
            // On the bind that starts the task, info.icon is still null, so the image is cleared
            // rather than left showing the recycled row's icon.
            holder.icon.setImageDrawable(info.icon);
            return convertView;
        }
    }
}
