package app.callbacks;

import android.graphics.Typeface;

/** Stand-in for AndroidX ResourcesCompat.FontCallback; ActionTask kind 0 delivers the loaded font. */
public abstract class TypefaceCallback {
    /**
     * No failure method, unlike FontCallback's onFontRetrievalFailed.
     */
    public abstract void onTypefaceLoaded(Typeface typeface);
}
