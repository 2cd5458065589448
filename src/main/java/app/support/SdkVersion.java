package app.support;

import android.os.Build;

public final class SdkVersion {

    /**
     * To check if the current platform version is KitKat.
     */
    public static boolean isKitKat() {
        // Only API 19 exactly; later versions return false.
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    /**
     * Check if the current platform version is a given/supported version.
     */
    public static boolean isApiAtLeast(int version) {
        // Inclusive: true when the running API equals the given version.
        return Build.VERSION.SDK_INT >= version;
    }

    /**
     * Check if the current platform version is at least Lollipop.
     */
    public static boolean isAtLeastLollipop() {
        return isApiAtLeast(Build.VERSION_CODES.LOLLIPOP);
    }
}
