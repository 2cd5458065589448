// Stand-in for the parts of the Android device that Robolectric does not bring: hands the media
// store and the external-storage documents provider of this folder to Robolectric, and tells the
// storage roots that the setting (EXTERNAL_STORAGE, SECONDARY_STORAGE, EMULATED_STORAGE_TARGET)
// points at. The media scanner stand-in is named in robolectric.properties.
package com.midatec.docmanager.host;

import android.os.Environment;
import android.text.TextUtils;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Host {

    public static void install() {
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        Robolectric.setupContentProvider(DocumentsStub.class, "com.android.externalstorage.documents");
    }

    /** Runs the main looper, as the device does, until the app's background work has made it true. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("Timed out waiting for " + what);
    }

    static List<File> roots() {
        List<File> roots = new ArrayList<>();
        for (String name : new String[]{"EXTERNAL_STORAGE", "SECONDARY_STORAGE", "EMULATED_STORAGE_TARGET"}) {
            String value = System.getenv(name);
            if (!TextUtils.isEmpty(value)) {
                for (String path : value.split(File.pathSeparator)) {
                    roots.add(new File(path));
                }
            }
        }
        return roots;
    }

    /** The root of a storage volume: "primary", or the root folder of that name. */
    static File volume(String id) {
        if ("primary".equals(id)) {
            return Environment.getExternalStorageDirectory();
        }
        for (File root : roots()) {
            if (root.getName().equals(id)) {
                return root;
            }
        }
        throw new IllegalArgumentException("No volume " + id);
    }
}
