/*
 * Loads and shows ads through the mobile ads library. It keeps one shared interstitial that
 * reloads after each close, inflates native ads into a given container, and shows banners once
 * they load. showInterstitial keeps a counter in shared preferences, so ordinary calls show the
 * interstitial only every fifth time, while folder calls show it whenever it is ready.
 * loadInterstitial must run first.
 */
package app.support;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.orhanobut.logger.Logger;
import com.midatec.docmanager.R;

public class AdManager {
    /**
     * Shared by every caller; each loadInterstitial call replaces it with a new instance.
     */
    public static InterstitialAd interstitialAd;

    public static void loadInterstitial(Activity activity) {
        interstitialAd = new InterstitialAd(activity.getApplicationContext());
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // When the ad closes, a new ad is requested for the next display.
                prepareInterstitial();
            }
        });

        prepareInterstitial();
    }

    /**
     * Requires interstitialAd to be set; it runs after creation and again from onAdClosed, so a
     * fresh ad is loading for the next show.
     */
    private static void prepareInterstitial() {
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        interstitialAd.loadAd(builder.build());
    }


    /**
     * Returns true only when the ad was shown. Non-folder calls read fullad_count (default 1) and
     * raise it while it is below 5. At 5 or more, a loaded ad is shown and the count resets to 1;
     * an unloaded ad leaves the count unchanged, so the next call tries again. Folder calls never
     * touch the count. Starting from 1, the fourth ordinary call raises it to 5 and the fifth
     * shows the ad.
     */
    public static boolean showInterstitial(SharedPreferences shared, boolean isFolder) {
        boolean isShowed = false;

        if (interstitialAd != null) {
            int count = shared.getInt("fullad_count", 1);
            Logger.i("@@@@@@@@@@ count :: " + count);

            if (isFolder || count >= 5) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    isShowed = true;
                    if (!isFolder)
                        shared.edit().putInt("fullad_count", 1).commit();
                }
            } else {
                if (!isFolder)
                    shared.edit().putInt("fullad_count", ++count).commit();
            }
        }
        return isShowed;
    }

    /**
     * The native ad is inflated from the large layout and added to the container only when it
     * arrives; a failed load only logs the error code and leaves the container unchanged.
     */
    public static void loadNativeAd(final Activity activity, final RelativeLayout container, final int width) {
        AdLoader.Builder builder = new AdLoader.Builder(activity, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                        .inflate(R.layout.unified_ad_large, null);
                adView.setMediaView(adView.findViewById(R.id.ad_media));
                adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                adView.setBodyView(adView.findViewById(R.id.ad_body));
                adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                adView.setIconView(adView.findViewById(R.id.ad_app_icon));

                ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());

                // Missing optional parts are hidden: body and call-to-action become INVISIBLE and
                // keep their space, while a missing icon becomes GONE.
                if (ad.getBody() == null) {
                    adView.getBodyView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getBodyView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getBodyView()).setText(ad.getBody());
                }

                if (ad.getCallToAction() == null) {
                    adView.getCallToActionView().setVisibility(View.INVISIBLE);
                } else {
                    adView.getCallToActionView().setVisibility(View.VISIBLE);
                    ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
                }

                if (ad.getIcon() == null) {
                    adView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) adView.getIconView()).setImageDrawable(
                            ad.getIcon().getDrawable());
                    adView.getIconView().setVisibility(View.VISIBLE);
                }

                adView.setNativeAd(ad);
                container.addView(adView);
                // The width is set after addView, when the container has given the view layout
                // params; MATCH_PARENT makes it span the container.
                adView.getLayoutParams().width = width;
            }
        });


        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Logger.i("Error : " + errorCode);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.addTestDevice("YOUR_TEST_DEVICE_ID");

        adLoader.loadAd(requestBuilder.build());
    }

    /**
     * Makes the banner visible when an ad loads; if loading fails, its visibility is left
     * unchanged.
     */
    public static void loadBannerAd(final AdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("YOUR_TEST_DEVICE_ID");
        adView.loadAd(builder.build());
    }


}
