package compat;

import android.content.Context;

/** Stand-in for AndroidX ContextCompat.getColor. */
public final class ColorResolver {
    /**
     * Always calls Context.getColor, with no pre-API-23 fallback, unlike ContextCompat.
     */
    public static int getColor(Context context, int colorRes) {
        return context.getColor(colorRes);
    }
}
