/*
 * Checks where the splash screen sends the user after its delay: to StatusActivity when
 * isFirstTime is 1, and to GetStartedActivity when the key is absent.
 */
package com.fennetix.androidapp.Activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Stores isFirstTime if it is given, builds the splash screen, advances the main looper by two
     * seconds so the delayed start runs, and returns the class name of the activity that was
     * started.
     */
    private String routeWith(Integer isFirstTime) {
        Application app = RuntimeEnvironment.getApplication();
        // Passing null leaves the key unset.
        if (isFirstTime != null) app.getSharedPreferences("prefs", 0).edit().putInt("isFirstTime", isFirstTime).commit();
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void setUpDoneOpensStatus() {
        assertEquals(StatusActivity.class.getName(), routeWith(1));
    }

    @Test
    public void otherwiseOpensGetStarted() {
        assertEquals(GetStartedActivity.class.getName(), routeWith(null));
    }
}
