/*
 * Logs the status and transport extras of each broadcast it receives, then has the held
 * StatusActivity refresh itself. The extras are only logged and are never passed on.
 */
package ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fennetix.androidapp.Activities.StatusActivity;

import core.AppLog;

/**
 * Receives com.fennetix.VPN_STATUS (extras status and transport) while the status screen is in
 * front and shows the state again.
 */
public final class StatusReceiver extends BroadcastReceiver {
    public final StatusActivity activity;
    public final int mode;

    public StatusReceiver(StatusActivity statusActivity, int mode) {
        this.mode = mode;
        this.activity = statusActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        AppLog.d("Status", "VPN status: " + intent.getStringExtra("status") + " " + intent.getStringExtra("transport"));
        // updateStatus takes no arguments, so the refresh does not depend on the extras in the
        // intent.
        this.activity.updateStatus();
    }
}
