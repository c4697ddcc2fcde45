package com.landario.recoverbin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.landario.recoverbin.ui.activities.MainActivity;
import com.landario.recoverbin.ui.activities.RestoredActivityTest;
import com.landario.recoverbin.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The main screen behind the licence dialog: its tabs and its back key. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /** The bottom navigation shows the bin, recover and settings tabs, one at a time; the recover tab first. */
    @Test
    public void bottomNavigationSwitchesTabs() throws Exception {
        MainActivity main = (MainActivity) AppDriver.startMain();
        assertShown(main, main.dashboardFragment);

        main.findViewById(R.id.navigation_home).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(main, main.homeFragment);

        main.findViewById(R.id.navigation_notifications).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(main, main.notificationsFragment);

        main.findViewById(R.id.navigation_dashboard).performClick();
        ShadowLooper.idleMainLooper();
        assertShown(main, main.dashboardFragment);
    }

    /** A rotated main screen still shows one tab at a time. */
    @Test
    public void aRotatedScreenShowsOneTabAtATime() throws Exception {
        AppDriver.startMain();
        MainActivity main = (MainActivity) AppStart.STARTED.get(AppStart.STARTED.size() - 1).recreate().get();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.navigation_home).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, RestoredActivityTest.shownTabs(main.findViewById(R.id.nav_host_fragment)));
    }

    private static void assertShown(MainActivity main, Fragment shown) {
        for (Fragment tab : new Fragment[] {main.homeFragment, main.dashboardFragment, main.notificationsFragment}) {
            assertEquals(tab.getClass().getSimpleName() + " visible", tab == shown, tab.isVisible());
        }
    }

    /** A tap on the bin service's notification goes through the splash to the main screen's bin tab. */
    @Test
    public void notificationOpensTheBinTab() throws Exception {
        AppDriver.startMain();
        AppDriver.waitFor("the bin service to be started",
                () -> shadowOf(AppDriver.app()).peekNextStartedService() != null);
        Service service = AppDriver.runService().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        MainActivity main = (MainActivity) AppStart.next(AppStart.start(tap));
        assertShown(main, main.homeFragment);
    }

    /** One back press shows the toast; a second within two seconds closes, one after two seconds only toasts again. */
    @Test
    public void backTwiceWithinTwoSecondsCloses() throws Exception {
        MainActivity main = (MainActivity) AppDriver.startMain();

        main.onBackPressed();
        assertEquals(main.getString(R.string.click_twice_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        Thread.sleep(2100); // the window is measured on the wall clock, which Robolectric leaves running
        int toasts = ShadowToast.shownToastCount();
        main.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(main.isFinishing());
    }
}
