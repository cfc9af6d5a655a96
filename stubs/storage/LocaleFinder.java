package storage;

import android.content.Context;

/** Stand-in for AppCompat's AppLocalesStorageHelper.readLocales. */
public final class LocaleFinder {
    public static String readStoredLocales(Context context) {
        // Nothing in this app stores locales through AppCompat (its record file is never written).
        return "";
    }
}
