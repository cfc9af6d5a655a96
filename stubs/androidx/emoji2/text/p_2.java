package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.FontsContract;
import android.provider.FontRequest;

import fonts.FontResult;

import widgets.ReflectionUtil;

/**
 * Stand-in for AndroidX EmojiCompat's FontRequestMetadataLoader: a = context, d = lock,
 * h = callback, b() = retrieveFontInfo, a() = cleanUp. SwitchTask kind 9 runs the load.
 */
public class p_2 {
    public final Context a;
    public final FontRequest request;
    public final Object d = new Object();
    public ReflectionUtil h;

    public p_2(Context context, FontRequest request, ReflectionUtil callback) {
        this.a = context;
        this.request = request;
        this.h = callback;
    }

    public FontResult b() throws PackageManager.NameNotFoundException {
        FontsContract.FontFamilyResult result = FontsContract.fetchFonts(a, null, request);
        if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return new FontResult(fonts[0]);
    }

    public void a() {
        synchronized (d) {
            h = null;
        }
    }
}
