/*
 * Finds document files in two ways. One walks each storage root recursively and hands matching
 * files to the media scanner. The other queries the media store for non-media rows whose paths
 * have a known document type. Storage roots come from environment variables, the emulated user
 * folder and entries under /storage; they are cached statically after the first lookup and kept
 * only if they list at least one entry.
 */
package app.files;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.midatec.docmanager.ui.MyApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.regex.Pattern;

public class FileScanner {
    /**
     * Reused result list: queryMediaFiles clears and refills it and returns this same instance, so
     * a caller holding an earlier result sees it change.
     */
    private ArrayList<String> foundPaths = new ArrayList<>();
    private ScanListener listener;
    /**
     * Lowercase extensions without the dot that the directory walk accepts; they match the
     * suffixes detectType recognizes.
     */
    private ArrayList<String> extensions = new ArrayList<>();

    private Context context;
    /**
     * Cached storage roots shared by all instances; filled on the first getSdCardPaths call and
     * never refreshed.
     */
    private static String[] sdCardPaths;
    private static final Pattern slashPattern = Pattern.compile("/");
    private ContentResolver resolver = MyApplication.getInstance().getContentResolver();
    /**
     * 0 sorts query results by title; any other value sorts by modification date, newest first.
     */
    private int sortMode;

    public FileScanner(Context c) {
        context = c;
        extensions.add("pdf");
        extensions.add("doc");
        extensions.add("docx");
        extensions.add("ppt");
        extensions.add("pptx");
        extensions.add("xls");
        extensions.add("xlsx");
        extensions.add("txt");
        extensions.add("zip");
        extensions.add("rar");
        extensions.add("csv");
    }

    public void setSortMode(int sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * Matching files go to the media scanner so they enter the media store that queryMediaFiles
     * reads; the scan finishes asynchronously and only logs. Directories are reported to the
     * listener before their children are visited, and a null listFiles result ends that branch. An
     * exception is printed and stops only the current call, so the parent's loop goes on.
     */
    private void scanDirectory(File directory) {
        try {
            if (directory.isFile()) {
                if (hasSupportedExtension(directory.getName())) {
                    MediaScannerConnection.scanFile(context, new String[]{directory.toString()},
                            null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                    Logger.i("onScanCompleted :: " + path);
                                }
                            });
                }
            } else if (directory.isDirectory()) {
                if (listener != null) listener.onDirectoryVisited(directory);
                File[] flist = directory.listFiles();
                if (flist == null)
                    return;
                for (int i = 0; i < flist.length; i++) {
                    scanDirectory(flist[i]);
                }
            }
        } catch (Exception e) {
            System.out.println(e);
        }
    }

    private boolean hasSupportedExtension(String fileName) {
        // With no dot, lastIndexOf returns -1 and the whole name is compared, so a file named
        // "pdf" passes; "Notes.TXT" yields "txt" after lowercasing.
        int dotIndex = fileName.lastIndexOf(".");
        if (extensions.contains(fileName.substring(dotIndex + 1,
                fileName.length()).toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    public static String[] getSdCardPaths() {
        // Computes the roots once; later calls return the same array even if storage is mounted or
        // removed afterwards.
        if (sdCardPaths == null)
            sdCardPaths = findStorageRoots();
        for (String path : sdCardPaths) {
            Logger.i("@@@@@@@@@@@@@@@@ sdcards :: " + path);
        }
        return sdCardPaths;
    }


    public static String[] findStorageRoots() {
        final HashSet<String> rv = new HashSet<>();

        // Primary physical SD-CARD (not emulated)
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");

        // All Secondary SD-CARDs (all exclude primary) separated by ":"
        final String rawSecondaryStoragesStr = System.getenv("SECONDARY_STORAGE");

        // Primary emulated SD-CARD
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");

        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // device has physical external storage; use plain paths.

            if (TextUtils.isEmpty(rawExternalStorage)) {
                // EXTERNAL_STORAGE undefined; falling back to default.
                rv.add("/storage/sdcard0");
            } else {
                rv.add(rawExternalStorage);
            }
        } else {
            // device has emulated storage; external storage paths should have
            // userId burned into them.
            final String rawUserId;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rawUserId = "";
            } else {
                final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
                // Takes the last segment of the primary external storage path as the user id only
                // if it parses as an integer: /storage/emulated/0 gives "0", and the root becomes
                // EMULATED_STORAGE_TARGET/0.
                final String[] folders = slashPattern.split(path);
                final String lastFolder = folders[folders.length - 1];
                boolean isDigit = false;
                try {
                    Integer.valueOf(lastFolder);
                    isDigit = true;
                } catch (NumberFormatException ignored) {
                }
                rawUserId = isDigit ? lastFolder : "";
            }
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageTarget);
            } else {
                rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }

        // Get external SD card paths
        final File sdcards = new File("/storage");
        if (sdcards.exists()) {
            for (String e : sdcards.list()) {
                // Skips the emulated and sdcard0 entries, ignoring case, and adds every other
                // entry as /storage/<name>.
                if (!e.equalsIgnoreCase("emulated") && !e.equalsIgnoreCase("sdcard0")) {
                    String absolute_path = sdcards.toString() + "/" + e;
                    rv.add(absolute_path);
                }
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStoragesStr)) {
            // All Secondary SD-CARDs split into array
            final String[] rawSecondaryStorages = rawSecondaryStoragesStr.split(File.pathSeparator);
            Collections.addAll(rv, rawSecondaryStorages);
        }

        // Iterates over a copy, so removing from the set does not disturb the loop; roots that
        // cannot be listed or are empty are dropped.
        ArrayList<String> candidateRoots = new ArrayList<>(rv);
        for (String one : candidateRoots) {
            File folderPath = new File(one);
            if (folderPath.list() == null || (folderPath.list() != null && folderPath.list().length <= 0))
                rv.remove(one);
        }

        return rv.toArray(new String[rv.size()]);
    }


    /**
     * Clears the caller's folder list and refills it with the distinct parent directories of
     * matching files, in first-seen order, and returns the matching paths. Only rows of media type
     * none are requested. A row is kept only if its path has a known document type and the file
     * still exists.
     */
    public ArrayList<String> queryMediaFiles(ArrayList<String> folders) {
        foundPaths.clear();
        folders.clear();

        String[] projection = new String[]{MediaStore.Files.FileColumns.DATA};
        String sortOrder = sortMode == 0 ? MediaStore.Files.FileColumns.TITLE : MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";

        Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"), projection, MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_NONE,
                null, sortOrder);

        Logger.i(" cursor size : " + cursor.getCount());

        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            do {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DATA));
                if (path != null) {
                    File file = new File(path);
                    FileType type = FileOpener.detectType(path);
                    if (type != FileType.NONE && file.exists()) {
                        if (!folders.contains(file.getParent()))
                            folders.add(file.getParent());
                        foundPaths.add(file.toString());
                    }
                }

            } while (cursor.moveToNext());
        }

        cursor.close();

        return foundPaths;
    }

    /**
     * Stores the listener for scanDirectory and walks each storage root in turn on the calling
     * thread.
     */
    public void scan(ScanListener listener) {
        this.listener = listener;
        for (String path : getSdCardPaths()) {
            scanDirectory(new File(path));
        }
    }

    public interface ScanListener {
        void onDirectoryVisited(File directory);
    }
}
