/*
 * Shared fixture for the app's UI tests on Robolectric, with real folders as storage roots. Before
 * each test, storage empties both roots and puts card.doc on the second, so every test sees that
 * document and its counts include it. start builds DocumentActivity and answers its storage
 * request as granted. reloads waits for a new "N documents" toast, which shows that the list has
 * loaded again. The other helpers read the list, tap toolbar and row menus, and press dialog
 * buttons.
 */
package com.midatec.docmanager.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.midatec.docmanager.R;
import com.midatec.docmanager.host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

import app.support.StoragePermission;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app on the host with documents in the storage roots that the build's setting names. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Both variables must be set, because new File(null) throws and would fail class
     * initialization for every subclass.
     */
    static final File SD0 = new File(System.getenv("EXTERNAL_STORAGE"));
    static final File SD1 = new File(System.getenv("SECONDARY_STORAGE"));
    /**
     * This is set by start, or by tests that build the activity themselves, and the helpers below
     * read views through it.
     */
    DocumentActivity activity;

    @Before
    public void storage() throws Exception {
        Host.install();
        // StoragePermission keeps the preferences of the first application of this JVM.
        ReflectionHelpers.setStaticField(StoragePermission.class, "prefs", null);
        // The roots are emptied but kept, because clear never deletes the folder it is given.
        for (File root : new File[]{SD0, SD1}) {
            clear(root);
        }
        file(SD1, "card.doc");
    }

    static void clear(File dir) {
        // listFiles returns null for a plain file or a missing folder, which ends the recursion.
        // Each child is emptied before it is deleted, so folders can be removed.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                clear(child);
                child.delete();
            }
        }
    }

    static File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // Parent folders are made first so that names like "sub/a.pdf" work. Each file holds its
        // own name, so it is never empty.
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(name);
        }
        return file;
    }

    /** Starts the launcher activity and allows storage, then waits for the first list. */
    DocumentActivity start() throws Exception {
        activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        // The grant is made in the shadow application before the result is delivered, so the
        // activity's own checks pass. 2909 must match the code the activity asks with, which
        // DocumentActivityTest checks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return reloads(() -> {
            activity.onRequestPermissionsResult(2909, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            return activity;
        });
    }

    /** Runs the action, then waits until the list has loaded again ("N documents"). */
    static <T> T reloads(Callable<T> action) throws Exception {
        // The toast count is read before the action runs, so an earlier list toast cannot end the
        // wait, even one ending in " documents".
        int shown = ShadowToast.shownToastCount();
        T result = action.call();
        Host.waitFor("the list", () -> ShadowToast.shownToastCount() > shown
                && ShadowToast.getTextOfLatestToast().endsWith(" documents"));
        return result;
    }

    boolean menu(int id) {
        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        return toolbar.getMenu().performIdentifierAction(id, 0);
    }

    ExpandableListView groupList() {
        return activity.findViewById(R.id.expandable_list_view);
    }

    /** The groups as the screen shows them: "PDF (1): a.pdf b.pdf | ...". */
    String groups() {
        ExpandableListView list = groupList();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        StringBuilder text = new StringBuilder();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Group titles come from title_txt and rows from filename_txt. Null convert views give
            // fresh views, so the result does not depend on which groups the list has expanded or
            // laid out.
            text.append(g > 0 ? " | " : "").append(text(adapter.getGroupView(g, false, null, list), R.id.title_txt)).append(":");
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                text.append(" ").append(text(adapter.getChildView(g, c, false, null, list), R.id.filename_txt));
            }
        }
        return text.toString();
    }

    static CharSequence text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText();
    }

    /** Opens the row menu of a document and taps the item at that position. */
    void rowMenu(int group, int child, int item) {
        ExpandableListView list = groupList();
        // The tests use these row menu positions: 0 open, 1 rename, 2 share, 3 delete, 4 details.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        row.findViewById(R.id.albumMoreBut).performClick();
        // The row menu is a popup whose content is a ListView, so an item is tapped by its
        // position.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, item, 0);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        // Idling the main looper runs the work the click posted, so the dialog's action has taken
        // effect on return.
        ShadowLooper.idleMainLooper();
    }
}
