/*
 * Checks that the diagnostics screen rejects a blank domain with a toast. For a real domain it
 * must write a report listing the filtering mode, the VPN state, the resolved address and a DoT
 * probe on port 853.
 */
package com.fennetix.androidapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fennetix.androidapp.R;
import com.fennetix.androidapp.vpn.MainVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DiagnosticsActivityTest {
    private final DiagnosticsActivity activity = Robolectric.buildActivity(DiagnosticsActivity.class).setup().get();

    @Test
    public void diagnosticsForDomainAppendsItsLines() throws Exception {
        // A single space must count as blank, so the input is trimmed before the check.
        activity.domainInput.setText(" ");
        activity.findViewById(R.id.genLogBTN).performClick();
        assertEquals("Please enter a domain", ShadowToast.getTextOfLatestToast());
        activity.domainInput.setText("filter.example");
        activity.findViewById(R.id.genLogBTN).performClick();
        // The report appears asynchronously, so await idles the main looper until the probe line
        // shows up.
        SettingsActivityTest.await(() -> activity.outputText.getText().toString().contains("DoT probe"));
        String out = activity.outputText.getText().toString();
        assertTrue(out, out.startsWith("Diagnostics for filter.example"));
        // The VPN line is compared with isActivated() when the assert runs, not with a fixed
        // value.
        assertTrue(out, out.contains("\nFiltering mode: private_dns\nVPN active: " + MainVpnService.isActivated() + "\nResolve filter.example: 127.0.0.1\nDoT probe filter.example:853: "));
    }
}
