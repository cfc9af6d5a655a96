package app.locale;

import android.content.Context;

import settings.LocaleSetting;

/** Stand-in for AndroidX ProfileInstaller: writeProfile (write) and its empty diagnostics (defaultSetting). */
public final class LocaleStorage {
    public static final LocaleSetting defaultSetting = new LocaleSetting();

    /**
     * Unlike ProfileInstaller, this never reports a result to the diagnostics callback.
     */
    public static void write(Context context, LocaleStore executor, LocaleSetting diagnostics, boolean force) {
        // The app ships no baseline profile (assets/dexopt/baseline.prof), so there is nothing to install.
    }
}
