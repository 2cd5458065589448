/*
 * Shows a title-less confirmation dialog whose cancel button only dismisses it and whose exit
 * button dismisses it and then finishes the host activity. A native ad is loaded into the dialog's
 * ad container while the dialog is built.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midatec.docmanager.R;
import com.midatec.docmanager.ui.HostActivity;

import app.support.AdManager;

public class CloseDialog extends Dialog {
    private RelativeLayout adContainer;
    private TextView exitButton;
    private HostActivity host;
    private TextView cancelButton;

    public CloseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_close);

        cancelButton = findViewById(R.id.cancel_button);
        exitButton = findViewById(R.id.exit_button);
        adContainer = findViewById(R.id.adContainer);

        // The context must be a HostActivity, or this cast throws ClassCastException; the exit
        // button and the ad loader both use this reference.
        host = (HostActivity) context;

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloseDialog.this.dismiss();
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so it is closed before its host activity
                // finishes.
                CloseDialog.this.dismiss();
                host.finish();
            }
        });

        // The ad fills the container's width.
        AdManager.loadNativeAd(host, adContainer, RelativeLayout.LayoutParams.MATCH_PARENT);
    }


}
