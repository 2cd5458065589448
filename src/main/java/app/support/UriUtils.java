/*
 * Maps document-tree Uris from the external storage provider to file-system paths, and deletes or
 * renames files through the tree that StoragePermission stores for its test root. Both file
 * operations build their Uri with documentUri, so they need that tree Uri and test root to be set
 * and the file to lie under the root. Any exception on the way becomes a false result.
 */
package app.support;

import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import com.midatec.docmanager.ui.MyApplication;

import java.io.File;

import app.files.FileScanner;

/**
 * Works on documents of the external-storage tree that the user granted for the test root.
 */
public class UriUtils {

    /**
     * The tree document id is "VOLUME:relative/path". "primary" is the primary storage root; any
     * other volume is the storage root of that name. Returns null for an unknown volume.
     */
    public static String getPath(Uri treeUri) {
        // A limit of 2 keeps an empty trailing part, so "sdcard1:" gives ["sdcard1", ""] and
        // "sdcard1:sub" gives ["sdcard1", "sub"].
        String[] parts = DocumentsContract.getTreeDocumentId(treeUri).split(":", 2);
        String root = null;
        if ("primary".equals(parts[0])) {
            root = Environment.getExternalStorageDirectory().getPath();
        } else {
            for (String sdcard : FileScanner.getSdCardPaths()) {
                if (new File(sdcard).getName().equals(parts[0])) {
                    root = sdcard;
                }
            }
        }
        // An empty relative part means the tree is the whole volume, so the root is returned as
        // is; "sdcard1:sub" becomes the card path plus "/sub".
        if (root == null || parts.length < 2 || parts[1].isEmpty()) {
            return root;
        }
        return root + "/" + parts[1];
    }

    /**
     * Deletes the file's document through the granted tree. True when it was deleted.
     */
    public static boolean deleteDocument(File file, FileUtils.PathCallback callback) {
        try {
            boolean deleted = DocumentsContract.deleteDocument(
                MyApplication.getAppContext().getContentResolver(), documentUri(file));
            // The callback hears only of a successful delete, and it gets the file's own path.
            if (deleted && callback != null) {
                callback.onResult(file.getPath());
            }
            return deleted;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Renames the file's document through the granted tree to the name of newFile.
     */
    public static boolean renameDocument(File oldFile, File newFile) {
        try {
            // Only newFile's name is passed, so the document stays in its folder; a null Uri
            // counts as failure.
            return DocumentsContract.renameDocument(MyApplication.getAppContext().getContentResolver(),
                documentUri(oldFile), newFile.getName()) != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static Uri documentUri(File file) {
        Uri treeUri = Uri.parse(StoragePermission.getTestExternalUri());
        // The + 1 skips the separator after the root: root "/s/sdcard1" and file
        // "/s/sdcard1/card.doc" give "card.doc", and tree id "sdcard1:" gives document id
        // "sdcard1:card.doc".
        String relative = file.getPath().substring(StoragePermission.getTestRoot().length() + 1);
        return DocumentsContract.buildDocumentUriUsingTree(treeUri,
            DocumentsContract.getTreeDocumentId(treeUri) + relative);
    }
}
