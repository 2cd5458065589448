/*
 * Helps the app reach removable storage. It shows a dialog that leads to the system folder picker,
 * and it probes whether a directory accepts a new file. It also reads stored settings, which are a
 * saved test root, an external URI and a permission flag. These settings come from the
 * SharedPreferences file "kk", which each getter opens lazily. FileUtils uses hasTestRoot and
 * getTestRoot to decide whether a path needs document-based operations.
 */
package app.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.orhanobut.logger.Logger;
import com.midatec.docmanager.R;
import com.midatec.docmanager.ui.MyApplication;

import java.io.File;
import java.io.FileOutputStream;

public class StoragePermission {

    /**
     * Opened on first use by whichever getter runs first, then shared by all getters.
     * MyApplication.getAppContext() must be available by then.
     */
    private static SharedPreferences prefs;

    public static void showSdCardPermissionDialog(final Fragment fragment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setPositiveButton(R.string.continue_txt,
            new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // grant permission
                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // The chosen folder comes back to this fragment's onActivityResult with
                    // request code 42.
                    fragment.startActivityForResult(intent, 42);
                }
            }).setNegativeButton(R.string.cancel, null);
        final AlertDialog dialog = builder.create();
        dialog.setView(fragment.getActivity().getLayoutInflater().inflate(
            R.layout.sdcard_access_layout, null));
        // Called before show(), because a window feature must be requested before the dialog's
        // content is created.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {

                // The image is resized once the dialog shows, so its height keeps the bitmap's
                // aspect ratio at the image's current width.
                ImageView image = dialog.findViewById(R.id.goProDialogImage);
                Bitmap bm = BitmapFactory
                    .decodeResource(fragment.getResources(), R.drawable.sd_card_permission);
                float width = image.getWidth();
                LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(Math.round(width),
                    Math.round(width * bm.getHeight() / bm.getWidth()));
                image.setLayoutParams(lay);
            }
        });
        dialog.show();
    }

    public static boolean canWriteTo(String file) {
        // Probes writability by creating "test.txt" inside the given directory.
        File testFile = new File(file + "/test.txt");

        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(testFile);

        } catch (Exception e) {
            // If the file cannot be opened for writing, the directory counts as not writable.
            return false;
        }

        try {
            fos.close();
        } catch (Exception e) {

        }

        // Returns true only if the probe file exists after closing, and deletes it. The result of
        // that delete is not checked.
        if (testFile.exists()) {
            Logger.i("@@@@@@@@@ file.exists() :: " + testFile.getAbsolutePath());
            testFile.delete();
            Logger.i("@@@@@@@@@ file.delete() :: " + testFile.getAbsolutePath());
            return true;
        } else {
            Logger.i("@@@@@@@@@ file.exists()-false :: " + testFile.getAbsolutePath());
            return false;
        }
    }

    public static String getTestRoot() {
        if (prefs == null) {
            prefs = MyApplication.getAppContext().getSharedPreferences("kk", Context.MODE_PRIVATE);
        }
        // Returns "" when no root has been saved.
        return prefs.getString("storage_test_root", "");
    }

    public static String getTestExternalUri() {
        if (prefs == null) {
            prefs = MyApplication.getAppContext().getSharedPreferences("kk", Context.MODE_PRIVATE);
        }
        return prefs.getString("storage_test_external_uri", "");
    }

    public static boolean hasExternalStoragePermission() {
        if (prefs == null) {
            prefs = MyApplication.getAppContext().getSharedPreferences("kk", Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("storage_test_external_storage_permission", false);
    }

    public static boolean hasTestRoot() {
        if (prefs == null) {
            prefs = MyApplication.getAppContext().getSharedPreferences("kk", Context.MODE_PRIVATE);
        }
        // Uses contains rather than the value, so a root saved as "" still counts as present.
        return prefs.contains("storage_test_root");
    }
}
