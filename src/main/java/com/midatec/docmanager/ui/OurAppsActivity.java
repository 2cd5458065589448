/*
 * About screen that lists three hard-coded app entries in a ListView and opens the store page for
 * the tapped entry's package. onCreate fills the apps list before the adapter is attached, the
 * adapter binds each AppInfo into a recycled row through a ViewHolder, and the click listener maps
 * the row position back to the same list. The toolbar's home button closes the screen.
 */
package com.midatec.docmanager.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.support.AppStoreHelper;

import com.midatec.docmanager.R;

import java.util.ArrayList;

public class OurAppsActivity extends HostActivity {

    /**
     * List order is row order; the adapter and click listener both read it by position, so entries
     * must be added before the adapter is set.
     */
    private ArrayList<AppInfo> apps = new ArrayList<>();
    private ListView listView;
    private AppsAdapter appsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.our_apps_activity);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // configureActionBar turns on the up arrow, whose clicks arrive as android.R.id.home in
        // onOptionsItemSelected.
        configureActionBar(actionBar);

        this.setTitle(getString(R.string.about));

        listView = findViewById(R.id.other_notify_listview);
        listView.setOnItemClickListener(new AppClickListener());

        apps.add(new AppInfo("Duplicate file finder",
                "Find duplicate images, videos, musics, etc,. Download this and you will find it's needful.",
                "com.midatec.duplicate_finder", R.drawable.duplicate_finder_icon));

        apps.add(new AppInfo("Photo/Image Resizer",
                "The easy-to-use Photo/Image Resizer is a perfect choice for quickly reduce your picture size or resolution.",
                "com.midatec.imageresizer", R.drawable.photo_resizer_icon));

        apps.add(new AppInfo("Photo / Video Locker",
                "Photo / Video Locker is your personal gallery where you can keep your most memorable photos and videos",
                "com.midatec.gallerylocker", R.drawable.photo_video_locker_icon));

        appsAdapter = new AppsAdapter();
        listView.setAdapter(appsAdapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity; every item, including unknown ones, is reported as handled
        // by returning true.
        if (item.getItemId() == android.R.id.home)
            finish();
        return true;
    }

    private class AppsAdapter extends BaseAdapter {

        LayoutInflater inflater;
        int mGridCellWidth;

        @SuppressWarnings("SuspiciousNameCombination")
        public AppsAdapter() {
            super();
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            mGridCellWidth = getResources().getDisplayMetrics().widthPixels;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click handler relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            View vi = convertView;
            // A null convertView means a fresh row: inflate it and cache its three views in a
            // ViewHolder stored as the tag; recycled rows reuse that holder, so findViewById runs
            // once per row view.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                vi = inflater.inflate(R.layout.our_apps_activity_items, null);
                viewHolder.icon = vi.findViewById(R.id.imageview1);
                viewHolder.title = vi.findViewById(R.id.title_txt);
                viewHolder.description = vi.findViewById(R.id.description_txt);
                vi.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) vi.getTag();
            }
            // Binding runs for new and recycled rows alike, overwriting any values left from the
            // row's previous position.
            AppInfo model = apps.get(position);
            viewHolder.icon.setImageResource(model.iconRes);
            viewHolder.title.setText(model.title);
            viewHolder.description.setText(model.description);
            return vi;
        }

        private class ViewHolder {
            ImageView icon;
            TextView description;
            TextView title;
        }
    }

    class AppClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // position is the adapter position and matches the index into apps.
            AppInfo info = (AppInfo) appsAdapter.getItem(position);
            // Opens the store listing for the entry's package name.
            AppStoreHelper.openAppPage(OurAppsActivity.this, info.packageName);
        }
    }

    /**
     * Plain holder for one list entry: display title, description, store package name and drawable
     * resource id.
     */
    class AppInfo {
        String title;
        String description;
        String packageName;
        int iconRes;

        public AppInfo(String title, String description, String packageName, int iconRes) {
            this.title = title;
            this.description = description;
            this.packageName = packageName;
            this.iconRes = iconRes;
        }
    }
}
