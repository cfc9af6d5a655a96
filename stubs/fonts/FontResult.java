package fonts;

import android.net.Uri;
import android.provider.FontsContract;

/** Stand-in for AndroidX FontsContractCompat.FontInfo, on the framework's FontInfo. */
public final class FontResult {
    public final FontsContract.FontInfo info;
    public final int statusCode;
    public final Uri filePath;

    public FontResult(FontsContract.FontInfo info) {
        this.info = info;
        this.statusCode = info.getResultCode();
        this.filePath = info.getUri();
    }
}
