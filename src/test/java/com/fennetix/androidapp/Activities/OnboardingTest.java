/*
 * End-to-end Robolectric tests of first-run setup. One test picks a free filter and goes through
 * VPN consent to the status screen. Another sets and confirms a numeric password, which is saved
 * only as a hash along with the lock flag. A third enters an activation code that a stub server
 * refuses. Each screen is built from the intent the previous one started, taken with next(), so
 * the tests follow the real navigation order.
 */
package com.fennetix.androidapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import com.fennetix.androidapp.R;
import com.fennetix.androidapp.vpn.MainVpnService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import app.util.AppUtils;
import core.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", 0);

    private Intent next() {
        // getNextStartedActivity consumes the intent, so each call returns the next one started.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Builds and sets up an activity from the given intent, clicks the view with the given id, and
     * returns the activity for further checks.
     */
    private <T extends Activity> T click(Class<T> type, Intent intent, int id) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activity.findViewById(id).performClick();
        return activity;
    }

    @Test
    public void firstRunWithFreeFamilyFilterStartsVpnAndStatus() {
        // A non-null prepare result makes the app ask for VPN consent by starting this intent for
        // a result.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        click(GetStartedActivity.class, null, R.id.egb);
        click(ChooseFilterActivity.class, next(), 2131296374);
        FreeFiltersActivity free = click(FreeFiltersActivity.class, next(), 2131296360);
        Intent consent = shadowOf(free).getNextStartedActivityForResult().intent;
        // Delivering RESULT_OK to the consent request lets the screen go on to start
        // MainVpnService.
        shadowOf(free).receiveResult(consent, Activity.RESULT_OK, null);
        assertEquals(MainVpnService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent status = next();
        assertEquals(StatusActivity.class.getName(), status.getComponent().getClassName());
        // The status screen opens in a fresh task that clears the onboarding screens from the back
        // stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, status.getFlags());
        // isFirstTime set to 1 marks setup as done; SplashActivityTest routes on the same key.
        assertEquals(1, prefs.getInt("isFirstTime", -1));
        // Building the status screen from that intent checks that it starts without error.
        Robolectric.buildActivity(StatusActivity.class, status).setup();
    }

    @Test
    public void passwordErrorsThenConfirmationSavesHashedPinAndLock() {
        PasswordActivity first = Robolectric.buildActivity(PasswordActivity.class).setup().get();
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
                ((EditText) first.findViewById(R.id.pwet)).getInputType());
        // An empty field and a three-character entry each show their own message in the passw
        // view.
        String[][] cases = {{"", "Please enter password"}, {"abc", "Password should be atleas 4 characters long"}};
        for (String[] c : cases) {
            ((EditText) first.findViewById(R.id.pwet)).setText(c[0]);
            first.findViewById(R.id.scb).performClick();
            assertEquals(c[1], ((TextView) first.findViewById(R.id.passw)).getText().toString());
        }
        ((EditText) first.findViewById(R.id.pwet)).setText("2468");
        first.findViewById(R.id.scb).performClick();
        // The first valid entry opens a second PasswordActivity for confirmation.
        PasswordActivity confirm = Robolectric.buildActivity(PasswordActivity.class, next()).setup().get();
        ((EditText) confirm.findViewById(R.id.pwet)).setText("2469");
        confirm.findViewById(R.id.scb).performClick();
        assertEquals("Passwords does not match", ((TextView) confirm.findViewById(R.id.passw)).getText().toString());
        // A mismatch saves nothing.
        assertFalse(AppUtils.hasPin(prefs));
        ((EditText) confirm.findViewById(R.id.pwet)).setText("2468");
        confirm.findViewById(R.id.scb).performClick();
        assertTrue(AppUtils.verifyPin(prefs, "2468"));
        // The stored hash must not contain the PIN itself.
        assertFalse(prefs.getString("pinCode_hash", "").contains("2468"));
        // lku is set once the PIN is saved.
        assertTrue(prefs.getBoolean("lku", false));
        assertEquals(StatusActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void refusedActivationCodeShowsMessageAndStoresNothing() throws Exception {
        // The stub server supplies the refusing reply.
        stubserver.StubServer.start();
        PaidFilterActivity paid = Robolectric.buildActivity(PaidFilterActivity.class).setup().get();
        ((EditText) paid.findViewById(2131296419)).setText("ABCD-1234");
        paid.findViewById(R.id.nbgb).performClick();
        TextView message = paid.findViewById(R.id.passw);
        // The reply arrives asynchronously, so the loop idles the main looper every 20 ms for up
        // to 10 seconds until a message appears.
        for (long end = System.currentTimeMillis() + 10000; message.length() == 0 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Wrong activation code\nPlease contact our support for help.", message.getText().toString());
        // After a refusal, neither ac nor pdv may be written to AppPreferences, and isFirstTime
        // must stay absent from prefs.
        assertFalse(AppPreferences.get(app).contains("ac") || AppPreferences.get(app).contains("pdv"));
        assertFalse(prefs.contains("isFirstTime"));
    }
}
