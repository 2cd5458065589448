/*
 * Checks the about screen. The action bar shows its title with the up arrow, and the list holds
 * three apps whose first row opens its store page. The toolbar's up button finishes the activity.
 */
package com.midatec.docmanager.ui;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.midatec.docmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OurAppsActivityTest {

    @Test
    public void listsOurAppsAndGoesUp() {
        OurAppsActivity activity = Robolectric.setupActivity(OurAppsActivity.class);
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("About", bar.getTitle());
        // Masking to these two flags ignores any other display options the bar carries.
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE,
                bar.getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE));

        ListView list = activity.findViewById(R.id.other_notify_listview);
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Duplicate file finder", AppTest.text(first, R.id.title_txt));
        list.performItemClick(first, 0, 0);
        assertEquals("market://details?id=com.midatec.duplicate_finder",
                shadowOf(activity).getNextStartedActivity().getDataString());

        Toolbar toolbar = activity.findViewById(R.id.my_awesome_toolbar);
        // The up button is the toolbar's ImageButton child, so clicking every such child presses
        // it.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }
}
