/*
 * A password screen whose mode comes from intent extras: "ic" for confirm, "iu" for unlock, and
 * "pw" for the expected password. The submit button and the fpass view each get a
 * PasswordClickListener, with codes 0 and 1, and those listeners work on the public fields here.
 */
package com.fennetix.androidapp.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fennetix.androidapp.R;

import app.ui.listeners.PasswordClickListener;

import base.BaseActivity;

public class PasswordActivity extends BaseActivity {
    public boolean isConfirm;
    public boolean isUnlock;
    public String password;
    public String expectedPassword;
    public Button submitButton;
    public TextView headingText;
    public TextView mainHeadText;
    public TextView errorText;
    public EditText passwordInput;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password);
        this.submitButton = (Button) findViewById(R.id.scb);
        this.headingText = (TextView) findViewById(R.id.heading);
        this.mainHeadText = (TextView) findViewById(R.id.mainhead);
        this.passwordInput = (EditText) findViewById(R.id.pwet);
        this.errorText = (TextView) findViewById(R.id.passw);
        this.isConfirm = getIntent().getBooleanExtra("ic", false);
        this.isUnlock = getIntent().getBooleanExtra("iu", false);
        // Null when the intent has no "pw" extra.
        this.expectedPassword = getIntent().getStringExtra("pw");
        // In unlock mode fpass is disabled and made INVISIBLE, which keeps its space in the
        // layout, unlike GONE.
        if (this.isUnlock) {
            findViewById(R.id.fpass).setEnabled(false);
            findViewById(R.id.fpass).setVisibility(View.INVISIBLE);
        }
        // Confirm mode only changes the three texts. Both flags may be true at once, in which case
        // both blocks run.
        if (this.isConfirm) {
            this.headingText.setText("Confirm Password");
            this.mainHeadText.setText("Please confirm your password");
            this.submitButton.setText("Set Password & Lock");
        }
        this.submitButton.setOnClickListener(new PasswordClickListener(this, 0));
        // The listener is attached even when fpass is disabled; a disabled view does not deliver
        // clicks.
        findViewById(R.id.fpass).setOnClickListener(new PasswordClickListener(this, 1));
    }
}
