/*
 * Robolectric tests of the status screen. With a PIN saved, the settings button asks for it in a
 * PasscodeDialog that allows three tries. A VPN_STATUS broadcast makes the screen redraw from
 * DnsFallbackManager's flags. Those flags are static and shared between tests, so reset clears
 * captivePortalDetected after each test.
 */
package com.fennetix.androidapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import app.ui.passcode.PasscodeDialog;
import app.ui.passcode.PasscodeDialogTest;
import app.util.AppUtils;
import com.fennetix.androidapp.R;
import dns.DnsFallbackManager;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {
    private final StatusActivity activity = Robolectric.buildActivity(StatusActivity.class).setup().get();

    @After
    public void reset() {
        DnsFallbackManager.captivePortalDetected = false;
    }

    private PasscodeDialog openSettingsWithPin() {
        // The PIN is saved before the click, so the settings button asks for it.
        AppUtils.savePin(activity.getSharedPreferences("prefs", 0), "1234");
        activity.findViewById(R.id.buttonCleanBrowser).performClick();
        PasscodeDialog dialog = (PasscodeDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void rightPinOnThirdTryOpensSettingsOnly() {
        PasscodeDialog dialog = openSettingsWithPin();
        // Two wrong entries come first, then 1234 on the third try.
        PasscodeDialogTest.press(dialog, "9", "OK", "8", "OK", "1", "2", "3", "4", "OK");
        // Idling for one second lets delayed work from the dialog run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No second start may follow, so settings opened only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNotEquals("Failed enter passcode", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void threeWrongTriesCloseDialogAndOpenNothing() {
        PasscodeDialog dialog = openSettingsWithPin();
        // Three wrong entries use up all the tries.
        PasscodeDialogTest.press(dialog, "5", "OK", "5", "OK", "5", "OK");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Failed enter passcode", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vpnStatusBroadcastRefreshesScreen() {
        TextView status = activity.findViewById(R.id.textStatus);
        assertEquals("No Filter", status.getText().toString());
        // The shown text is taken from these static flags; dohWorking is set false alongside
        // captivePortalDetected.
        DnsFallbackManager.captivePortalDetected = true;
        DnsFallbackManager.dohWorking = false;
        activity.sendBroadcast(new Intent("com.fennetix.VPN_STATUS").putExtra("status", "captive_portal_paused").putExtra("transport", "WiFi"));
        // Idling delivers the broadcast and runs the refresh.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Filtering Paused", status.getText().toString());
        // The portal button is shown while filtering is paused.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttonPortal).getVisibility());
    }
}
