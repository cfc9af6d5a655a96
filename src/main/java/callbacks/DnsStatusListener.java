/*
 * Turns a monitor notification into a status refresh on the main thread by reposting itself
 * through runOnUiThread.
 */
package callbacks;

import com.fennetix.androidapp.Activities.StatusActivity;

import app.core.DismissCallback;

import dns.DnsFallbackManager;

/** Told by the Private DNS monitor (any thread); refreshes the status screen that owns the manager. */
public final class DnsStatusListener implements DismissCallback, Runnable {
    /**
     * The manager's context must be a StatusActivity, or both casts fail.
     */
    public final DnsFallbackManager manager;

    public DnsStatusListener(DnsFallbackManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDismiss() {
        ((StatusActivity) manager.context).runOnUiThread(this);
    }

    @Override
    public void run() {
        ((StatusActivity) manager.context).updateStatus();
    }
}
