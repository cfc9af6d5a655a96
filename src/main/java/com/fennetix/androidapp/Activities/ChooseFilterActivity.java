package com.fennetix.androidapp.Activities;

import android.os.Bundle;

import app.ui.listeners.ChoiceClickListener;

import base.BaseActivity;

public class ChooseFilterActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(2131492892);
        // Both choices share one listener class. The int, 0 or 1, selects which choice it handles.
        findViewById(2131296374).setOnClickListener(new ChoiceClickListener(this, 0));
        findViewById(2131296369).setOnClickListener(new ChoiceClickListener(this, 1));
    }
}
