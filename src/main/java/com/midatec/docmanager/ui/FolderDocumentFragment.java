/*
 * Loads the scanned documents and builds one group per folder path reported by the scanner. reload
 * runs LoadFoldersTask, which shows the spinner and fills documents and the groups in the
 * background. It then shows the expandable list, refreshes the views and reports the count.
 * onCreateView starts the first load.
 */
package com.midatec.docmanager.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.files.FileEntry;
import app.files.FileOpener;
import app.files.FolderItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Groups documents by their parent directory, one group per folder path returned by the file scanner.
 */
public class FolderDocumentFragment extends DocumentListFragment {

    /**
     * Groups are created in allFolders order, so a group's index equals its path's index. Each
     * file's parent path is looked up in that list and must be present for the matching group to
     * be found.
     */
    private void loadFolders() {
        documents.clear();
        ArrayList<String> allFiles = new ArrayList<>();
        ArrayList<String> allFolders = new ArrayList<>();
        activity.fileScanner.setSortMode(activity.preferences.getInt("sort_value", 0));
        // the list passed in is filled with the folder paths; the sorted file paths are returned
        final ArrayList<String> sortedFiles = activity.fileScanner.queryMediaFiles(allFolders);
        folders.clear();
        for (String fp : allFolders) {
            FolderItem folder = new FolderItem();
            // The group name is the last path segment, so "/storage/x/Reports" becomes "Reports";
            // folders that end in the same segment get the same name.
            folder.setName(fp.substring(fp.lastIndexOf("/") + 1));
            folder.setFiles(new ArrayList<FileEntry>());
            folders.add(folder);
        }

        for (String filePath : sortedFiles) {
            File f = new File(filePath);
            FileEntry entry = new FileEntry();
            entry.setPath(filePath);
            entry.setName(f.getName());
            entry.setDate(f.lastModified());
            entry.setSize(f.length());
            entry.setType(FileOpener.detectType(f.getName()));
            documents.add(entry);
            int i = allFolders.indexOf(f.getParent());
            ArrayList<FileEntry> files = folders.get(i).getFiles();
            // The entry's title is set to the name of the group it is placed in.
            entry.setTitle(folders.get(i).getName());
            files.add(entry);
        }

        documentCount = documents.size();
    }

    @Override
    public void reload() {
        new LoadFoldersTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        reload();
        return view;
    }

    private class LoadFoldersTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            loadFolders();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Outside search mode, refreshViews repeats these changes; inside it, refreshViews
            // hides the expandable list again and shows the matches.
            progressBar.setVisibility(View.GONE);
            expandableListView.setVisibility(View.VISIBLE);
            refreshViews();
            activity.showMessage(documentCount + " documents");
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }
    }
}
