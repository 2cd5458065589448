// Stand-in for the device's media store (authority "media"): answers a MediaStore.Files query
// with the _data path of each file that lies under the storage roots now, filtered by a
// "media_type=N" selection and ordered by "title" or "date_modified", "desc" reversing.
package com.midatec.docmanager.host;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Files.FileColumns;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaStoreStub extends HostProvider {

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<File> files = new ArrayList<>();
        for (File root : Host.roots()) {
            collect(root, selection, files);
        }
        if (sortOrder != null) {
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<File> comparator = order[0].equals(FileColumns.DATE_MODIFIED)
                    ? (a, b) -> Long.compare(a.lastModified() / 1000, b.lastModified() / 1000)
                    : (a, b) -> title(a).compareToIgnoreCase(title(b));
            Collections.sort(files, order.length > 1 && order[1].equalsIgnoreCase("desc")
                    ? comparator.reversed() : comparator);
        }
        // Only the _data column comes back, whatever projection is asked, where the media store
        // gives the requested columns.
        MatrixCursor cursor = new MatrixCursor(new String[]{FileColumns.DATA});
        for (File file : files) {
            cursor.addRow(new Object[]{file.getPath()});
        }
        return cursor;
    }

    /**
     * Any selection but the exact media_type=N form, spaces aside, matches no file; selectionArgs
     * are ignored, where the media store runs it as SQL.
     */
    private static void collect(File file, String selection, List<File> files) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                collect(child, selection, files);
            }
        } else if (file.isFile() && (selection == null
                || selection.replace(" ", "").equals(FileColumns.MEDIA_TYPE + "=" + mediaType(file)))) {
            files.add(file);
        }
    }

    private static int mediaType(File file) {
        String mime = URLConnection.guessContentTypeFromName(file.getName());
        if (mime == null) {
            return FileColumns.MEDIA_TYPE_NONE;
        } else if (mime.startsWith("image/")) {
            return FileColumns.MEDIA_TYPE_IMAGE;
        } else if (mime.startsWith("audio/")) {
            return FileColumns.MEDIA_TYPE_AUDIO;
        } else if (mime.startsWith("video/")) {
            return FileColumns.MEDIA_TYPE_VIDEO;
        }
        return FileColumns.MEDIA_TYPE_NONE;
    }

    private static String title(File file) {
        String name = file.getName();
        return name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }
}
