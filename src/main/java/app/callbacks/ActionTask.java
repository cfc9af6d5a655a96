/*
 * Runs one deferred action, picked by the integer kind, on an owner object and a payload that are
 * cast to whatever types that case expects, so a kind paired with the wrong owner fails with
 * ClassCastException. Kinds 0 to 4 each have their own case. Every other value lands in the
 * error-toast branch, including the 5 that SwitchTask posts when an HTTP call fails.
 */
package app.callbacks;

import app.ui.listeners.ScrollListener;

import api.ApiRequest;

import core.AppLog;

import refs.ContextRef;

import support.Strings;

import android.graphics.Typeface;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Toast;

import com.fennetix.androidapp.Activities.DiagnosticsActivity;
import com.fennetix.androidapp.Services.MyAccessibilityService;
import com.fennetix.androidapp.vpn.CaptivePortalProbe;
import com.fennetix.androidapp.vpn.MainVpnService;

import base.TaskQueue;

import java.io.IOException;

/** Runnable that performs one of several actions on its owner and payload, chosen by kind. */
public final class ActionTask implements Runnable {
    /**
     * Picks the case in run(); any value outside 0 to 4 reaches the default branch.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    public ActionTask(Object owner, Object payload, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ((TypefaceCallback) owner).onTypefaceLoaded((Typeface) payload);
                return;
            }
            case 1: {
                MyAccessibilityService.handleEvent((MyAccessibilityService) owner, (AccessibilityNodeInfo) payload);
                return;
            }
            case 2: {
                final CaptivePortalProbe probe = (CaptivePortalProbe) owner;
                String reason = (String) payload;
                // The flag is reset before the DNS rebuild, and the broadcast that follows reports
                // whatever transport the service last recorded.
                MainVpnService.networkChangeScheduled = false;
                AppLog.debug("Network", "Recreating DNS after network change — reason: " + reason);
                probe.service.recreateDns();
                probe.service.broadcastStatus("active", probe.service.lastTransport);
                return;
            }
            case 3: {
                final Runnable wrappedRunnable = (Runnable) payload;
                TaskQueue queue = (TaskQueue) this.owner;
                // The finally block advances the queue even when the wrapped runnable throws, so
                // one failing task does not stall the ones behind it; the exception still
                // propagates afterwards.
                try {
                    wrappedRunnable.run();
                } finally {
                    queue.scheduleNext();
                }
                return;
            }
            case 4: {
                final DiagnosticsActivity activity = (DiagnosticsActivity) owner;
                activity.outputText.append((String) payload + "\n");
                // Scrolling is posted to the view's queue instead of done inline, so it runs after
                // this call returns, once the appended line is in the text.
                activity.scrollView.post(new ScrollListener(activity, 2));
                return;
            }
            default: {
                final ApiRequest request = (ApiRequest) owner;
                // Show the error as a toast
                final ContextRef contextRef = request.contextRef;
                // With no context reference the error is dropped without a toast; the payload must
                // be an IOException or the cast throws.
                if (contextRef != null)
                    Toast.makeText(contextRef.context, Strings.concat("Error: ", ((IOException) payload).getMessage()), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
