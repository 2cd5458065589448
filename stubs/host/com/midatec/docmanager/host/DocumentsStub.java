// Stand-in for the device's external-storage documents provider: renames and deletes the files
// behind documents "VOLUME:relative/path" of a granted tree, as DocumentsContract asks it to.
package com.midatec.docmanager.host;

import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import java.io.File;

public class DocumentsStub extends HostProvider {

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // No grant on the tree is checked here, unlike the platform's documents provider, which
        // enforces the caller's tree permission.
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
        File file = new File(Host.volume(id[0]), id[1]);
        if (DocumentsContract.METHOD_DELETE_DOCUMENT.equals(method) && file.delete()) {
            return null;
        }
        if (DocumentsContract.METHOD_RENAME_DOCUMENT.equals(method)) {
            String name = extras.getString(DocumentsContract.Document.COLUMN_DISPLAY_NAME);
            File renamed = new File(file.getParentFile(), name);
            if (file.exists() && !renamed.exists() && file.renameTo(renamed)) {
                String parent = id[1].contains("/") ? id[1].substring(0, id[1].lastIndexOf('/') + 1) : "";
                Bundle out = new Bundle();
                out.putParcelable(DocumentsContract.EXTRA_URI,
                        DocumentsContract.buildDocumentUriUsingTree(uri, id[0] + ":" + parent + name));
                return out;
            }
        }
        throw new IllegalStateException("Failed " + method + " on " + file);
    }
}
