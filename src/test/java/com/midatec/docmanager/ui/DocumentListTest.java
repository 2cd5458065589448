/*
 * Drives the document list from files placed in the storage roots: grouping by type and by folder,
 * search with its pause, sorting and rescanning. It also covers each row-menu action: open,
 * rename, share, delete and details. Files are made before start, so the first load sees them.
 * Each action that changes files or settings runs inside reloads, so the assertions read the
 * rebuilt list and its new toast. Group positions passed to rowMenu follow the type order: Doc,
 * PDF, Excel, Power Point, Text, CSV, Compressed files.
 */
package com.midatec.docmanager.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.midatec.docmanager.R;
import com.midatec.docmanager.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import app.support.StorageUtils;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentListTest extends AppTest {

    @Test
    public void listsDocumentsByType() throws Exception {
        file(SD0, "report.pdf");
        file(SD0, "Budget.XLSX");
        file(SD0, "old.rar");
        file(SD0, "photo.jpg");
        file(SD0, "sub/slides.pptx");
        start();
        // Every group is shown even when empty, extensions match in any case, and files in
        // subfolders count.
        assertEquals("Doc (1): card.doc | PDF (1): report.pdf | Excel (1): Budget.XLSX | Power Point (1): slides.pptx"
                + " | Text (0): | CSV (0): | Compressed files (0):", groups());
        // The rar is counted though no group holds it; the image is no document.
        assertEquals("5 documents", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsDocumentsByFolder() throws Exception {
        file(SD0, "b.txt");
        file(SD0, "sub/a.pdf");
        file(SD0, "sub/c.csv");
        // Display mode 2 is written to the "kk" preferences before start, so the first load groups
        // by folder.
        RuntimeEnvironment.getApplication().getSharedPreferences("kk", 0).edit().putInt("displayMode", 2).commit();
        start();
        // Each group is named after the folder that holds its documents, and the fixture's
        // card.doc lands in its own group.
        assertEquals("sub (2): a.pdf c.csv | sdcard0 (1): b.txt | sdcard1 (1): card.doc", groups());
        assertEquals("4 documents", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchesNamesAfterAPause() throws Exception {
        file(SD0, "Report.pdf");
        file(SD0, "notes.txt");
        start();
        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_searchBar).getActionView();
        ListView hits = activity.findViewById(R.id.list_view);
        View noResult = activity.findViewById(R.id.no_search_result);

        search.setQuery("REP", false);
        // Search waits 500 ms after typing. At 499 ms the grouped list still shows, and one more
        // millisecond brings the hits. "REP" finds Report.pdf, so matching ignores case.
        ShadowLooper.idleMainLooper(499, MILLISECONDS);
        assertEquals(View.VISIBLE, groupList().getVisibility());
        ShadowLooper.idleMainLooper(1, MILLISECONDS);
        assertEquals(View.VISIBLE, hits.getVisibility());
        assertEquals(1, hits.getAdapter().getCount());
        assertEquals("Report.pdf", hits.getAdapter().getItem(0).toString());

        search.setQuery("zzz", false);
        // A query with no match shows the no-result view and an empty hit list.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        assertEquals(View.VISIBLE, noResult.getVisibility());
        assertEquals(0, hits.getAdapter().getCount());

        // Clearing the query brings back the grouped list at once, without the pause.
        search.setQuery("", false);
        assertEquals(View.VISIBLE, groupList().getVisibility());
        assertEquals(View.GONE, noResult.getVisibility());
    }

    @Test
    public void sortsByNameOrDate() throws Exception {
        // The receiver is only a path. file() runs as the argument and creates b.pdf before
        // setLastModified, which leaves b.pdf about 100 s old and a.pdf about 200 s old. Name
        // order gives a then b, and date order puts the newer b first.
        new File(SD0, "b.pdf").setLastModified(file(SD0, "b.pdf").lastModified() - 100_000);
        file(SD0, "a.pdf").setLastModified(System.currentTimeMillis() - 200_000);
        start();
        assertTrue(groups().contains("PDF (2): a.pdf b.pdf"));

        menu(R.id.action_sort);
        AlertDialog sort = dialog();
        // Position 0 is checked by default. Position 1 picks date order, and sort_value stores
        // that choice.
        assertEquals(0, sort.getListView().getCheckedItemPosition());
        sort.getListView().performItemClick(null, 1, 0);
        reloads(() -> sort.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertEquals(1, activity.preferences.getInt("sort_value", 0));
        assertTrue(groups().contains("PDF (2): b.pdf a.pdf"));
    }

    @Test
    public void scansTheStorageRoots() throws Exception {
        file(SD0, "a.pdf");
        start();
        menu(R.id.action_scan);
        press(DialogInterface.BUTTON_POSITIVE);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.waitFor("the scan", () -> !progress.isShowing());
        // The scan dialog's last message is a path under SD0's parent folder.
        assertTrue(shadowOf(progress).getMessage().toString().startsWith(SD0.getParent()));
        // The adapter can be null while the list is being rebuilt, so it is checked before
        // groups() reads it.
        Host.waitFor("the list again", () -> groupList().getExpandableListAdapter() != null
                && groups().contains("PDF (1): a.pdf"));
    }

    @Test
    public void opensADocument() throws Exception {
        File pdf = file(SD0, "a.pdf");
        start();
        ExpandableListView list = groupList();
        // Group 1 is PDF. It must be expanded before its child has a flat position that can be
        // clicked.
        list.expandGroup(1);
        int position = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0));
        list.performItemClick(null, position, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(Uri.fromFile(pdf), open.getData());

        // No app takes a PDF: the document is offered as text, if any app takes that.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, startActivity succeeds only for an intent that some activity
        // resolves, so the PDF intent now starts nothing. Clearing the earlier intents leaves only
        // what this tap starts.
        shadowOf(activity).clearNextStartedActivities();
        rowMenu(1, 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        IntentFilter text = new IntentFilter(Intent.ACTION_VIEW);
        text.addDataType("text/*");
        text.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName viewer = new ComponentName(activity, "TextViewer");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, text);
        rowMenu(1, 0, 0);
        assertEquals("text/*", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void renamesADocumentKeepingItsExtension() throws Exception {
        File notes = file(SD0, "notes.old.txt");
        start();
        rowMenu(4, 0, 1);
        EditText name = (EditText) shadowOf(dialog()).getView();
        // The field shows the name before the first dot, and ".old.txt" is kept, so "memo" becomes
        // memo.old.txt.
        assertEquals("notes", name.getText().toString());

        name.setText("");
        // An empty name is refused with a toast, and nothing is renamed.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Field is empty", ShadowToast.getTextOfLatestToast());

        rowMenu(4, 0, 1);
        ((EditText) shadowOf(dialog()).getView()).setText("memo");
        reloads(() -> { press(DialogInterface.BUTTON_POSITIVE); return null; });
        assertFalse(notes.exists());
        assertTrue(new File(SD0, "memo.old.txt").exists());
        assertTrue(groups().contains("Text (1): memo.old.txt"));
    }

    @Test
    public void sharesADocument() throws Exception {
        File pdf = file(SD0, "a.pdf");
        start();
        rowMenu(1, 0, 2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Even a single document is shared with a multiple-stream intent, and its file Uri is
        // first in the list.
        assertEquals(Uri.fromFile(pdf), streams.get(0));
    }

    @Test
    public void deletesADocumentAfterConfirming() throws Exception {
        File pdf = file(SD0, "a.pdf");
        start();
        rowMenu(1, 0, 3);
        assertEquals("Do you want to delete a.pdf?", shadowOf(dialog()).getMessage().toString());
        reloads(() -> { press(DialogInterface.BUTTON_POSITIVE); return null; });
        assertFalse(pdf.exists());
        assertTrue(groups().contains("PDF (0):"));
        // Only card.doc remains, so the count drops to 1.
        assertEquals("1 documents", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsDetails() throws Exception {
        File pdf = file(SD0, "a.pdf");
        start();
        rowMenu(1, 0, 4);
        View details = shadowOf(dialog()).getView();
        assertEquals("a.pdf", text(details, R.id.file_name));
        assertEquals(pdf.getPath(), text(details, R.id.file_path));
        assertEquals(StorageUtils.formatSize(pdf.length(), true), text(details, R.id.file_size).toString());
        // The date is two digits, a word and a comma, a four-digit year, then the rest.
        assertTrue(text(details, R.id.file_date).toString().matches("\\d\\d \\w+, \\d{4} .*"));
    }
}
