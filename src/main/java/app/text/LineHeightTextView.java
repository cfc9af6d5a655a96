/*
 * A text view that, after a text appearance is applied, also applies a line height from that
 * style, but only when a boolean theme attribute (default true) allows it.
 */
package app.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.google.android.material.resources.MaterialResources;

import widget.CompatTextView;

import styles.TextAppearanceAttributes;

public final class LineHeightTextView extends CompatTextView {
    @Override
    public final void setTextAppearance(Context context, int resId) {
        super.setTextAppearance(context, resId);
        if (MaterialResources.resolveBoolean(context, 2130969680, true)) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                resId, TextAppearanceAttributes.lineHeightAttrs);
            Context viewContext = getContext();
            // Indexes 1 and 2 into TextAppearanceAttributes.lineHeightAttrs are tried in order. -1
            // marks a value as unset, so the loop stops at the first non-negative size.
            int[] lineHeightIndexes = {1, 2};
            int attrValue = -1;
            int count = 0;
            // Use the first of the two line height attributes that is set
            while (count < 2 && attrValue < 0) {
                attrValue = MaterialResources.getDimensionPixelSize(viewContext, typedArray, lineHeightIndexes[count], -1);
                count++;
            }
            // The array is recycled before setLineHeight runs, because the value has already been
            // copied into attrValue.
            typedArray.recycle();
            // If neither attribute is set, the existing line height is kept.
            if (attrValue >= 0) {
                setLineHeight(attrValue);
            }
        }
    }

    public LineHeightTextView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }
}
