/*
 * Builds the settings screen: shows the installed version, binds nine buttons to
 * SettingsClickListener told apart by index, and prepares two confirmation dialogs whose choices
 * call SettingsDialogListener or close through DialogCloseListener. The listeners work through the
 * public fields: the buttons, both dialogs, the "prefs" SharedPreferences and pendingAction, which
 * onResume reloads from the stored lku flag. Back returns to StatusActivity as the root of a new
 * task.
 */
package com.fennetix.androidapp.Activities;

import app.helpers.AlertDialogHelper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennetix.androidapp.R;

import app.dialogs.AlertDialogBuilder;
import app.dialogs.PromptDialog;

import app.ui.listeners.DialogCloseListener;
import app.ui.listeners.SettingsClickListener;
import app.ui.listeners.SettingsDialogListener;

import base.BaseActivity;

import core.AppLog;

import app.util.AppUtils;

public class SettingsActivity extends BaseActivity {

    public Button primaryButton;
    public Button secondaryButton;
    public Button tertiaryButton;
    public Button quaternaryButton;
    public Button vpnToggleButton;
    public Button dohButton;
    public Button dotButton;
    public Button resetButton;
    public Button hiddenButton;
    public PromptDialog confirmDialog;
    public PromptDialog updateDialog;

    public SharedPreferences prefs;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        TextView versionLabel = findViewById(R.id.labelVersion);
        String versionName;
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logException("Settings", "Could not get version name", e);
            // A failed package lookup still leaves a readable version label instead of aborting
            // onCreate.
            versionName = "1.0";
        }
        versionLabel.append(" " + versionName);

        // Must be set here, before onResume, which reads lku and the PIN state from it.
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);

        primaryButton = findViewById(R.id.buttonPrimary);
        secondaryButton = findViewById(R.id.buttonSecondary);
        tertiaryButton = findViewById(R.id.buttonTernary);
        quaternaryButton = findViewById(R.id.buttonQuaternary);
        vpnToggleButton = findViewById(R.id.buttonVpnToggle);
        dohButton = findViewById(R.id.buttonDoH);
        dotButton = findViewById(R.id.buttonDoT);
        resetButton = findViewById(R.id.buttonReset);
        hiddenButton = findViewById(R.id.buttonHidden);

        AlertDialogHelper dialogHelper = new AlertDialogHelper(this);
        // The confirm dialog has two choices: Yes goes to SettingsDialogListener index 0, Cancel
        // only closes.
        AlertDialogBuilder confirmParams = dialogHelper.params;
        confirmParams.title = "Are you sure?";
        confirmParams.message = "Please confirm";
        confirmParams.positiveText = "Yes";
        confirmParams.positiveListener = new SettingsDialogListener(this, 0);
        confirmParams.negativeText = "Cancel";
        confirmParams.negativeListener = new DialogCloseListener(0);
        confirmDialog = dialogHelper.create();

        AlertDialogHelper updateDialogHelper = new AlertDialogHelper(this);
        // The update dialog has three choices and no message: Update (index 1) and Remove (index
        // 2) go to SettingsDialogListener, while the neutral Cancel only closes.
        AlertDialogBuilder updateParams = updateDialogHelper.params;
        updateParams.title = "Are you sure?";
        updateParams.positiveText = "Update";
        updateParams.positiveListener = new SettingsDialogListener(this, 1);
        updateParams.neutralText = "Cancel";
        updateParams.neutralListener = new DialogCloseListener(1);
        updateParams.negativeText = "Remove";
        updateParams.negativeListener = new SettingsDialogListener(this, 2);
        updateDialog = updateDialogHelper.create();

        // Indexes do not follow field order: the four numbered buttons and the VPN toggle take
        // 4–8, while DoH, DoT, reset and hidden take 0–3.
        primaryButton.setOnClickListener(new SettingsClickListener(this, 4));
        secondaryButton.setOnClickListener(new SettingsClickListener(this, 5));
        tertiaryButton.setOnClickListener(new SettingsClickListener(this, 6));
        quaternaryButton.setOnClickListener(new SettingsClickListener(this, 7));
        vpnToggleButton.setOnClickListener(new SettingsClickListener(this, 8));
        dohButton.setOnClickListener(new SettingsClickListener(this, 0));
        dotButton.setOnClickListener(new SettingsClickListener(this, 1));
        resetButton.setOnClickListener(new SettingsClickListener(this, 2));
        hiddenButton.setOnClickListener(new SettingsClickListener(this, 3));

        // These start out gone, but each already has its listener, so showing one again needs no
        // further wiring.
        secondaryButton.setVisibility(View.GONE);
        tertiaryButton.setVisibility(View.GONE);
        quaternaryButton.setVisibility(View.GONE);
        hiddenButton.setVisibility(View.GONE);
    }

    /**
     * Its initial value is overwritten on every resume before the screen takes input.
     */
    public boolean pendingAction = false;

    @Override
    public final void onResume() {
        // Reloaded from lku on every resume, so the lock still holds after leaving the screen.
        pendingAction = prefs.getBoolean("lku", false);
        // The label depends on whether AppUtils finds a PIN in prefs; re-evaluated each resume so
        // a PIN set on another screen shows on return.
        vpnToggleButton.setText(AppUtils.hasPin(prefs) ? R.string.settings_vpn_toggle_card_update : R.string.settings_vpn_toggle_card);
        super.onResume();
    }

    @Override
    public final void onBackPressed() {
        // Default back handling finishes this screen first; the new-task and clear-task flags then
        // leave StatusActivity alone in its task.
        super.onBackPressed();
        Intent activityChange = new Intent(this, StatusActivity.class);
        activityChange.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(activityChange);
    }
}
