/*
 * A screen offering two choices, free filters and a paid filter, each handled by a
 * ChoiceClickListener and told apart by the codes 0 and 1.
 */
package com.fennetix.androidapp.Activities;

import android.os.Bundle;

import com.fennetix.androidapp.R;

import app.ui.listeners.ChoiceClickListener;

import base.BaseActivity;

public class ChooseFilterActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_choose_filter);
        findViewById(R.id.choiceFreeFilters).setOnClickListener(new ChoiceClickListener(this, 0));
        findViewById(R.id.choicePaidFilter).setOnClickListener(new ChoiceClickListener(this, 1));
    }
}
