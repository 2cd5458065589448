/*
 * Lists every scanned document and groups the documents by file type. reload runs
 * LoadDocumentsTask: onPreExecute shows the spinner, and doInBackground builds an entry for each
 * sorted path and files it into the type groups. onPostExecute then refreshes the views and
 * reports the count. onCreateView starts the first load right after the base view is built.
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

public class FlatDocumentFragment extends DocumentListFragment {

    /**
     * Runs on the background thread and replaces documents and folders wholesale; the views catch
     * up only in onPostExecute.
     */
    private void loadDocuments() {
        documents.clear();
        ArrayList<String> allFiles = new ArrayList<>();
        ArrayList<String> allFolders = new ArrayList<>();

        // The sort order comes from the "sort_value" preference and defaults to 0. It must be set
        // before queryMediaFiles is called.
        activity.fileScanner.setSortMode(activity.preferences.getInt("sort_value", 0));
        final ArrayList<String> sortedFiles = activity.fileScanner.queryMediaFiles(allFolders);

        for (String filePath : sortedFiles) {
            File f = new File(filePath);
            FileEntry entry = new FileEntry();
            entry.setPath(filePath);
            entry.setName(f.getName());
            entry.setDate(f.lastModified());
            entry.setSize(f.length());
            entry.setType(FileOpener.detectType(f.getName()));

            documents.add(entry);
        }

        // Saved for the count message shown in onPostExecute.
        documentCount = documents.size();

        buildFolders();

        // Each entry goes into every group whose type equals its own; an entry whose type has no
        // group is in no group, but it still appears in documents and in search results.
        for (FileEntry entry : documents) {
            for (FolderItem folder : folders) {
                if (entry.getType() == folder.getType()) {
                    folder.getFiles().add(entry);
                }
            }
        }
    }

    @Override
    public void reload() {
        new LoadDocumentsTask().execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        // The load starts after super.onCreateView, so activity and the views exist when the task
        // touches them.
        reload();
        return view;
    }

    private class LoadDocumentsTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            loadDocuments();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            refreshViews();
            activity.showMessage(documentCount + " documents");
        }

        @Override
        protected void onPreExecute() {
            showLoading();
        }
    }
}
