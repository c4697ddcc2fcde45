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
 * The rating prompt's buttons. MainActivity shows the prompt only after a licence was confirmed, which the
 * licence stand-in never does; so the prompt is built here as MainActivity builds it, over the started app.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptTest {

    @Test
    public void rateOpensTheStoreAndStopsAskingCancelAsksLaterHideStopsAsking() throws Exception {
        AppPrefs prefs = AppDriver.app().getPreferences();
        // A launch and scan count at which a licensed app would ask: the unlicensed start asks nothing.
        for (int i = 0; i < 5; i++) {
            prefs.incrementLaunchCount();
        }
        prefs.incrementScanCount();
        prefs.incrementScanCount();
        MainActivity main = (MainActivity) AppDriver.startMain();
        assertEquals(7, prefs.getLaunchCount());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(main.getString(R.string.unlicensed_dialog_title),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());

        AlertDialog prompt = showPrompt(main, prefs);
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prompt.isShowing());
        assertEquals(8, prefs.getLaunchCount());
        assertFalse(prefs.isLockEnabled());
        assertNull(shadowOf(main).getNextStartedActivity());

        prompt = showPrompt(main, prefs);
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        assertFalse(prompt.isShowing());
        assertTrue(prefs.isLockEnabled());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.landario.recoverbin", store.getDataString());

        prefs.setLockEnabled(false);
        prompt = showPrompt(main, prefs);
        press(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(prompt.isShowing());
        assertTrue(prefs.isLockEnabled());
        assertEquals(8, prefs.getLaunchCount());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The prompt as MainActivity.onCreate builds it once a licence was confirmed. */
    static AlertDialog showPrompt(MainActivity main, AppPrefs prefs) {
        AlertDialog prompt = new AlertDialog.Builder(main)
                .setTitle(R.string.rate_title)
                .setMessage(main.getResources().getString(R.string.rate_summary, prefs.getScanCount()))
                .setPositiveButton(R.string.rate, new AppSettingsClickListener(prefs, main))
                .setNegativeButton(R.string.cancel, new PresenterDialogListener(prefs))
                .setNeutralButton(R.string.hide, new ConfirmDialogListener(prefs))
                .setCancelable(false)
                .show();
        assertEquals(main.getString(R.string.rate_summary, 2), shadowOf(prompt).getMessage().toString());
        return prompt;
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
