/*
 * Moves the app on from the splash activity when run, with the mode passed in choosing which
 * screen comes next. Both targets start as a new, cleared task, so neither the splash nor anything
 * under it stays in the back stack.
 */
package app.ui.listeners;

import android.content.Intent;

import com.fennetix.androidapp.Activities.GetStartedActivity;
import com.fennetix.androidapp.Activities.SplashActivity;
import com.fennetix.androidapp.Activities.StatusActivity;

// Mode 0 opens the status screen, any other mode opens the get-started screen.
public final class SplashRouteRunnable implements Runnable {
    public final SplashActivity activity;
    public final int mode;

    public SplashRouteRunnable(SplashActivity splashActivity, int mode) {
        this.mode = mode;
        this.activity = splashActivity;
    }

    @Override
    public final void run() {
        SplashActivity splashActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Calling getClass() fails with NullPointerException if the activity is null,
                // before any intent is built.
                splashActivity.getClass();
                Intent intent = new Intent(splashActivity.getApplicationContext(), StatusActivity.class);
                // NEW_TASK together with CLEAR_TASK drops every activity already in the task, so
                // Back from the status screen cannot return to the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                splashActivity.startActivity(intent);
                return;
            default:
                splashActivity.getClass();
                Intent intent2 = new Intent(splashActivity.getApplicationContext(), GetStartedActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                splashActivity.startActivity(intent2);
                return;
        }
    }
}
