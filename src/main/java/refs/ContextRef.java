/*
 * Holds one Context, fixed at construction, for code that needs it.
 */
package refs;

import android.content.Context;

/** The context a request reports its errors to. */
public final class ContextRef {
    public final Context context;

    public ContextRef(Context context) {
        this.context = context;
    }
}
