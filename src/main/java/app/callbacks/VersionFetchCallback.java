/*
 * Reacts to the three outcomes of a version check started from the status screen. Every outcome
 * re-enables the version button. The up-to-date and failed outcomes also show a short toast.
 */
package app.callbacks;

import android.view.View;
import android.widget.Toast;

import com.fennetix.androidapp.Activities.StatusActivity;

import common.UpdateDialogHolder;

/** Outcome of the status screen's version check: the version button is enabled again. */
public final class VersionFetchCallback implements UpdateDialogHolder {
    public final StatusActivity activity;
    public final View button;
    public final int mode;
    public final boolean flag;

    public VersionFetchCallback(StatusActivity activity, View button, int mode, boolean flag) {
        this.activity = activity;
        this.button = button;
        this.mode = mode;
        this.flag = flag;
    }

    @Override
    public final void onUpToDate() {
        button.setEnabled(true);
        Toast.makeText(activity, "You are using the latest version", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onUpdateFound() {
        // A found update only restores the button; nothing is shown from here.
        button.setEnabled(true);
    }

    @Override
    public final void onUpdateCheckFailed() {
        button.setEnabled(true);
        Toast.makeText(activity, "Update check failed", Toast.LENGTH_SHORT).show();
    }
}
