/*
 * For each accessibility event, inspects the active window on the main thread. It presses Back
 * when a system Settings screen names the app while the lock pref is on. Once the user enables the
 * service, it also reopens a pending screen.
 */
package com.fennetix.androidapp.Services;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.fennetix.androidapp.R;

import java.util.concurrent.atomic.AtomicReference;

import app.callbacks.ActionTask;

/** Keeps the device lock (pref lku): while it is on, system Settings pages that name this app are left at once. */
public class MyAccessibilityService extends AccessibilityService {
    // The screen to reopen once the service is switched on.
    public static Class classToOpen;
    // The filter host last activated.
    public static final AtomicReference<String> dotValue = new AtomicReference<>("");
    public final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onServiceConnected() {
        if (classToOpen != null) {
            // NEW_TASK is required because a service has no task of its own to start an activity
            // in.
            startActivity(new Intent(this, classToOpen).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // Cleared after use, so a later reconnect does not reopen the same screen.
            classToOpen = null;
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // The window root is fetched here, at event time, and handed to the posted task.
        handler.post(new ActionTask(this, getRootInActiveWindow(), 1));
    }

    @Override
    public void onInterrupt() {
    }

    public static void handleEvent(MyAccessibilityService service, AccessibilityNodeInfo node) {
        if (node == null || !"com.android.settings".equals(String.valueOf(node.getPackageName()))) return;
        if (service.getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("lku", false)
                && !node.findAccessibilityNodeInfosByText(service.getString(R.string.app_name)).isEmpty())
            service.performGlobalAction(GLOBAL_ACTION_BACK);
    }
}
