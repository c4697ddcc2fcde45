package com.landario.recoverbin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import com.landario.recoverbin.services.ServiceRecover;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the app from its own start in the tests, as a person and the system would. */
public final class AppDriver {
    private AppDriver() {
    }

    public static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    /** The storage root the app works under (Robolectric's external storage, a temporary folder). */
    public static File storage() {
        return Environment.getExternalStorageDirectory();
    }

    public static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the app from its launcher after the welcome screens were done, up to the main screen. */
    public static Activity startMain() throws Exception {
        grantStorage();
        app().getPreferences().setAutoSave(true);
        return AppStart.next(AppStart.launch());
    }

    /** Runs the bin service the app last asked for, as the system would. */
    public static ServiceController<ServiceRecover> runService() {
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && !ServiceRecover.class.getName().equals(intent.getComponent().getClassName()));
        assertTrue("the app started no bin service", intent != null);
        return Robolectric.buildService(ServiceRecover.class, intent).create().startCommand(0, 1);
    }

    /** Lets the main looper and the background threads run, a second at a time, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }
}
