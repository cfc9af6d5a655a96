package com.fennetix.androidapp.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.fennetix.androidapp.R;

import app.ui.listeners.RestrictedSettingsClickListener;

import base.BaseActivity;

import core.AppLog;

import app.util.AppUtils;

/**
 * Shows a guide for enabling restricted settings.
 * Shown when Accessibility is not enabled and restricted settings block it.
 * Auto-advances to PermissionAccessibilityActivity once restricted settings are granted.
 */
public class RestrictedSettingsActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restricted_settings);

        AppLog.d("RestrictedSettings", "Showing restricted settings guide");
        findViewById(R.id.buttonAppInfo).setOnClickListener(new RestrictedSettingsClickListener(this, 0));
        findViewById(R.id.buttonAccessibility).setOnClickListener(new RestrictedSettingsClickListener(this, 1));
        // The indexes 0 to 2 follow the button order: app info, accessibility, back.
        findViewById(R.id.buttonBack).setOnClickListener(new RestrictedSettingsClickListener(this, 2));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Auto-advance once restricted settings are granted
        if (!AppUtils.isSideloaded(this)) {
            AppLog.d("RestrictedSettings", "Restricted settings already granted on resume");
            startActivity(new Intent(this, PermissionAccessibilityActivity.class));
            finish();
        }
    }
}
