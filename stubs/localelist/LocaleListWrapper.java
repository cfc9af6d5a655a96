package localelist;

import android.os.LocaleList;

/** Stand-in for AndroidX LocaleListPlatformWrapper. */
public final class LocaleListWrapper {
    public final LocaleList locales;

    public LocaleListWrapper(LocaleList locales) {
        this.locales = locales;
    }
}
