/*
 * Deletes and renames paths, and returns the path on success or "" on failure. Paths under the
 * test root saved by StoragePermission first go through UriUtils document operations. Other paths
 * use java.io.File.
 */
package app.support;

import java.io.File;

public class FileUtils {

    public static String deleteRecursively(String path) {
        File parent = new File(path);
        // Under the saved test root, a true result from UriUtils.deleteDocument reports success
        // here; a false result falls through to plain File deletion.
        if (StoragePermission.hasTestRoot() && path.startsWith(StoragePermission.getTestRoot())) {
            if (UriUtils.deleteDocument(parent, null)) {
                return path;
            }
        }

        // delete file
        if (parent.exists() && parent.isFile() && parent.canWrite()) {
            parent.delete();
            return path;
        }

        // delete folder
        else if (parent.exists() && parent.isDirectory() && parent.canRead()) {
            // When list() returns null, both branches are skipped and only the final parent delete
            // below is tried.
            String[] files = parent.list();
            if (files != null && files.length == 0) {
                parent.delete();
                return path;
            } else if (files != null && files.length > 0) {
                // Subdirectories are handled by recursion, and their results are ignored. Plain
                // files are deleted one by one. Example: for "/a" holding file "x" and folder "d",
                // this deletes x, empties and removes d, then removes /a.
                for (int i = 0; i < files.length; i++) {
                    File f = new File(parent.getAbsolutePath() + "/" + files[i]);
                    if (f.isDirectory()) {
                        deleteRecursively(f.getAbsolutePath());
                    } else if (f.isFile()) {
                        f.delete();
                    }
                }
            }
            // The folder is reported deleted only if this last delete succeeds, so a child that
            // could not be removed makes the result "".
            if (parent.exists() && parent.delete()) {
                return path;
            }
        }
        return "";
    }

    /**
     * oldPath must contain "/", or substring(0, -1) throws. Example: "/sd/a/b.txt" with " c.txt "
     * gives "/sd/a/c.txt". Returns "" on failure.
     */
    public static String renameFile(String oldPath, String newName) {
        newName = newName.trim();
        int slashIndex = oldPath.lastIndexOf("/");
        String dir = oldPath.substring(0, slashIndex);
        File oldFile = new File(oldPath);
        File newFile = new File(dir + "/" + newName);
        // Unlike deleteRecursively, a failed renameDocument here returns "" and does not fall back
        // to File.renameTo.
        if (StoragePermission.hasTestRoot() && oldPath.startsWith(StoragePermission.getTestRoot())) {
            if (UriUtils.renameDocument(oldFile, newFile)) {
                return newFile.getPath();
            }
            return "";
        } else {
            if (oldFile.renameTo(newFile)) {
                return newFile.getPath();
            }
            return "";
        }
    }

    public interface PathCallback {

        public void onResult(String path);
    }
}
