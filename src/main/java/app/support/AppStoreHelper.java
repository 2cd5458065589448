package app.support;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class AppStoreHelper {

    private static int storeType = 0;

    public static void setStoreType(int type) {
        storeType = type;
    }

    public static void openOwnAppPage(Activity activity) {
        try {
            Intent i = null;
            if (storeType == 0) {
                i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=pub:Example Apps"));
            } else {
                i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("amzn://apps/android?p=" + activity.getApplicationContext()
                        .getPackageName() + "&showAll=1"));
            }
            // NO_HISTORY keeps the store activity out of the back stack, and NEW_DOCUMENT opens it
            // as its own document task.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(i);
        } catch (Exception ex) {
        }
    }

    public static void openAppPage(Activity activity, String pkg) {
        try {
            Intent i = null;
            if (storeType == 0) {
                i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkg));
            } else {
                i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("amzn://apps/android?p=" + pkg));
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(i);
        } catch (Exception ex) {
        }
    }

    public static void rateApp(Activity activity) {
        try {
            Intent i = null;
            // Same links as openAppPage, but built from this app's own package name.
            String pkg = activity.getApplicationContext().getPackageName();
            if (storeType == 0) {
                i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + pkg));
            } else {
                i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("amzn://apps/android?p=" + pkg));
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            activity.startActivity(i);
        } catch (Exception e) {
        }
    }

    public static void shareApp(Activity activity, String msg) {
        try {
            // TextUtils.isEmpty is true for both null and "", so either case gets the default
            // text.
            if (TextUtils.isEmpty(msg)) {
                msg = "Look at this awesome app\n";
            }
            String pkg = activity.getApplicationContext().getPackageName();
            String storeUrl = (storeType == 0) ? "https://play.google.com/store/apps/details?id="
                + pkg : "amzn://apps/android?p=" + pkg;
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT, msg + "\n" + storeUrl);
            sharingIntent.setType("text/plain");
            // Starts ACTION_SEND directly, with no chooser and no extra flags.
            activity.startActivity(sharingIntent);
        } catch (Exception e) {
        }
    }
}
