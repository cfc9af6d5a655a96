package androidx.emoji2.text;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.FontsContract;
import android.provider.FontRequest;

import fonts.FontResult;

import widgets.ReflectionUtil;

/** Stand-in for AndroidX EmojiCompat's FontRequestMetadataLoader. SwitchTask kind 9 runs the load. */
public class FontRequestMetadataLoader {
    public final Context context;
    public final FontRequest request;
    public final Object lock = new Object();
    public ReflectionUtil callback;

    public FontRequestMetadataLoader(Context context, FontRequest request, ReflectionUtil callback) {
        this.context = context;
        this.request = request;
        this.callback = callback;
    }

    public FontResult retrieveFontInfo() throws PackageManager.NameNotFoundException {
        // Calls the framework FontsContract, where AndroidX calls FontsContractCompat.
        FontsContract.FontFamilyResult result = FontsContract.fetchFonts(context, null, request);
        if (result.getStatusCode() != FontsContract.FontFamilyResult.STATUS_OK) {
            throw new RuntimeException("fetchFonts failed (" + result.getStatusCode() + ")");
        }
        FontsContract.FontInfo[] fonts = result.getFonts();
        if (fonts == null || fonts.length == 0) {
            throw new RuntimeException("fetchFonts failed (empty result)");
        }
        return new FontResult(fonts[0]);
    }

    public void cleanUp() {
        synchronized (lock) {
            // Only drops the callback; AndroidX also unregisters its content observer and shuts
            // down its executor.
            callback = null;
        }
    }
}
