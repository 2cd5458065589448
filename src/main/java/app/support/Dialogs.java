/*
 * Shows a two-button confirmation dialog. Only the positive button calls back into the caller,
 * through ConfirmCallback. The negative button has no listener, so it just dismisses the dialog.
 */
package app.support;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Dialogs {

    public static void showConfirmDialog(
        Context context, String title, String message, String positiveText,
        String negativeText, final ConfirmCallback callback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The callback is used only when the positive button is tapped, so a null callback
                // fails only at that moment.
                callback.onClick();
            }
        });
        builder.setNegativeButton(negativeText, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public interface ConfirmCallback {

        void onClick();
    }
}
