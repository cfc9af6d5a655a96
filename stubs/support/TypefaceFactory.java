package support;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.FontsContract;

import fonts.FontResult;

/** Stand-in for AndroidX TypefaceCompat's impl, on the framework's FontsContract.buildTypeface. */
public final class TypefaceFactory {
    public static final TypefaceFactory impl = new TypefaceFactory();

    public Typeface createFromFontInfo(Context context, FontResult[] fonts, int style) {
        FontsContract.FontInfo[] infos = new FontsContract.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) infos[i] = fonts[i].info;
        // No CancellationSignal is passed, unlike TypefaceCompat, which takes one.
        Typeface typeface = FontsContract.buildTypeface(context, null, infos);
        return typeface == null ? null : Typeface.create(typeface, style);
    }
}
