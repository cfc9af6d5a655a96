/*
 * A screen with two filter cards whose listeners use the codes 0 and 1. selectFilter stores the
 * chosen domain in MyAccessibilityService.dotValue, saves primary and secondary server paths built
 * from it under "prefs", and then asks for VPN permission if it is needed. startVpnService runs
 * once permission is in place, either right away or from onActivityResult with request code 100,
 * and opens StatusActivity as a new task.
 */
package com.fennetix.androidapp.Activities;

import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.widget.Toast;

import com.fennetix.androidapp.R;
import com.fennetix.androidapp.Services.MyAccessibilityService;
import com.fennetix.androidapp.vpn.MainVpnService;

import app.ui.listeners.FreeFiltersClickListener;

import base.BaseActivity;

import core.AppLog;

public class FreeFiltersActivity extends BaseActivity {
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                startVpnService();
            } else {
                Toast.makeText(this, "VPN permission required for DNS filtering on Chromebook", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_filters);
        findViewById(R.id.cardFamilyFilter).setOnClickListener(new FreeFiltersClickListener(this, 0));
        findViewById(R.id.cardAdultFilter).setOnClickListener(new FreeFiltersClickListener(this, 1));
    }

    public final void selectFilter(String domain) {
        MyAccessibilityService.dotValue.set(domain);
        // The filter name is the text before the first "-dns"; for example, "abc-dns.x" gives
        // "abc". A domain without "-dns" makes indexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        String filter = domain.substring(0, domain.indexOf("-dns"));
        getSharedPreferences("prefs", MODE_PRIVATE).edit().putString("primary_server", "doh.dnsfilter.example/doh/" + filter + "/")
                .putString("secondary_server", "doh.safefilter.example/doh/" + filter + "/").apply();
        AppLog.d("FreeFilters", "Chromebook: activating VPN filter — ".concat(domain));
        // VpnService.prepare returns null when permission is already granted, so the service
        // starts at once; otherwise the system dialog opens and its result arrives in
        // onActivityResult.
        Intent vpnIntent = VpnService.prepare(this);
        if (vpnIntent != null) {
            startActivityForResult(vpnIntent, 100);
        } else {
            startVpnService();
        }
    }

    public final void startVpnService() {
        Intent svc = new Intent(this, MainVpnService.class);
        startForegroundService(svc);
        AppLog.d("FreeFilters", "Chromebook: VPN service started");
        Intent i = new Intent(this, StatusActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this screen and the rest of the back stack, so
        // Back from the status screen does not return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
