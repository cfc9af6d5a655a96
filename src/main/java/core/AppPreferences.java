package core;

import android.content.Context;
import android.content.SharedPreferences;

/** The private store for the activation code ("ac") and the paid filter value ("pdv"), kept apart from "prefs". */
public final class AppPreferences {
    public static SharedPreferences get(Context context) {
        return context.getApplicationContext().getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
    }
}
