package content;

import android.content.Context;

/** Stand-in for AndroidX ContextCompat.getSystemService. */
public final class ServiceLocator {
    /**
     * Always uses the Class lookup of API 23+, without ContextCompat's older fallback.
     */
    public static <T> T get(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}
