package com.landario.recoverbin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.landario.recoverbin.ui.activities.MainActivity;
import com.landario.recoverbin.ui.activities.SplashActivity;
import com.landario.recoverbin.ui.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void firstRunGoesToWelcomeAndALaterRunToMain() throws Exception {
        Activity splash = AppStart.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertEquals(WelcomeActivity.class, AppStart.next(splash).getClass());

        AppDriver.app().getPreferences().setAutoSave(true);
        assertEquals(MainActivity.class, AppStart.next(AppStart.launch()).getClass());
    }
}
