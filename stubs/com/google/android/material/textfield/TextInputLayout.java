package com.google.android.material.textfield;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

/** Stand-in for Material's TextInputLayout: d = its edit text. */
public class TextInputLayout extends LinearLayout {
    public EditText d;

    public TextInputLayout(Context context) {
        super(context);
    }
}
