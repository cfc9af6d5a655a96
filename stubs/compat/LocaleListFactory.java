package compat;

import android.os.LocaleList;

/** Stand-in for AppCompat's AppCompatDelegate.Api24Impl.localeListForLanguageTags. */
public final class LocaleListFactory {
    public static LocaleList forLanguageTags(String tags) {
        return LocaleList.forLanguageTags(tags);
    }
}
