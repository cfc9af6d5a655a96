package compat;

import android.app.LocaleManager;
import android.os.LocaleList;

/** Stand-in for AppCompat's AppCompatDelegate.Api33Impl: the application locales of a LocaleManager. */
public final class LocaleHelper {
    public static LocaleList getLocales(Object localeManager) {
        return ((LocaleManager) localeManager).getApplicationLocales();
    }

    public static void setLocales(Object localeManager, LocaleList locales) {
        ((LocaleManager) localeManager).setApplicationLocales(locales);
    }
}
