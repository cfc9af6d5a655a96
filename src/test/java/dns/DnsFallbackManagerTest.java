/*
 * Tests when the DNS fallback manager keeps Private DNS and when it starts the VPN instead. Each
 * test drives the manager through StatusActivity or SwitchTask, with the stub server either up or
 * stopped. Started services are read from the application shadow. restore resets the static grace
 * period and probe flag and restarts the stub server after each test.
 */
package dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Looper;

import app.tasks.SwitchTask;
import app.util.AppUtils;
import com.fennetix.androidapp.Activities.FreeFiltersActivity;
import com.fennetix.androidapp.Activities.SplashActivity;
import com.fennetix.androidapp.Activities.StatusActivity;
import com.fennetix.androidapp.vpn.MainVpnService;
import stubserver.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DnsFallbackManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() throws Exception {
        DnsFallbackManager.graceUntil = 0;
        AppUtils.dnsProbeEnabled = false;
        // Restarted because some tests stop the stub server and the next test may need it.
        StubServer.start();
    }

    @Test
    public void familyPrivateDnsHostShowsFamilyFilter() throws Exception {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        LinkProperties lp = new LinkProperties();
        lp.setUsePrivateDns(true);
        lp.setPrivateDnsServerName("family-filter-dns.kestrel.example");
        // Gives the active network Private DNS with this host name, which the screen must turn
        // into Family Filter.
        shadowOf(cm).setLinkProperties(cm.getActiveNetwork(), lp);
        ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class).create();
        StatusActivity activity = controller.get();
        // Set between create and start: the manager exists after create, and this marks a rotation
        // as just done before its checks begin.
        activity.dnsFallbackManager.lastRotation = System.currentTimeMillis();
        controller.start().resume();
        // The next scheduled check, run here so that it follows the screen's own first refresh.
        activity.dnsFallbackManager.run();
        // Lets pending main-looper work run before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Family Filter", activity.statusText.getText().toString());
        assertEquals("family-filter-dns.kestrel.example", AppUtils.lastDnsHost);
        controller.pause();
    }

    @Test
    public void relaunchWithPrivateDnsOffStartsTheVpnAgainOutsideGracePeriod() throws Exception {
        Robolectric.buildActivity(FreeFiltersActivity.class).setup().get().findViewById(2131296360).performClick();
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Forgets services started by the steps above, so the checks below see only starts made
        // through the status screen's manager.
        shadowOf(app).clearStartedServices();
        // With 30 seconds of grace, the first check must start no service.
        DnsFallbackManager.graceUntil = System.currentTimeMillis() + 30000;
        ActivityController<StatusActivity> controller = Robolectric.buildActivity(StatusActivity.class).setup();
        DnsFallbackManager manager = controller.get().dnsFallbackManager;
        // The monitor's first check runs at once on its own thread; this waits for it.
        manager.scheduler.submit(() -> { }).get();
        assertNull(shadowOf(app).getNextStartedService());
        DnsFallbackManager.graceUntil = 0;
        // The manager is itself the check, so submitting it and waiting runs one check on the
        // scheduler, now outside the grace period.
        manager.scheduler.submit(manager).get();
        assertEquals(MainVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        controller.pause();
    }

    private DnsFallbackManager probingManager() {
        // Stores isFirstTime as 1 and enables both this manager and the static probe flag that
        // restore clears.
        app.getSharedPreferences("prefs", 0).edit().putInt("isFirstTime", 1).commit();
        DnsFallbackManager manager = new DnsFallbackManager(app);
        manager.enabled = true;
        AppUtils.dnsProbeEnabled = true;
        return manager;
    }

    @Test
    public void healthyDotProbeKeepsPrivateDns() throws Exception {
        StubServer.start();
        DnsFallbackManager manager = probingManager();
        // With the stub server up, the probe succeeds: no VPN is started and lastRotation stays 0.
        new SwitchTask(manager, 15).run();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, manager.lastRotation);
    }

    @Test
    public void bothDotProbesFailingRotatesToVpnOutsideGracePeriod() {
        StubServer.stop();
        DnsFallbackManager manager = probingManager();
        // Both probes fail. Within the grace period nothing rotates; once graceUntil is 0, the
        // same task starts the VPN and stamps lastRotation.
        DnsFallbackManager.graceUntil = System.currentTimeMillis() + 30000;
        new SwitchTask(manager, 15).run();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(0, manager.lastRotation);

        DnsFallbackManager.graceUntil = 0;
        new SwitchTask(manager, 15).run();
        assertEquals(MainVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(manager.lastRotation > 0);
    }
}
