/*
 * Drives the welcome screen that the splash opens on a first run. One test holds the screen on its
 * first slide, with Next disabled, Skip gone and paging off, through a denied permission answer,
 * and checks that the granted answer releases it. The other walks the slides with Next to Start
 * and also leaves by Skip. It checks that each way opens the main screen, finishes the welcome
 * screen and turns auto-save on.
 */
package com.landario.recoverbin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.landario.recoverbin.ui.activities.MainActivity;
import com.landario.recoverbin.ui.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * The welcome screen of a first run. (Its third slide's percentage is checked with the remote
 * settings in LicenceAndRemoteConfigTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /** Paging stays locked on the first slide until the storage permission the button asks for is granted. */
    @Test
    public void firstSlideStaysLockedUntilStorageIsGranted() throws Exception {
        WelcomeActivity welcome = (WelcomeActivity) AppStart.next(AppStart.launch());
        assertLocked(welcome);

        welcome.findViewById(R.id.button_permission).performClick();
        PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)));

        // The denial answer carries one result per requested permission, all denied, and is fed
        // straight to the activity's callback as the system would deliver it.
        int[] denied = new int[request.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, denied);
        assertEquals(welcome.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
        assertLocked(welcome);

        // Granting in the shadow application first makes later permission checks agree with the
        // granted results passed below.
        shadowOf(welcome.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Idling runs any posted page change before the slide index is read; with the grant the
        // pager moves from slide 0 to slide 1.
        ShadowLooper.idleMainLooper();
        assertEquals(1, welcome.viewPager.getCurrentItem());
        assertTrue(welcome.nextButton.isEnabled());
        assertEquals(View.VISIBLE, welcome.skipButton.getVisibility());
        assertTrue(welcome.viewPager.pagingEnabled);
    }

    private static void assertLocked(WelcomeActivity welcome) {
        assertEquals(0, welcome.viewPager.getCurrentItem());
        assertFalse(welcome.nextButton.isEnabled());
        assertEquals(View.GONE, welcome.skipButton.getVisibility());
        assertFalse(welcome.viewPager.pagingEnabled);
    }

    /** With storage granted: Next walks to the last slide, whose Start opens the main screen; Skip does too; both turn auto-save on. */
    @Test
    public void nextSkipAndStartOpenTheMainScreenWithAutoSaveOn() throws Exception {
        AppDriver.grantStorage();
        WelcomeActivity walked = (WelcomeActivity) AppStart.next(AppStart.launch());
        // Two separate launches give two welcome screens in one test, one for each way out; both
        // begin with auto-save off.
        WelcomeActivity skipped = (WelcomeActivity) AppStart.next(AppStart.launch());
        assertFalse(AppDriver.app().getPreferences().isAutoSave());

        // Storage was granted beforehand, so this screen opens on slide 1 rather than the locked
        // slide 0.
        assertEquals(1, walked.viewPager.getCurrentItem());
        walked.nextButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, walked.viewPager.getCurrentItem());
        // On the last slide, index 2, the Next button reads Start and Skip is hidden.
        assertEquals(walked.getString(R.string.start), walked.nextButton.getText().toString());
        assertEquals(View.GONE, walked.skipButton.getVisibility());
        walked.nextButton.performClick();
        assertOpensMain(walked);

        // Reset so the Skip path has to turn auto-save on by itself; the walked screen's Start has
        // already set it.
        AppDriver.app().getPreferences().setAutoSave(false);
        skipped.skipButton.performClick();
        assertOpensMain(skipped);
    }

    private static void assertOpensMain(Activity welcome) {
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        assertTrue(AppDriver.app().getPreferences().isAutoSave());
    }
}
