// Stand-in for the Google Mobile Ads SDK, which is not served here: only the members that the app
// calls. A request loads no ad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
