/*
 * Drives the rating prompt through its three buttons at launches 7, 16 and 25 of one install.
 * Cancel leaves isLockEnabled off and adds one to the launch count. The positive button sets the
 * flag and opens the store page. The neutral button sets the flag and opens nothing. For each
 * launch, startAtLaunch counts up and starts the app, prompt checks the dialog's text, and press
 * closes it.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import app.prefs.AppPrefs;

import com.landario.recoverbin.AppDriver;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The rating prompt MainActivity shows at its start, on an install whose licence was confirmed
 * earlier (the compact-view flag LicenseCallback.a stores), at the launch and scan counts it asks at.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Test
    public void cancelAsksLaterRateOpensTheStoreAndHideStopsAsking() throws Exception {
        AppPrefs prefs = AppDriver.app().getPreferences();
        prefs.setCompactView(true);
        // Two scans, so the prompt's summary is formatted with 2.
        prefs.incrementScanCount();
        prefs.incrementScanCount();

        MainActivity main = startAtLaunch(prefs, 7);
        press(prompt(main), DialogInterface.BUTTON_NEGATIVE);
        // Cancel adds one to the launch count the splash had set to 7.
        assertEquals(8, prefs.getLaunchCount());
        assertFalse(prefs.isLockEnabled());
        assertNull(shadowOf(main).getNextStartedActivity());

        main = startAtLaunch(prefs, 16);
        press(prompt(main), DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.isLockEnabled());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.landario.recoverbin", store.getDataString());

        // Clears the flag the positive button set before the launch-25 prompt.
        prefs.setLockEnabled(false);
        main = startAtLaunch(prefs, 25);
        press(prompt(main), DialogInterface.BUTTON_NEUTRAL);
        assertTrue(prefs.isLockEnabled());
        assertEquals(25, prefs.getLaunchCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Starts the app from its launcher so that the splash counts the given launch. */
    static MainActivity startAtLaunch(AppPrefs prefs, int launch) throws Exception {
        // Counts up to one below the target, because the start itself adds one, which the assert
        // checks. For example, to reach 16 from 8 the loop stops at 15.
        while (prefs.getLaunchCount() < launch - 1) {
            prefs.incrementLaunchCount();
        }
        MainActivity main = (MainActivity) AppDriver.startMain();
        assertEquals(launch, prefs.getLaunchCount());
        return main;
    }

    /** The prompt MainActivity showed, after checking its text. */
    static AlertDialog prompt(MainActivity main) {
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(main.getString(R.string.rate_title), shadowOf(prompt).getTitle().toString());
        assertEquals(main.getString(R.string.rate_summary, 2), shadowOf(prompt).getMessage().toString());
        return prompt;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the click listener run on the main looper before checking that the dialog closed.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
