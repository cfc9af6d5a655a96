package app.locale;

/** Stand-in for AndroidX ProfileInstaller's inline executor (the executor argument of writeProfile). */
public final class LocaleStore {
}
