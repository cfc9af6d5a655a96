/*
 * Opens the private "secure_prefs" file through the application context, so callers get the same
 * store whatever context they pass.
 */
package core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the encrypted store that the code names (getEncryptedPrefs; AndroidX security is not served): a plain
 * private preferences file. It keeps the activation code ("ac") and the paid filter value ("pdv"), apart from "prefs".
 */
public final class AppPreferences {
    public static SharedPreferences get(Context context) {
        return context.getApplicationContext().getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
    }
}
