package settings;

/** Stand-in for AndroidX ProfileInstaller's DiagnosticsCallback. */
public class LocaleSetting {
}
