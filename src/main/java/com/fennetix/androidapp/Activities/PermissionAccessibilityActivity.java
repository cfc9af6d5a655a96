/*
 * Holds the user on a setup screen until AppUtils reports the accessibility service enabled, then
 * moves on. onCreate reads an optional target class from the "activity" extra and wires the done
 * button; onResume repeats the check on every return, launching the target (or
 * ChooseFilterActivity in a fresh task) and finishing. A failed check hands off to
 * RestrictedSettingsActivity only while redirectPending is set and the install is sideloaded.
 */
package com.fennetix.androidapp.Activities;

import android.content.Intent;
import android.os.Bundle;

import com.fennetix.androidapp.R;

import base.BaseActivity;

import core.AppLog;

import common.ActionClickListener;

import app.util.AppUtils;

public class PermissionAccessibilityActivity extends BaseActivity {
    /**
     * Only read and cleared here; while false, a failed check just leaves this screen showing.
     */
    public boolean redirectPending = false;
    // When set, the next successful check finishes without launching the target activity.
    public static boolean suppressLaunch = false;

    public Class targetActivity;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_accessibility);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Stays null when the extra is absent, which makes onResume fall back to
            // ChooseFilterActivity.
            targetActivity = (Class) extras.getSerializable("activity");
        }

        findViewById(R.id.buttonDone).setOnClickListener(new ActionClickListener(this, 6));
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (AppUtils.isAccessibilityServiceEnabled(this)) {
            AppLog.d("Permission", "Accessibility enabled, proceeding");
            Intent intent;
            if (targetActivity != null) {
                intent = new Intent(this, targetActivity);
            } else {
                intent = new Intent(this, ChooseFilterActivity.class);
                // Clearing the task makes the default destination the new root, so back does not
                // return into the permission flow.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            if (!suppressLaunch)
                startActivity(intent);
            // Reset even when nothing was launched, so one suppression covers one successful check
            // only.
            suppressLaunch = false;
            finish();
        } else if (redirectPending && AppUtils.isSideloaded(this)) {
            AppLog.e("Permission", "Accessibility not enabled — redirecting to restricted settings guide");
            redirectPending = false;
            startActivity(new Intent(this, RestrictedSettingsActivity.class));
            finish();
        }
    }
}
