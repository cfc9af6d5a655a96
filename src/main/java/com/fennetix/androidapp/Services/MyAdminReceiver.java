/*
 * Device admin receiver with no overridden callbacks. getComponentName builds the component name
 * that DevicePolicyManager calls take for this admin.
 */
package com.fennetix.androidapp.Services;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;

/** The app's device admin (policies in res/xml/device_admin.xml). */
public class MyAdminReceiver extends DeviceAdminReceiver {
    public static ComponentName getComponentName(Context context) {
        return new ComponentName(context.getApplicationContext(), MyAdminReceiver.class);
    }
}
