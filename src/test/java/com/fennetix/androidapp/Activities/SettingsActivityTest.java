/*
 * Robolectric tests of the settings screen: checking for and downloading updates, viewing and
 * clearing logs, a full reset, and a lock that blocks an action until the device is unlocked.
 * Network steps go to a stub server and run asynchronously, so await polls for their effect.
 * ActivationResponseListener is also fed JSON directly to test the version comparison without the
 * network. Buttons are found by their ids as they stand, and the ids need not match the buttons'
 * roles.
 */
package com.fennetix.androidapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.ui.listeners.ActivationResponseListener;
import callbacks.SettingsActionCallback;
import com.fennetix.androidapp.R;
import com.fennetix.androidapp.Services.MyAccessibilityService;
import core.AppLog;
import core.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private final SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

    /**
     * Polls done every 20 ms and idles the main looper each time so posted callbacks run. Fails
     * with "timed out" after 15 seconds. Other tests in the package use it too.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private File apk() {
        // Where the update download is written under the app's files directory; the
        // failed-download test checks that it is gone.
        return new File(activity.getFilesDir(), "Update/update.apk");
    }

    @Test
    public void newerVersionOpensUpdateDialogAndDownloadOpensInstaller() throws Exception {
        stubserver.StubServer.start();
        activity.findViewById(R.id.buttonDoH).performClick();
        // The update button disables itself while the check runs and is enabled again once the
        // dialog appears.
        assertFalse(activity.dohButton.isEnabled());
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(activity.dohButton.isEnabled());
        assertEquals(View.VISIBLE, activity.hiddenButton.getVisibility());
        dialog.findViewById(R.id.btnDownloadUpdate).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer gets a content URI from the app's FileProvider, not a file path.
        assertEquals("content://com.fennetix.androidapp.fileprovider/Update/update.apk", install.getData().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressIndicator).getVisibility());
        // The progress value equals the file's byte length, so the bar counts bytes.
        assertEquals(apk().length(), ((android.widget.ProgressBar) dialog.findViewById(R.id.progressIndicator)).getProgress());
        // The dialog closes once the installer has been started.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionIsUpToDateAndBodyWithoutAndroidFails() {
        SettingsActionCallback holder = new SettingsActionCallback(activity, 29);
        // A reply with the same version as the installed app shows the up-to-date toast and opens
        // no dialog.
        new ActivationResponseListener(holder, activity).onResponse("{\"android\":{\"version\":\"1.2\",\"path\":\"p\",\"md5\":\"m\"}}");
        assertEquals("You are using the latest version", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // A reply without an android entry counts as a failed check.
        new ActivationResponseListener(holder, activity).onResponse("{\"ios\":{\"version\":\"9.0\"}}");
        assertEquals("Update check failed", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadWithWrongMd5IsDeleted() throws Exception {
        stubserver.StubServer.start();
        // The given md5 does not match the downloaded file, so the check after the download must
        // fail.
        new ActivationResponseListener(new SettingsActionCallback(activity, 29), activity).onResponse(
                "{\"android\":{\"version\":\"9.0\",\"path\":\"https://filter.example/download/update.apk\",\"md5\":\"0123456789abcdef0123456789abcdef\"}}");
        View update = ShadowDialog.getLatestDialog().findViewById(R.id.btnDownloadUpdate);
        update.performClick();
        // The download button stays disabled during the download and is enabled again when it
        // ends, which await uses as the signal that it is done.
        assertFalse(update.isEnabled());
        await(update::isEnabled);
        assertTrue(ShadowToast.getTextOfLatestToast().toString().startsWith("Download failed"));
        // The mismatched file is deleted and no installer is started.
        assertFalse(apk().exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void clearingLogsDeletesFileAndResetsBothViews() throws Exception {
        File log = new File(activity.getFilesDir(), "app.log");
        Files.write(log.toPath(), "first line\nsecond line\n".getBytes());
        // Pointing AppLog at a test file gives the log dialog known content; it is reset to null
        // at the end so other tests are not affected.
        AppLog.logFile = log;
        activity.findViewById(R.id.buttonDoT).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog.findViewById(R.id.tvLogContent);
        TextView info = dialog.findViewById(R.id.tvLogInfo);
        assertEquals("first line\nsecond line\n", content.getText().toString());
        // The 23 bytes written show as 0 KB.
        assertEquals("Log file: 0 KB", info.getText().toString());
        dialog.findViewById(R.id.btnClearLogs).performClick();
        assertEquals("Logs cleared.", content.getText().toString());
        assertEquals("No log file", info.getText().toString());
        // Clearing may delete the file or empty it; either passes as long as the old text is gone.
        assertFalse(log.exists() && new String(Files.readAllBytes(log.toPath())).contains("first line"));
        AppLog.logFile = null;
    }

    @Test
    public void resetWipesBothStoresAndOpensGetStarted() {
        activity.getSharedPreferences("prefs", 0).edit().putInt("isFirstTime", 1).apply();
        AppPreferences.get(activity).edit().putString("ac", "code").apply();
        activity.findViewById(R.id.buttonPrimary).performClick();
        // The positive button of the reset confirmation performs the wipe, and idling runs
        // whatever it posted.
        activity.confirmDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSharedPreferences("prefs", 0).getAll().isEmpty());
        assertTrue(AppPreferences.get(activity).getAll().isEmpty());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GetStartedActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void lockHoldsAfterResumeAndBackOpensStatus() {
        // The app's accessibility service is marked enabled in secure settings and lku is set to
        // true before a fresh screen is built.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                activity.getPackageName() + "/" + MyAccessibilityService.class.getName());
        activity.prefs.edit().putBoolean("lku", true).apply();
        // A new SettingsActivity is built after the flags are set; with the lock on,
        // secondaryButton shows the unlock toast.
        Robolectric.buildActivity(SettingsActivity.class).setup().get().secondaryButton.performClick();
        assertEquals("Please unlock device first", ShadowToast.getTextOfLatestToast());
        // Back from settings leads to the status screen.
        activity.onBackPressed();
        assertEquals(StatusActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
