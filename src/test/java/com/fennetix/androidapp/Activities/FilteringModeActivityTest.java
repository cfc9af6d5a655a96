package com.fennetix.androidapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fennetix.androidapp.vpn.MainVpnService;
import dns.DnsFallbackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class FilteringModeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", 0);

    private void tapAndConfirm(View card, String title) {
        // A null prepare result means VPN consent is already granted, so no consent screen
        // interrupts the switch.
        ShadowVpnService.setPrepareResult(null);
        card.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirm button posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void vpnCardWithConsentStartsVpnWhenFilterIsSet() {
        // commit writes at once, so the screen reads isFirstTime when it is built.
        prefs.edit().putInt("isFirstTime", 1).commit();
        FilteringModeActivity activity = Robolectric.buildActivity(FilteringModeActivity.class).setup().get();
        assertEquals("\u25cf", activity.vpnRadio.getText().toString());
        // privateDnsModeCard is the card that offers the switch to VPN mode, and vpnModeCard
        // offers the reverse; the tests go by the dialog titles.
        tapAndConfirm(activity.privateDnsModeCard, "Switch to VPN Mode?");
        assertEquals("vpn", prefs.getString("filtering_mode", null));
        assertEquals(MainVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // After switching to VPN, privateDnsRadio is the filled marker and vpnRadio the empty one.
        assertEquals("\u25cf", activity.privateDnsRadio.getText().toString());
        assertEquals("\u25cb", activity.vpnRadio.getText().toString());
        // The card's second child changes to text that begins with VPN.
        assertTrue(((TextView) activity.privateDnsModeCard.getChildAt(1)).getText().toString().startsWith("VPN"));
    }

    @Test
    public void vpnCardWithoutFilterStartsNothing() {
        FilteringModeActivity activity = Robolectric.buildActivity(FilteringModeActivity.class).setup().get();
        tapAndConfirm(activity.privateDnsModeCard, "Switch to VPN Mode?");
        assertEquals("vpn", prefs.getString("filtering_mode", null));
        // The mode is still saved, but without isFirstTime no service is started.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void privateDnsCardSetsGraceStopsVpnAndMonitors() {
        prefs.edit().putString("filtering_mode", "vpn").commit();
        ActivityController<FilteringModeActivity> controller = Robolectric.buildActivity(FilteringModeActivity.class).setup();
        FilteringModeActivity activity = controller.get();
        tapAndConfirm(activity.vpnModeCard, "Switch to Private DNS Mode?");
        assertEquals("private_dns", prefs.getString("filtering_mode", null));
        // graceUntil must lie more than 25 seconds ahead of now.
        assertTrue(DnsFallbackManager.graceUntil > System.currentTimeMillis() + 25000);
        assertEquals(MainVpnService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.fallbackManager.monitoring && activity.fallbackManager.enabled);
        assertTrue(activity.fallbackManager.pendingCheck != null);
        assertEquals("\u25cf", activity.vpnRadio.getText().toString());
        // Destroying the activity must drop the fallback manager's scheduler.
        controller.pause().stop().destroy();
        assertNull(activity.fallbackManager.scheduler);
    }
}
