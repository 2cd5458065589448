/*
 * Runs the app's launch path once on Robolectric from a plain main method and prints the first
 * screen. main hands FirstScreen to JUnit and turns the outcome into the exit code. show finds the
 * launcher activity through the package manager, builds it through setup, answers any permission
 * request with a full grant, waits for the list's toast, then walks the expandable list's adapter
 * to print each group title and each document row.
 */
package com.midatec.docmanager.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.midatec.docmanager.R;
import com.midatec.docmanager.host.Host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on Robolectric as the launcher starts it, allows storage as a user would, and
 * prints what the first screen shows. The documents come from the folder that EXTERNAL_STORAGE
 * (and SECONDARY_STORAGE) name.
 */
public class Start {

    public static void main(String[] args) {
        // The exit code is 0 only when every test passed and 1 otherwise, so a script can check
        // the run.
        System.exit(JUnitCore.runClasses(FirstScreen.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class FirstScreen {

        @Test
        public void show() throws Exception {
            Host.install();
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
            // The component class is loaded by name, and asSubclass throws if the launcher entry
            // is not an Activity.
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(type, launcher).setup().get();

            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Null means the activity asked for nothing. Otherwise every requested permission is
            // granted in the shadow application first, so checks made while the result is handled
            // already see the grant, and the result array reports each one as granted.
            if (request != null) {
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
                int[] granted = new int[request.requestedPermissions.length];
                Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // The list reports a finished load with a toast, so the first toast marks a finished
            // load.
            Host.waitFor("the document list", () -> ShadowToast.getTextOfLatestToast() != null);

            System.out.println("Toolbar: " + activity.getSupportActionBar().getTitle());
            System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
            ExpandableListView list = activity.findViewById(R.id.expandable_list_view);
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                // Passing null as the convert view makes the adapter inflate a fresh view for each
                // group and row.
                System.out.println(text(adapter.getGroupView(g, false, null, list), R.id.title_txt));
                for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                    View row = adapter.getChildView(g, c, false, null, list);
                    System.out.println("    " + text(row, R.id.filename_txt) + "  " + text(row, R.id.filepath_txt)
                            + "  " + text(row, R.id.filesize_txt));
                }
            }
        }

        private static CharSequence text(View view, int id) {
            return ((TextView) view.findViewById(id)).getText();
        }
    }
}
