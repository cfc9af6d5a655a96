/*
 * Asks the user to activate device admin and, once AppUtils reports it active, forwards to
 * PasswordActivity and finishes. The check runs on every resume, so returning from the system
 * admin screen advances without a tap. Both buttons share one listener class, told apart by index
 * 0 or 1.
 */
package com.fennetix.androidapp.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.fennetix.androidapp.R;

import base.BaseActivity;

import app.ui.listeners.PermissionAdminClickListener;

import app.util.AppUtils;

public class PermissionAdminActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_admin);

        findViewById(R.id.buttonEnableAdmin).setOnClickListener(new PermissionAdminClickListener(this, 0));
        findViewById(R.id.buttonBack).setOnClickListener(new PermissionAdminClickListener(this, 1));
    }

    @Override
    public final void onResume() {
        if (AppUtils.isAdminActive(this)) {
            Intent AccessibilityPermissionActivity = new Intent(this, PasswordActivity.class);
            startActivity(AccessibilityPermissionActivity);
            finish();
        }
        super.onResume();
    }
}
