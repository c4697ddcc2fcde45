package com.landario.recoverbin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import app.prefs.AppPrefs;

import com.landario.recoverbin.ui.activities.MainActivity;
import com.landario.recoverbin.ui.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The stand-ins of stubs/ as the app meets them: the licence check and the remote settings. */
@RunWith(RobolectricTestRunner.class)
public class LicenceAndRemoteConfigTest {

    /** The licence server refuses: the toast, then the dialog; Quit closes, Buy opens the store and closes. */
    @Test
    public void refusedLicenceShowsBuyAndQuitDialog() throws Exception {
        Activity main = AppDriver.startMain();
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(main.getString(R.string.dont_allow), ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(main.getString(R.string.buy_button), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(main.getString(R.string.quit_button), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        Activity again = AppDriver.startMain();
        AlertDialog buyDialog = (AlertDialog) ShadowDialog.getLatestDialog();
        buyDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("http://market.android.com/details?id=" + again.getPackageName(), store.getDataString());
        assertTrue(again.isFinishing());
    }

    /** The splash fetches the remote settings; the defaults file's percentage is stored and the third slide shows it. */
    @Test
    public void splashStoresDefaultPercentageAndThirdSlideShowsIt() throws Exception {
        AppDriver.grantStorage(); // so the welcome screen moves past the permission slide and builds the third
        Activity splash = AppStart.launch();
        // Read under the key fetchRemoteSettings writes, not through the getter's own fallback of 28.
        assertFalse(AppPrefs.prefs.getBoolean("is_sale_day", true));
        assertEquals(28, AppPrefs.prefs.getInt("recovery_success_percentage", -1));

        Activity welcome = AppStart.next(splash);
        assertEquals(WelcomeActivity.class, welcome.getClass());
        TextView tip = welcome.findViewById(R.id.recoverTip);
        assertEquals(welcome.getString(R.string.slide_3_desc, "28%"), tip.getText().toString());
    }
}
