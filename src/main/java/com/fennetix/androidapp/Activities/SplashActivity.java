/*
 * Runs startup before routing on. It sets up AppLog once per process (level from prefs, a log file
 * with single-generation rotation), moves two keys from the plain "prefs" file into AppPreferences
 * storage, re-registers the network callback held statically in AppUtils, paints the status bar
 * and version label, stops any running MainVpnService, and after one second posts
 * SplashRouteRunnable with a route index chosen by the isFirstTime preference.
 */
package com.fennetix.androidapp.Activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fennetix.androidapp.R;
import com.fennetix.androidapp.vpn.MainVpnService;

import base.BaseActivity;

import app.util.AppUtils;

import java.io.File;

import app.ui.listeners.SplashRouteRunnable;

import core.AppLog;
import core.AppPreferences;
import core.NetworkStateCallback;

@SuppressLint({"CustomSplashScreen"})
public class SplashActivity extends BaseActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Context context = getApplicationContext();

        // AppLog keeps static state that outlives this activity, so the guard stops a second
        // launch in the same process from rotating or resetting the log.
        if (!AppLog.initialized) {
            // Defaults to 3, which the switch below names INFO.
            AppLog.logLevel = context.getSharedPreferences("prefs", MODE_PRIVATE).getInt("log_level", 3);
            File dir = new File(context.getFilesDir(), "logs");
            if (!dir.exists()) dir.mkdirs();
            AppLog.logFile = new File(dir, "fennetix.log");
            // Rotate the log once it exceeds 2 MB
            if (AppLog.logFile.exists() && AppLog.logFile.length() > 2097152L) {
                // Only one old generation is kept: an existing fennetix.log.1 is deleted before
                // the rename. Example: a 3 MB log becomes fennetix.log.1 and logging restarts in
                // an empty fennetix.log.
                File old = new File(dir, "fennetix.log.1");
                if (old.exists()) old.delete();
                AppLog.logFile.renameTo(old);
                AppLog.logFile = new File(dir, "fennetix.log");
            }
            AppLog.initialized = true;
            String levelName;
            switch (AppLog.logLevel) {
                case 1: levelName = "ERROR"; break;
                case 2: levelName = "WARN"; break;
                case 3: levelName = "INFO"; break;
                case 4: levelName = "DEBUG"; break;
                // Levels outside 1–4 still initialise; they only read as UNKNOWN in the startup
                // line.
                default: levelName = "UNKNOWN"; break;
            }
            AppLog.d("Logger", "CbLogger initialized — level: " + levelName);
        }

        // --- Migrate plaintext values to encrypted storage ---
        SharedPreferences legacyPrefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences securePrefs = AppPreferences.get(this);
        String[] keys = {"ac", "pdv"};
        SharedPreferences.Editor secureEditor = securePrefs.edit();
        SharedPreferences.Editor legacyEditor = legacyPrefs.edit();
        boolean migrated = false;
        for (String key : keys) {
            String plaintext = legacyPrefs.getString(key, null);
            // A key moves only when it exists in plain form and is still absent from secure
            // storage; if a secure value already exists it wins and the plain copy is left in
            // place.
            if (plaintext != null && securePrefs.getString(key, null) == null) {
                secureEditor.putString(key, plaintext);
                legacyEditor.remove(key);
                AppLog.d("SecurePrefs", "Migrated key '" + key + "' to encrypted storage");
                migrated = true;
            }
        }
        // Both editors are applied together and only when at least one key moved, so a run with
        // nothing to migrate writes nothing.
        if (migrated) {
            secureEditor.apply();
            legacyEditor.apply();
        }

        // Register a network callback for all networks, replacing any earlier one.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // The callback lives in a static field, so without this a second splash in the same
            // process would register a duplicate; the IllegalArgumentException for a callback no
            // longer registered is ignored.
            if (AppUtils.networkCallback != null) {
                try { cm.unregisterNetworkCallback(AppUtils.networkCallback); }
                catch (IllegalArgumentException ignored) {}
            }
            AppUtils.networkCallback = new NetworkStateCallback();
            cm.registerNetworkCallback(new NetworkRequest.Builder().build(), AppUtils.networkCallback);
        }

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.BLACK);

        TextView labelVersion = findViewById(R.id.labelVersion);
        String versionName;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            AppLog.logException("Splash", "Could not get version name", e);
            // Same fallback as the settings screen, so the label and the startup log line still
            // get a value.
            versionName = "1.0";
        }
        labelVersion.append(" " + versionName);
        AppLog.d("Splash", "App started, version " + versionName);

        // Clear any stale VPN from a prior session.
        stopService(new Intent(this, MainVpnService.class));
        SharedPreferences modePrefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        AppLog.d("Splash", "Cleared stale VPN on startup (mode=" + modePrefs.getString("filtering_mode", "private_dns") + ")");

        SharedPreferences preferences = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // Only a stored value of exactly 1 counts; a missing key reads as -1 and takes the other
        // route.
        boolean isFirstTime = (preferences.getInt("isFirstTime", -1) == 1);
        if (isFirstTime) {
            Handler mHandler = new Handler(Looper.getMainLooper());
            // Both branches wait one second on the main looper and hand routing to
            // SplashRouteRunnable; only the index differs (0 when isFirstTime is 1, otherwise 1).
            mHandler.postDelayed(new SplashRouteRunnable(this, 0), 1000);
        } else {
            AppLog.d("Splash", "Chromebook build — skipping Accessibility setup");
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.postDelayed(new SplashRouteRunnable(this, 1), 1000);
        }
    }

}
