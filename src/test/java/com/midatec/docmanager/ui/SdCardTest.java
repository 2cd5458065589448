/*
 * Walks the steps a user takes to change files on a secondary card. The app's write check fails
 * for SD1, so renaming asks for access, shows a sized picture, and then opens the document-tree
 * picker. pick answers the picker and checks the retry message for a cancel or a wrong volume.
 * Once the card's tree is chosen and persisted, renaming and deleting go through that tree.
 */
package com.midatec.docmanager.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.DocumentsContract;
import android.widget.EditText;
import android.widget.ImageView;

import com.midatec.docmanager.R;
import com.midatec.docmanager.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import app.support.StoragePermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SdCardTest extends AppTest {

    @Test
    public void renamesAndDeletesOnTheCardThroughItsDocumentTree() throws Exception {
        // Running as root, no folder mode stops a write: a folder where the probe file must go
        // makes the app's own write check fail for this root.
        assertTrue(new File(SD1, "test.txt").mkdir());
        start();
        // The wait lets the app set its test root to SD1 before the row menu is used.
        Host.waitFor("the test root", () -> SD1.getPath().equals(StoragePermission.getTestRoot()));

        // Group 0, row 0 is card.doc, and item 1 is rename. Without tree access, rename shows the
        // picture dialog instead.
        rowMenu(0, 0, 1);
        ImageView image = shadowOf(dialog()).getView().findViewById(R.id.goProDialogImage);
        ShadowLooper.idleMainLooper();
        // Once shown, the image is sized to its width at the picture's aspect ratio.
        Drawable picture = image.getDrawable();
        assertEquals(Math.round((float) image.getWidth() * picture.getIntrinsicHeight() / picture.getIntrinsicWidth()),
                image.getLayoutParams().height);
        press(DialogInterface.BUTTON_POSITIVE);
        // A cancel and the primary volume are each refused with their own message; only the card's
        // own tree is accepted.
        pick(null, R.string.must_select_only_sdcard);
        pick("primary:", R.string.please_select_only_sdcard);
        pick("sdcard1:", 0);
        assertTrue(StoragePermission.hasExternalStoragePermission());
        // The accepted tree is kept as exactly one persisted permission.
        assertEquals(1, activity.getContentResolver().getPersistedUriPermissions().size());

        rowMenu(0, 0, 1);
        ((EditText) shadowOf(dialog()).getView()).setText("letter");
        // The rename now reaches the card through its tree, and the list reloads with the new
        // name.
        reloads(() -> { press(DialogInterface.BUTTON_POSITIVE); return null; });
        assertFalse(new File(SD1, "card.doc").exists());
        assertTrue(new File(SD1, "letter.doc").exists());
        assertTrue(groups().startsWith("Doc (1): letter.doc"));

        rowMenu(0, 0, 3);
        reloads(() -> { press(DialogInterface.BUTTON_POSITIVE); return null; });
        assertFalse(new File(SD1, "letter.doc").exists());
    }

    /** Answers the document-tree picker as a user would: a volume's tree, or cancel. */
    private void pick(String treeId, int retryMessage) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, request.intent.getAction());
        // Masking keeps the low 16 bits, because FragmentActivity packs a fragment's index into
        // the upper bits of a request code started from a fragment.
        assertEquals(42, request.requestCode & 0xffff);
        // A cancel carries no data. Otherwise the result holds a tree Uri of the external storage
        // provider for that tree id.
        Intent result = treeId == null ? null : new Intent().setData(
                DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", treeId));
        shadowOf(activity).receiveResult(request.intent, treeId == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        if (retryMessage != 0) {
            assertEquals(activity.getString(retryMessage), shadowOf(dialog()).getMessage().toString());
            press(DialogInterface.BUTTON_POSITIVE);
        }
    }
}
