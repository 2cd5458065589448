/*
 * Main screen that, once storage permission is in place, builds a FileScanner and shows one of two
 * document-list fragments chosen by the persisted "displayMode" preference (1 for the flat list, 2
 * for the folder view). Toolbar actions toggle that mode, rescan storage on a background task,
 * change the persisted sort order, and open rating, sharing and about screens, while search text
 * goes to whichever fragment matches the current mode. initialize creates the scanner, shows the
 * first fragment and advances the rating counter, and it runs either straight from onCreate or
 * from the permission callback once access is granted. Back presses may show one interstitial ad
 * and then the close dialog.
 */
package com.midatec.docmanager.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import app.dialog.CloseDialog;
import app.files.FileScanner;
import app.support.AdManager;
import app.support.AppStoreHelper;
import app.support.Dialogs;
import app.support.StoragePermission;
import app.support.StorageUtils;
import app.support.UriUtils;

import com.google.android.gms.ads.AdView;
import com.orhanobut.logger.Logger;
import com.midatec.docmanager.R;

import java.io.File;

public class DocumentActivity extends HostActivity {

    /**
     * Null until initialize runs, which happens only after storage access is available, so the
     * scan and mode-toggle handlers check it before use.
     */
    public FileScanner fileScanner;
    /**
     * Holds the most recent fragment for each mode; showFragment sets only the field of the
     * current mode, so the other may be null or refer to a fragment no longer shown, which is why
     * callers pick by displayMode and null-check.
     */
    private FlatDocumentFragment flatFragment;
    private FolderDocumentFragment folderFragment;
    private MenuItem displayModeItem;
    /**
     * 1 selects the flat list and any other value the folder view; read from preferences in
     * onCreate with 1 as the default and written back on each toggle.
     */
    private int displayMode;

    /**
     * Set only once an interstitial has actually been shown, so back presses try to show one at
     * most once per activity instance.
     */
    private boolean interstitialShown = false;
    private CloseDialog closeDialog;
    private AdView adView;

    /**
     * Returns true when it has just asked for storage permissions, meaning the caller must wait
     * for onRequestPermissionsResult before initializing; returns false when both are already
     * granted or the device is below API 23, where install-time grants apply.
     */
    private boolean requestStoragePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean needsRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean needsWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;

            Logger.i("needsRead :: " + needsRead + ", " + needsWrite);

            if (needsRead || needsWrite) {
                // Write is listed first, so grantResults[0] in onRequestPermissionsResult refers
                // to it; 2909 is the request code matched there.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE}, 2909);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.document_activity);

        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        // Must be read before onCreateOptionsMenu sets the toggle icon from it and before
        // initialize picks the fragment.
        displayMode = preferences.getInt("displayMode", 1);

        // When a permission request was just launched, initialize is deferred to the permission
        // callback.
        if (!requestStoragePermissions()) {
            initialize();
        }
        adView = findViewById(R.id.adView);
        AdManager.loadBannerAd(adView);
        AdManager.loadInterstitial(this);

        // Created here, so after onCreate the null branch in onBackPressed is not taken.
        closeDialog = new CloseDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.document_activity_menu, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.action_searchBar);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setQueryHint("Search docs");
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String s) {
                Logger.i("onQueryTextChange : " + s);
                // Search goes to the fragment of the current mode; it is null when no fragment has
                // been shown yet, for example before permission is granted, and returning false
                // leaves the SearchView to its default handling.
                DocumentListFragment fragment = displayMode == 1 ? flatFragment : folderFragment;
                if (fragment == null) return false;
                fragment.search(s);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String s) {
                Logger.i("onQueryTextSubmit : " + s);
                DocumentListFragment fragment = displayMode == 1 ? flatFragment : folderFragment;
                if (fragment == null) return false;
                fragment.search(s);
                return false;
            }
        });

        displayModeItem = menu.findItem(R.id.action_display_mode);
        // Mode 1 shows the folder icon and mode 2 the file-view icon, matching the icons set when
        // the mode is toggled.
        displayModeItem.setIcon(displayMode == 1 ? R.drawable.ic_action_folder_open : R.drawable.ic_action_fileview);

        return true;
    }

    @SuppressLint("ApplySharedPref")
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_display_mode:
                // Toggles between 1 and 2 and persists synchronously with commit; any current
                // value other than 2 switches to 2.
                if (displayMode == 2) {
                    displayMode = 1;
                    preferences.edit().putInt("displayMode", 1).commit();
                    displayModeItem.setIcon(R.drawable.ic_action_folder_open);
                } else {
                    displayMode = 2;
                    preferences.edit().putInt("displayMode", 2).commit();
                    displayModeItem.setIcon(R.drawable.ic_action_fileview);
                }
                // Rebuilds the list only when the scanner exists; before initialize the new mode
                // is just stored and takes effect when initialize calls showFragment.
                if (fileScanner != null) showFragment();
                break;

            case R.id.action_scan:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Message");
                builder.setMessage("Scanning will take few seconds or minutes depending on no of file on your device.");
                builder.setPositiveButton("Scan", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // Scanning needs the scanner created by initialize, so the button does
                        // nothing before storage access is granted.
                        if (fileScanner != null) new ScanTask().execute();
                    }
                });
                builder.setNegativeButton("Cancel", null);
                builder.create().show();
                break;

            case R.id.action_sort:
                String items[] = new String[]{"by A to Z", "by Date"};
                AlertDialog.Builder sortBuilder = new AlertDialog.Builder(this);
                sortBuilder.setTitle("Choose");
                // Index 0 means A to Z and 1 means by date, matching the order of items; the
                // stored index preselects the row, and the null listener means the choice is read
                // only when Sort is pressed.
                sortBuilder.setSingleChoiceItems(items, preferences.getInt("sort_value", 0), null);
                sortBuilder.setPositiveButton("Sort", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        // Reads the row checked when Sort is pressed, stores it as the new sort
                        // index and reloads only the fragment of the current mode.
                        int checkedItem = ((AlertDialog) di).getListView().getCheckedItemPosition();
                        preferences.edit().putInt("sort_value", checkedItem).commit();
                        DocumentListFragment fragment = displayMode == 1 ? flatFragment : folderFragment;
                        if (fragment != null) fragment.reload();
                    }
                });
                sortBuilder.show();
                break;
            case R.id.action_rate:
                AppStoreHelper.rateApp(this);
                // Marks rating as done, so showRatingPrompt stops counting and prompting.
                preferences.edit().putBoolean("status", true).commit();
                break;
            case R.id.action_moreapps:
                AppStoreHelper.openOwnAppPage(this);
                break;
            case R.id.action_share:
                String shareBody = "Install this cool app to customize your all documents in a single place.";
                AppStoreHelper.shareApp(this, shareBody);
                break;
            case R.id.action_about:
                startActivity(new Intent(this, OurAppsActivity.class));
                break;
        }
        return true;
    }

    @SuppressLint("ApplySharedPref")
    private void showRatingPrompt() {
        boolean status = preferences.getBoolean("status", false);
        if (!status) {
            int value = preferences.getInt("value", 1);
            if (value == 5) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.rating_string));
                builder.setPositiveButton(getString(R.string.go), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        AppStoreHelper.rateApp(DocumentActivity.this);
                        preferences.edit().putBoolean("status", true).commit();
                    }
                });

                builder.setNegativeButton(getString(R.string.not_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        preferences.edit().putInt("value", 1).commit();
                    }
                });
                builder.show();
            } else
                preferences.edit().putInt("value", value + 1).commit();
        }
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Runs FileScanner.scan off the main thread behind a progress dialog, then rebuilds the
     * fragment of the current mode so the list is recreated after the scan.
     */
    private class ScanTask extends AsyncTask<Void, String, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            fileScanner.scan(new FileScanner.ScanListener() {
                @Override
                public void onDirectoryVisited(File file) {
                    // Called on the worker thread for each visited directory; publishProgress
                    // hands the path to onProgressUpdate on the main thread.
                    publishProgress(file.toString());
                }
            });
            try {
                // Keeps the dialog up five more seconds after scan returns, so onPostExecute runs
                // no earlier than that.
                Thread.sleep(5000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread: closes the dialog and swaps in a fresh fragment for the
            // current mode.
            progressDialog.dismiss();
            showFragment();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Shows only the most recently published directory path.
            progressDialog.setMessage("" + values[0]);
        }

        @Override
        protected void onPreExecute() {
            // Created on the main thread before doInBackground starts, so the progress and
            // completion callbacks can use it.
            progressDialog = ProgressDialog.show(DocumentActivity.this, "Scanning", "Please wait");
            progressDialog.show();
        }
    }

    /**
     * Needs storage access; refreshes the stored storage test root, creates the scanner, shows the
     * fragment for the current mode and advances the rating counter, in that order.
     */
    private void initialize() {
        StorageUtils.refreshStorageTestRoot(preferences);
        fileScanner = new FileScanner(this);
        showFragment();
        showRatingPrompt();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Only the first result, the write permission as ordered in requestStoragePermissions,
            // decides whether initialize runs; on denial only a toast is shown and no scanner or
            // fragment is created.
            case 2909: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    Logger.i("Granted");
                    initialize();
                } else {

                    // permission denied
                    Logger.i("Denied");
                    Toast.makeText(this, R.string.without_this_permission_app_will_never_work, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.i("onActivityResult :: " + requestCode);
        switch (requestCode) {
            // Code 42 is the result of the document-tree picker; the returned data is read only
            // when the result is OK.
            case 42:
                if (resultCode == RESULT_OK) {
                    // Get Uri from Storage Access Framework.
                    Uri treeUri = data.getData();
                    // The picked tree is accepted only when this resolved path equals
                    // StoragePermission.getTestRoot(); then read and write access is made
                    // persistable and the tree URI plus a granted flag are stored in preferences.
                    String path = UriUtils.getPath(treeUri);

                    Logger.i(path);
                    Logger.i("StoragePermission.getTestRoot() " + StoragePermission.getTestRoot());
                    // Check user has granted permission on correct drive.
                    if (StoragePermission.getTestRoot().equals(path)) {
                        grantUriPermission(getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // This line grants persistable permission to the URI, so the permission will persist across device reboots.
                        getContentResolver().
                                takePersistableUriPermission(treeUri,
                                        Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        preferences.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                        preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                    } else {
                        // Wrong tree: the confirm callback reopens the picker with code 42, so the
                        // user can retry until the root matches or they cancel.
                        Dialogs.showConfirmDialog(DocumentActivity.this,
                                getString(R.string.message),
                                getString(R.string.please_select_only_sdcard),
                                getString(R.string.continue_txt),
                                getString(R.string.cancel),
                                new Dialogs.ConfirmCallback() {
                                    @Override
                                    public void onClick() {
                                        Intent request = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                        startActivityForResult(request, 42);
                                    }
                                });
                    }
                } else {
                    // Cancelled picker: the same retry offer with a different message.
                    Dialogs.showConfirmDialog(DocumentActivity.this,
                            getString(R.string.message),
                            getString(R.string.must_select_only_sdcard),
                            getString(R.string.continue_txt),
                            getString(R.string.cancel),
                            new Dialogs.ConfirmCallback() {
                                @Override
                                public void onClick() {
                                    Intent request = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    startActivityForResult(request, 42);
                                }
                            });
                }
        }
    }

    /**
     * Creates a new fragment each time instead of reusing the stored one and replaces whatever is
     * in frag_container; only the field for the current mode is updated.
     */
    private void showFragment() {
        FragmentTransaction transaction;
        if (displayMode == 1) {
            flatFragment = new FlatDocumentFragment();
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag_container, flatFragment);
        } else {
            folderFragment = new FolderDocumentFragment();
            transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag_container, folderFragment);
        }
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // The return value of showInterstitial decides whether the flag is set, so an attempt that
        // shows nothing is retried on the next back press.
        if (!interstitialShown) {
            if (AdManager.showInterstitial(preferences, false)) {
                interstitialShown = true;
            }
        }
        // The close dialog takes over the back press; the default behaviour runs only if the
        // dialog was never created.
        if (closeDialog != null)
            closeDialog.show();
        else
            super.onBackPressed();
    }


}
