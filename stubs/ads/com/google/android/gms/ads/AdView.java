// Stand-in for the Google Mobile Ads SDK, which is not served here: only the members that the app
// calls. A request loads no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The listener is dropped and never called.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }
}
