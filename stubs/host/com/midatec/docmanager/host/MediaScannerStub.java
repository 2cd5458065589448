// Stand-in for the device's media scanner: the media store stand-in reads the files themselves, so
// scanning a path only reports it done to the callback, as the device does once it is indexed.
package com.midatec.docmanager.host;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(MediaScannerConnection.class)
public class MediaScannerStub {

    /**
     * Calls back at once, with a file Uri; the device calls later with a content Uri.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            if (callback != null) {
                File file = new File(path);
                callback.onScanCompleted(path, file.exists() ? Uri.fromFile(file) : null);
            }
        }
    }
}
