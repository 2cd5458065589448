/*
 * Provides two storage helpers: a background check that records in preferences a storage root the
 * app cannot write to, and a formatter that turns a byte count into a readable size.
 */
package app.support;

import android.content.SharedPreferences;
import android.os.Build;

import com.orhanobut.logger.Logger;

import java.text.DecimalFormat;

import app.files.FileScanner;

public class StorageUtils {

    /**
     * On API 19 and up, a new thread waits one second, clears storage_test_root, then stores each
     * unwritable root in turn, so the last unwritable root wins; if all roots are writable, the
     * key stays removed.
     */
    public static void refreshStorageTestRoot(final SharedPreferences prefs) {
        if (SdkVersion.isApiAtLeast(Build.VERSION_CODES.KITKAT)) {
            new Thread() {
                public void run() {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    String[] sdcards = FileScanner.getSdCardPaths();
                    prefs.edit().remove("storage_test_root").commit();
                    Logger.i("writable false old deleted");
                    for (String sdcard : sdcards) {
                        boolean writable = StoragePermission.canWriteTo(sdcard);
                        if (!writable) {
                            prefs.edit().putString("storage_test_root", sdcard).commit();
                            Logger.i("@@@@@@@@@@@ writable false :: " + sdcard);
                        }
                    }
                }
            }.start();
        }
    }

    public static String formatSize(long size, boolean shortUnits) {
        String[] units = null;
        if (shortUnits) {
            units = new String[]{"B", "KB", "MB", "GB", "TB"};
        } else {
            units = new String[]{"bytes", "kb", "mb", "gb", "tb"};
        }
        DecimalFormat df = new DecimalFormat("#,##0.##");
        if (size <= 0)
            return "0" + units[0];
        // The unit index is the whole part of log base 1024 of the size. For example, 1536 gives
        // 1, and 1536 / 1024 = 1.5 is shown as "1.5KB"; sizes of zero or less return "0B" or
        // "0bytes".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return df.format(size / Math.pow(1024, digitGroups)) + units[digitGroups];
    }
}
