/*
 * A welcome screen that hides the vsv view, makes links in the dlink text respond to taps, and
 * gives the egb button an ActionClickListener with code 4.
 */
package com.fennetix.androidapp.Activities;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.fennetix.androidapp.R;

import common.ActionClickListener;

import base.BaseActivity;

public class GetStartedActivity extends BaseActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        findViewById(R.id.vsv).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.dlink)).setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.egb).setOnClickListener(new ActionClickListener(this, 4));
    }
}
