package styles;

import com.fennetix.androidapp.R;

/** Stand-in for Material's R.styleable.MaterialTextAppearance: letterSpacing, android:lineHeight, lineHeight. */
public final class TextAppearanceAttributes {
    public static final int[] lineHeightAttrs = {android.R.attr.letterSpacing, android.R.attr.lineHeight, R.attr.lineHeight};
}
