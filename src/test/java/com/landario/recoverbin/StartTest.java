/*
 * Checks the app's start: an exception thrown on another thread after launch must still reach the
 * default handler set before launch, and the splash moves to the welcome screen on a first run,
 * then to the main screen.
 */
package com.landario.recoverbin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.landario.recoverbin.ui.activities.MainActivity;
import com.landario.recoverbin.ui.activities.SplashActivity;
import com.landario.recoverbin.ui.activities.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /** What reached the handler the system had in place before the app started. */
    static final List<Throwable> crashes = new ArrayList<>();

    @BeforeClass
    public static void systemHandler() {
        // Set once before any test launches the app; the list is never cleared, so the check looks
        // for the exact exception instance rather than a count.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @Test
    public void aCrashAfterStartStillReachesTheSystemHandler() throws Exception {
        AppStart.launch();
        RuntimeException crash = new RuntimeException("crash");
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        thread.join();
        assertTrue(crashes.contains(crash));
    }

    @Test
    public void firstRunGoesToWelcomeAndALaterRunToMain() throws Exception {
        Activity splash = AppStart.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(WelcomeActivity.class, AppStart.next(splash).getClass());

        // Start and Skip on the welcome screen turn auto-save on, so this stands in for a finished
        // first run.
        AppDriver.app().getPreferences().setAutoSave(true);
        assertEquals(MainActivity.class, AppStart.next(AppStart.launch()).getClass());
    }
}
