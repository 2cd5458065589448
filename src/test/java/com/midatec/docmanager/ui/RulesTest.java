/*
 * Checks helper rules outside the screens, using AppTest's roots: formatSize's units and rounding,
 * the dropping of storage roots that hold nothing, recursive folder deletion, and how
 * UriUtils.getPath maps tree ids.
 */
package com.midatec.docmanager.ui;

import android.provider.DocumentsContract;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

import app.files.FileScanner;
import app.support.FileUtils;
import app.support.StorageUtils;
import app.support.UriUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The rules under the jobs: sizes, storage roots, folder deletion and tree paths. */
public class RulesTest extends AppTest {

    @Test
    public void formatsSizesInBinaryUnits() {
        assertEquals("0B", StorageUtils.formatSize(0, true));
        // Below 1024 the value stays in bytes with a grouping comma. 1536 / 1024 gives 1.5KB, and
        // false gives lower-case units with no fraction for an exact 1 MiB.
        assertEquals("1,023B", StorageUtils.formatSize(1023, true));
        assertEquals("1.5KB", StorageUtils.formatSize(1536, true));
        assertEquals("1mb", StorageUtils.formatSize(1048576, false));
    }

    @Test
    public void dropsEmptyStorageRoots() {
        // Emptying SD0 after setup leaves only card.doc in SD1, so SD1 is the only root.
        clear(SD0);
        assertEquals(Arrays.asList(SD1.getPath()), Arrays.asList(FileScanner.findStorageRoots()));
    }

    @Test
    public void deletesAFolderWithItsContents() throws Exception {
        file(SD0, "dir/sub/a.pdf");
        File dir = new File(SD0, "dir");
        assertEquals(dir.getPath(), FileUtils.deleteRecursively(dir.getPath()));
        assertFalse(dir.exists());
        // A second call on the deleted folder returns an empty string.
        assertEquals("", FileUtils.deleteRecursively(dir.getPath()));
    }

    @Test
    public void resolvesTreesToStoragePaths() {
        String authority = "com.android.externalstorage.documents";
        assertEquals(SD1.getPath(), UriUtils.getPath(DocumentsContract.buildTreeDocumentUri(authority, "sdcard1:")));
        assertEquals(SD1.getPath() + "/sub", UriUtils.getPath(DocumentsContract.buildTreeDocumentUri(authority, "sdcard1:sub")));
        // A volume name that matches no card path resolves to null.
        assertNull(UriUtils.getPath(DocumentsContract.buildTreeDocumentUri(authority, "0000-0000:")));
    }
}
