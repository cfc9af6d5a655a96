/*
 * Moves the diagnostics scroll view to its bottom when run on the main thread.
 */
package app.ui.listeners;

import android.view.View;

import com.fennetix.androidapp.Activities.DiagnosticsActivity;

/** Posted by ActionTask kind 4 after each diagnostics line: scrolls the output to its end. */
public final class ScrollListener implements Runnable {
    public final DiagnosticsActivity activity;
    public final int mode;

    public ScrollListener(DiagnosticsActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        // FOCUS_DOWN scrolls to the bottom, so the newest line stays in view.
        activity.scrollView.fullScroll(View.FOCUS_DOWN);
    }
}
