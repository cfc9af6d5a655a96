package com.google.android.material.progressindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Stand-in for Material Components' LinearProgressIndicator: a horizontal ProgressBar. */
public class LinearProgressIndicator extends ProgressBar {
    /**
     * Framework horizontal bar style here, not Material's own drawables.
     */
    public LinearProgressIndicator(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
    }

    public LinearProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }
}
