/*
 * Base screen for browsing documents: a subclass fills documents and folders, then calls
 * refreshViews. When no search is active it shows an expandable list of folder groups. While a
 * search is active it shows a flat list of matches instead. Searches are debounced through a
 * Handler: each query replaces the pending SearchTask, which filters documents by name into
 * filteredDocuments after 500 ms. Row menus open, rename, share, delete or show details; rename
 * and delete set needsRefresh and pass the resulting path to the media scanner, whose completion
 * calls the subclass's reload on the UI thread.
 */
package com.midatec.docmanager.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.orhanobut.logger.Logger;
import com.midatec.docmanager.R;

import app.files.FileEntry;
import app.files.FileOpener;
import app.files.FileType;
import app.files.FolderItem;
import app.support.Dialogs;
import app.support.FileUtils;
import app.support.StoragePermission;
import app.support.StorageUtils;
import app.support.UriUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class DocumentListFragment extends Fragment {
    /**
     * Every loaded entry; search matches are drawn from here, and refreshViews checks filtered
     * entries against it with contains, which compares by equals.
     */
    protected ArrayList<FileEntry> documents = new ArrayList<>();
    /**
     * Groups shown in the expandable list; each FolderItem owns the entry list that
     * FolderListAdapter reads live for its children.
     */
    protected ArrayList<FolderItem> folders = new ArrayList<>();
    protected ExpandableListView expandableListView;
    protected ListView listView;
    protected ProgressBar progressBar;
    protected TextView noResultView;
    protected FolderListAdapter folderAdapter;
    protected DocumentListAdapter listAdapter;
    protected DocumentActivity activity;
    protected SimpleDateFormat dateTimeFormat;
    protected SimpleDateFormat dateFormat;
    /**
     * True while a non-empty query is active; it decides which of the two lists refreshViews
     * shows.
     */
    protected boolean searching;
    protected int documentCount;
    /**
     * Set after a successful rename or delete so the next refresh in search mode drops matches
     * that are no longer in documents.
     */
    protected boolean needsRefresh;
    /**
     * The last posted search, kept so that a newer query can remove it from the handler before it
     * runs.
     */
    private SearchTask searchTask;
    /**
     * Created with no looper argument, so it is bound to the looper of the thread that constructs
     * the fragment; SearchTask runs there and touches views.
     */
    private Handler handler = new Handler();
    /**
     * Results of the latest search; the list adapter is handed this same list object, so
     * SearchTask's clear and refill change what the adapter sees.
     */
    private ArrayList<FileEntry> filteredDocuments = new ArrayList<>();

    /**
     * Picks the placeholder drawable for an entry's type; ZIP and RAR share one icon, and DOC and
     * any type without a case use the doc icon.
     */
    protected int iconFor(FileEntry entry) {
        switch (entry.getType()) {
            case PDF:
                return R.drawable.pdf_placeholder;
            case TXT:
                return R.drawable.txt_placeholder;
            case ZIP:
            case RAR:
                return R.drawable.zip_placeholder;
            case DOC:
                return R.drawable.doc_placeholder;
            case XLS:
                return R.drawable.xls_placeholder;
            case PPT:
                return R.drawable.ppt_placeholder;
            case CSV:
                return R.drawable.csv_placeholder;
            default:
                return R.drawable.doc_placeholder;
        }
    }

    /**
     * Rebuilds the seven type groups in display order; only these seven types get a group, and
     * RAR, although it has an icon, is not among them.
     */
    protected void buildFolders() {
        folders.clear();
        folders.add(new FolderItem("Doc", FileType.DOC));
        folders.add(new FolderItem("PDF", FileType.PDF));
        folders.add(new FolderItem("Excel", FileType.XLS));
        folders.add(new FolderItem("Power Point", FileType.PPT));
        folders.add(new FolderItem("Text", FileType.TXT));
        folders.add(new FolderItem("CSV", FileType.CSV));
        folders.add(new FolderItem("Compressed files", FileType.ZIP));
    }

    /**
     * Builds the per-row popup menu; every branch ends by returning true, so each click counts as
     * handled.
     */
    protected void showItemMenu(View anchorView, final FileEntry entry) {
        final PopupMenu itemPopupMenu = new PopupMenu(activity, anchorView);
        itemPopupMenu.getMenuInflater().inflate(R.menu.doc_child_popup_menu, itemPopupMenu.getMenu());
        itemPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.popup_m_open) {
                    FileOpener.openFile(activity, entry.getPath());
                } else if (item.getItemId() == R.id.popup_m_rename) {
                    // Ends here when the entry lies under the test root without permission;
                    // canAccess has already shown the permission dialog in that case.
                    if (!canAccess(entry.getPath())) {
                        return true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Rename");

                    final EditText editText = new EditText(activity);
                    // The name is split at its first dot, so "a.b.pdf" is edited as "a" and
                    // ".b.pdf" is kept as the extension that is joined to the new name.
                    final String name = entry.getName().substring(0, entry.getName().indexOf("."));
                    final String extension = entry.getName().substring(entry.getName().indexOf("."), entry.getName().length());
                    editText.setText(name);
                    editText.setSelection(name.length());
                    builder.setView(editText);

                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String newName = editText.getText().toString();
                            // An empty name is refused with a toast, and nothing is renamed.
                            if (newName.length() > 0) {
                                String path = FileUtils.renameFile(entry.getPath(), newName + extension);
                                // An empty returned path means nothing is rescanned; otherwise the
                                // new path goes to the media scanner, whose callback triggers
                                // reload.
                                if (path.length() > 0) {
                                    needsRefresh = true;
                                    scanFile(path);
                                }
                            } else {
                                Toast.makeText(activity, "Field is empty", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                } else if (item.getItemId() == R.id.popup_m_share) {
                    // Even a single file is sent with ACTION_SEND_MULTIPLE and the wildcard type,
                    // so the chooser lists the targets registered for that action and type.
                    ArrayList<Uri> uris = new ArrayList<Uri>();
                    uris.add(Uri.fromFile(new File(entry.getPath())));

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    shareIntent.setType("*/*");
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
                    return true;
                } else if (item.getItemId() == R.id.popup_m_delete) {
                    if (!canAccess(entry.getPath())) {
                        return true;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Delete");
                    builder.setMessage("Do you want to delete " + entry.getName() + "?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Same contract as rename: only a non-empty returned path marks the
                            // data stale and starts a rescan.
                            String path = FileUtils.deleteRecursively(entry.getPath());
                            if (path.length() > 0) {
                                needsRefresh = true;
                                scanFile(path);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", null);
                    builder.show();
                } else if (item.getItemId() == R.id.popup_m_details) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Details");

                    // The date line uses dateTimeFormat, which onCreateView sets, so this dialog
                    // depends on the view having been created.
                    LinearLayout linearLayout = (LinearLayout) View.inflate(activity, R.layout.details_dialog, null);
                    ((TextView) linearLayout.findViewById(R.id.file_name)).setText(entry.getName());
                    ((TextView) linearLayout.findViewById(R.id.file_path)).setText(entry.getPath());
                    ((TextView) linearLayout.findViewById(R.id.file_size)).setText(StorageUtils.formatSize(entry.getSize(), true));
                    ((TextView) linearLayout.findViewById(R.id.file_date)).setText(dateTimeFormat.format(new Date(entry.getDate())));

                    builder.setView(linearLayout);

                    builder.setPositiveButton("Ok", null);
                    builder.create().show();
                }
                return true;
            }
        });
        itemPopupMenu.show();
    }

    /**
     * Paths are checked only when a test root is set and the path starts with it; there, missing
     * external storage permission shows the SD card dialog and returns false. Every other path
     * returns true.
     */
    protected boolean canAccess(String documentPath) {
        if (StoragePermission.hasTestRoot() && documentPath.startsWith(StoragePermission.getTestRoot())) {
            if (!StoragePermission.hasExternalStoragePermission()) {
                StoragePermission.showSdCardPermissionDialog(this);
                return false;
            }
        }
        return true;
    }


    /**
     * Hides all three content views behind the spinner; refreshViews later chooses which one to
     * show.
     */
    protected void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        expandableListView.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
    }


    /**
     * Asks the media scanner to index one path with no MIME type; when the scan completes, reload
     * is posted through runOnUiThread because it starts UI work.
     */
    protected void scanFile(String path) {
        MediaScannerConnection.scanFile(activity,
                new String[]{path},
                null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Logger.i("onScanCompleted :: " + path);
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                reload();
                            }
                        });
                    }
                });
    }


    /**
     * Subclasses reload their data and views here; it runs after each media scan that a rename or
     * delete starts.
     */
    protected abstract void reload();

    /**
     * Each non-empty query cancels the pending task and schedules a new one 500 ms out, so only
     * the last query typed within that window runs. An empty or null query leaves search mode and
     * shows the folder list at once.
     */
    public void search(String query) {
        if (!TextUtils.isEmpty(query)) {
            searching = true;
            if (searchTask != null) {
                handler.removeCallbacks(searchTask);
            }
            searchTask = new SearchTask(query);
            handler.postDelayed(searchTask, 500);
        } else {
            searching = false;
            refreshViews();
        }
    }

    /**
     * Shows the flat match list when searching, otherwise the folder list; each adapter is created
     * on first use and only notified after that.
     */
    protected void refreshViews() {
        if (searching) {
            if (needsRefresh) {
                needsRefresh = false;
                // The loop runs backwards, so removing an element never shifts the indices that
                // are still to be visited.
                for (int i = filteredDocuments.size() - 1; i >= 0; i--) {
                    Logger.i("refreshViews :: " + !documents.contains(filteredDocuments.get(i)));
                    if (!documents.contains(filteredDocuments.get(i))) {
                        filteredDocuments.remove(i);
                    }
                }
            }
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);

            // With matches, the list is shown and the "no result" view hidden.
            if (filteredDocuments.size() > 0) {
                if (listAdapter == null) {
                    listAdapter = new DocumentListAdapter();
                    listAdapter.setItems(filteredDocuments);
                    listView.setAdapter(listAdapter);
                } else {
                    listAdapter.setItems(filteredDocuments);
                    listAdapter.notifyDataSetChanged();
                }
                noResultView.setVisibility(View.GONE);
            } else {
                // With no matches the "no result" view shows, and an existing adapter still
                // receives the empty list so that old rows disappear.
                noResultView.setVisibility(View.VISIBLE);
                if (listAdapter != null) {
                    listAdapter.setItems(filteredDocuments);
                    listAdapter.notifyDataSetChanged();
                }
            }
        } else {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noResultView.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);

            // The folder adapter reads folders directly, so a notify is enough to show whatever a
            // reload put there.
            if (folderAdapter == null) {
                folderAdapter = new FolderListAdapter();
                expandableListView.setAdapter(folderAdapter);
            } else {
                folderAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 42 is the request code this fragment uses when it launches the folder-tree picker again
        // below.
        if (requestCode == 42) {
            if (resultCode == Activity.RESULT_OK) {
                Uri treeUri = data.getData();
                String path = UriUtils.getPath(treeUri);
                // A tree is accepted only when its resolved path equals the test root; any other
                // tree brings up the prompt to open the picker again.
                if (StoragePermission.getTestRoot().equals(path)) {
                    activity.grantUriPermission(activity.getPackageName(), treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The read and write grant is made persistable, so access to this tree can
                    // last beyond the current session.
                    activity.getContentResolver().takePersistableUriPermission(treeUri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // commit writes synchronously, so the saved URI and the granted flag are both
                    // stored before this method returns.
                    activity.preferences.edit().putString("storage_test_external_uri", treeUri.toString()).commit();
                    activity.preferences.edit().putBoolean("storage_test_external_storage_permission", true).commit();
                } else {
                    Dialogs.showConfirmDialog(activity, getString(R.string.Info), getString(R.string.please_select_only_sdcard),
                            getString(R.string.continue_txt), getString(R.string.cancel), new Dialogs.ConfirmCallback() {
                                @Override
                                public void onClick() {
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                    startActivityForResult(intent, 42);
                                }
                            });
                }
            } else {
                // Cancelling the picker also leads back to a prompt that can open it again.
                Dialogs.showConfirmDialog(activity, getString(R.string.Info), getString(R.string.must_select_only_sdcard),
                        getString(R.string.continue_txt), getString(R.string.cancel), new Dialogs.ConfirmCallback() {
                            @Override
                            public void onClick() {
                                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                                startActivityForResult(intent, 42);
                            }
                        });
            }
        } else {
            Logger.i("failed");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a DocumentActivity, or this cast fails. The activity and the date
        // formats are set only here, so the adapters, menus and loaders all depend on this having
        // run.
        activity = (DocumentActivity) getActivity();
        View view = inflater.inflate(R.layout.docs_fragment, container, false);

        expandableListView = view.findViewById(R.id.expandable_list_view);
        expandableListView.setOnChildClickListener(new ChildClickListener());

        listView = view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new ListItemClickListener());

        noResultView = view.findViewById(R.id.no_search_result);
        progressBar = view.findViewById(R.id.progress_bar);

        // Details use a 12-hour time with an AM/PM marker; list rows use dateFormat, which shows
        // only the date.
        dateTimeFormat = new SimpleDateFormat("dd MMM, yyyy hh:mm:ss aaa");
        dateFormat = new SimpleDateFormat("dd MMM yyyy");

        return view;
    }

    /**
     * Presents folders as groups and each folder's file list as that group's children.
     */
    protected class FolderListAdapter extends BaseExpandableListAdapter {

        private LayoutInflater inflater;

        public FolderListAdapter() {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return folders.get(groupPosition).getFiles().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            DocumentChildViewHolder holder;
            View v = convertView;
            if (convertView == null) {
                holder = new DocumentChildViewHolder();
                v = inflater.inflate(R.layout.docs_fragment_child_items, null);
                holder.icon = v.findViewById(R.id.imageview1);
                holder.name = v.findViewById(R.id.filename_txt);
                holder.path = v.findViewById(R.id.filepath_txt);
                holder.size = v.findViewById(R.id.filesize_txt);
                holder.moreButton = v.findViewById(R.id.albumMoreBut);
                v.setTag(holder);
            } else {
                holder = (DocumentChildViewHolder) v.getTag();
            }

            FileEntry entry = (FileEntry) getChild(groupPosition, childPosition);

            holder.icon.setImageResource(iconFor(entry));
            holder.name.setText(entry.getName());
            holder.path.setText(entry.getPath());
            holder.size.setText(StorageUtils.formatSize(entry.getSize(), true)
                    + ", " + dateFormat.format(new Date(entry.getDate())));
            // The listener is set again on every bind, so a recycled row's menu opens for the
            // entry it now shows.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showItemMenu(holder.moreButton, entry);
                }
            });

            return v;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return folders.get(groupPosition).getFiles().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return folders == null ? null : folders.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return folders == null ? 0 : folders.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
            FolderViewHolder holder;
            View v = convertView;
            if (convertView == null) {
                holder = new FolderViewHolder();
                v = inflater.inflate(R.layout.docs_fragment_parent_items, null);
                holder.arrow = v.findViewById(R.id.arrow_img);
                holder.title = v.findViewById(R.id.title_txt);
                v.setTag(holder);
            } else {
                holder = (FolderViewHolder) v.getTag();
            }

            FolderItem folder = (FolderItem) getGroup(groupPosition);
            // A PDF group holding 3 files is titled "PDF (3)".
            holder.title.setText(folder.getName() + " (" + folder.getFiles().size() + ")");
            holder.arrow.setImageResource(isExpanded ? R.drawable.arrow_up : R.drawable.arrow_down);

            // The whole header row toggles its group, using isExpanded from the most recent bind.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isExpanded) {
                        expandableListView.collapseGroup(groupPosition);
                    } else {
                        expandableListView.expandGroup(groupPosition);
                    }
                }
            });

            return v;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class FolderViewHolder {
            TextView title;
            ImageView arrow;
        }

        private class DocumentChildViewHolder {
            ImageView icon, moreButton;
            TextView name, path, size;
        }
    }

    /**
     * Flat adapter for search results; items starts out null, so setItems must run before the list
     * asks for a count, as refreshViews ensures.
     */
    private class DocumentListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<FileEntry> items;

        public DocumentListAdapter() {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void setItems(ArrayList<FileEntry> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; ListItemClickListener looks entries up by position, not by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DocumentViewHolder holder;
            View v = convertView;
            if (convertView == null) {
                holder = new DocumentViewHolder();
                v = inflater.inflate(R.layout.docs_fragment_child_items, null);
                holder.icon = v.findViewById(R.id.imageview1);
                holder.name = v.findViewById(R.id.filename_txt);
                holder.path = v.findViewById(R.id.filepath_txt);
                holder.size = v.findViewById(R.id.filesize_txt);
                holder.moreButton = v.findViewById(R.id.albumMoreBut);
                v.setTag(holder);
            } else {
                holder = (DocumentViewHolder) convertView.getTag();
            }

            final FileEntry entry = this.items.get(position);

            holder.icon.setImageResource(iconFor(entry));
            holder.name.setText(entry.getName());
            holder.path.setText(entry.getPath());
            holder.size.setText(StorageUtils.formatSize(entry.getSize(), true)
                    + ", " + dateFormat.format(new Date(entry.getDate())));

            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showItemMenu(holder.moreButton, entry);
                }
            });
            return v;
        }

        private class DocumentViewHolder {
            ImageView icon, moreButton;
            TextView name, path, size;
        }
    }

    /**
     * Opens the tapped child's file; returning false leaves the click unconsumed.
     */
    protected class ChildClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
            FileEntry entry = folders.get(groupPosition).getFiles().get(childPosition);
            FileOpener.openFile(activity, entry.getPath());
            return false;
        }
    }

    private class ListItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads the entry through listAdapter, the only adapter ever attached to listView.
            FileEntry entry = (FileEntry) listAdapter.getItem(position);
            FileOpener.openFile(activity, entry.getPath());
        }
    }

    /**
     * Runs on the handler's thread once the debounce delay has passed, and rebuilds
     * filteredDocuments in place before refreshing.
     */
    private class SearchTask implements Runnable {
        private String query;

        public SearchTask(String query) {
            this.query = query;
        }

        @Override
        public void run() {
            filteredDocuments.clear();
            // Both the query and each name are lower-cased, so the query "PDF" matches
            // "report.pdf".
            query = query.toLowerCase();
            for (FileEntry entry : documents) {
                if (entry.getName().toLowerCase().contains(query)) {
                    filteredDocuments.add(entry);
                }
            }
            refreshViews();
        }
    }
}
