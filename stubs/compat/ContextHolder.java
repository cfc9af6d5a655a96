package compat;

import android.content.Context;

/** Stand-in for AppCompat's AppCompatDelegateImpl: a delegate and its context. */
public class ContextHolder extends LocaleDelegate {
    public final Context context;

    public ContextHolder(Context context) {
        this.context = context;
    }
}
