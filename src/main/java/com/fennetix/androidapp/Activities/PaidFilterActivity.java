/*
 * A screen for entering an activation code; its nbgb button gets an ActionClickListener with code
 * 5. Once VPN permission request 101 is granted, startVpnService starts MainVpnService in the
 * foreground and replaces the task with StatusActivity.
 */
package com.fennetix.androidapp.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetix.androidapp.R;
import com.fennetix.androidapp.vpn.MainVpnService;

import common.ActionClickListener;

import base.BaseActivity;

import core.AppLog;

public class PaidFilterActivity extends BaseActivity {
    public EditText filterInput;
    public TextView passwView;
    public String dnsValue;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                startVpnService();
            } else {
                // If permission is refused, the user stays on this screen with a message and
                // nothing is started.
                Toast.makeText(this, "VPN permission required for DNS filtering on Chromebook", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paid_filter);
        this.filterInput = (EditText) findViewById(R.id.activationCodeInput);
        this.passwView = (TextView) findViewById(R.id.passw);
        findViewById(R.id.nbgb).setOnClickListener(new ActionClickListener(this, 5));
    }

    /**
     * Follows the same steps as FreeFiltersActivity.startVpnService, with a different log tag; the
     * flags clear this screen from the back stack.
     */
    public final void startVpnService() {
        Intent svc = new Intent(this, MainVpnService.class);
        startForegroundService(svc);
        AppLog.d("PaidFilter", "Chromebook: VPN service started");
        Intent i = new Intent(this, StatusActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
