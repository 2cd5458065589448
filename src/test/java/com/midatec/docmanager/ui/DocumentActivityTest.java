/*
 * Checks DocumentActivity's own behavior: the first start, a refused storage permission, the
 * display mode switch and its saved setting, and the rating prompt. It also covers the store,
 * share and about menu items and the exit prompt on back. Each test reads its results from the
 * toolbar, the shared preferences, the started intents and the dialogs. menuOpens combines start,
 * a menu tap and a check of the started intent's data.
 */
package com.midatec.docmanager.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.midatec.docmanager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentActivityTest extends AppTest {

    @Test
    public void startsAndAsksForStorage() throws Exception {
        start();
        assertEquals("Document Manager", activity.getSupportActionBar().getTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        // This must equal the request code that AppTest.start answers with.
        assertEquals(2909, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof FlatDocumentFragment);
        // A missing key reads as 1, so a value of 2 shows that this start was counted.
        assertEquals(2, activity.preferences.getInt("value", 1));
    }

    @Test
    public void deniedStorageStopsWithAToast() {
        activity = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        activity.onRequestPermissionsResult(2909, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.without_this_permission_app_will_never_work), ShadowToast.getTextOfLatestToast());
        // Without the grant, no fragment is added and no scanner is made; the rest of the test
        // works from that state.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frag_container));
        assertNull(activity.fileScanner);

        // With no list, search, sort, scan and a mode switch do nothing.
        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_searchBar).getActionView()).setQuery("a", false);
        menu(R.id.action_sort);
        press(DialogInterface.BUTTON_POSITIVE);
        menu(R.id.action_scan);
        press(DialogInterface.BUTTON_POSITIVE);
        // With no scanner, confirming a scan must not open a progress dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        menu(R.id.action_display_mode);
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.frag_container));
    }

    @Test
    public void switchesAndKeepsTheDisplayMode() throws Exception {
        file(SD0, "a.pdf");
        start();
        MenuItem mode = ((Toolbar) activity.findViewById(R.id.my_awesome_toolbar)).getMenu().findItem(R.id.action_display_mode);
        // In the default type view the item shows the folder icon, and after the switch it shows
        // the file icon.
        assertEquals(R.drawable.ic_action_folder_open, shadowOf(mode.getIcon()).getCreatedFromResId());
        reloads(() -> menu(R.id.action_display_mode));
        // The default passed to getInt differs from the expected value, so a missing key fails the
        // check.
        assertEquals(2, activity.preferences.getInt("displayMode", 1));
        assertEquals(R.drawable.ic_action_fileview, shadowOf(mode.getIcon()).getCreatedFromResId());
        assertTrue(groups().startsWith("sdcard0 (1): a.pdf"));

        reloads(() -> menu(R.id.action_display_mode));
        assertEquals(1, activity.preferences.getInt("displayMode", 2));
        // Back in type mode, the Doc group holding card.doc comes first again.
        assertTrue(groups().startsWith("Doc (1)"));
    }

    @Test
    public void ratesFromTheMenuAndOnTheFifthStart() throws Exception {
        menuOpens(R.id.action_rate, "market://details?id=com.midatec.docmanager");
        assertTrue(activity.preferences.getBoolean("status", false));

        // commit writes synchronously, so the start that follows reads status false and a start
        // count of 5, and the prompt shows.
        activity.preferences.edit().putBoolean("status", false).putInt("value", 5).commit();
        start();
        assertEquals(activity.getString(R.string.rating_string), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining the prompt resets the start count to 1.
        assertEquals(1, activity.preferences.getInt("value", 5));

        activity.preferences.edit().putInt("value", 5).commit();
        start();
        // Accepting opens the store page and sets status, as the rate menu item does.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.midatec.docmanager", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.preferences.getBoolean("status", false));
    }

    @Test
    public void showsMoreAppsInTheStore() throws Exception {
        menuOpens(R.id.action_moreapps, "market://search?q=pub:Example Apps");
    }

    @Test
    public void sharesTheApp() throws Exception {
        Intent share = menuOpens(R.id.action_share, null);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Install this cool app to customize your all documents in a single place.\n"
                + "https://play.google.com/store/apps/details?id=com.midatec.docmanager", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void opensAbout() throws Exception {
        assertEquals(OurAppsActivity.class.getName(), menuOpens(R.id.action_about, null).getComponent().getClassName());
    }

    private Intent menuOpens(int item, String data) throws Exception {
        start();
        menu(item);
        // The next started intent is the one the menu item launched. Its data is null for intents
        // without a data Uri, such as share and about.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(data, intent.getDataString());
        return intent;
    }

    @Test
    public void backAsksBeforeExiting() throws Exception {
        start();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // The back press also raises fullad_count from its default of 1 to 2.
        assertEquals(2, activity.preferences.getInt("fullad_count", 1));
        exit.findViewById(R.id.cancel_button).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // The exit button is clicked on the dialog held from the first press, and that click
        // finishes the activity.
        activity.onBackPressed();
        exit.findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
    }
}
