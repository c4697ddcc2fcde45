package com.landario.recoverbin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The app's start under Robolectric, its host: launches the launcher activity as the system
 * does, lets the app go on to the screen it opens next, and writes a PNG of each screen it
 * shows into target/screens. Run it with {@code mvn -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static final File SCREENS = new File("target/screens");
    /** The activities started so far in this test; AppDriver.reset() ends them as the process ends. */
    public static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<>();

    /** Builds the activity that the manifest names as launcher, with the launcher intent. */
    public static Activity launch() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Builds, creates, starts and resumes the activity an intent names, as the system would. */
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(controller);
        Activity activity = controller.get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Lets a screen go on as a person would: presses its continue button when it shows one, then waits. */
    public static Activity next(Activity current) throws Exception {
        View next = current.findViewById(R.id.button_continue);
        if (next != null && next.getVisibility() == View.VISIBLE) {
            next.performClick();
        }
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Intent started = shadowOf(current).getNextStartedActivity();
        return started == null ? null : start(started);
    }

    /** Draws the activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        SCREENS.mkdirs();
        File file = new File(SCREENS, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void start() throws Exception {
        Activity splash = launch();
        screenshot(splash, "1-" + splash.getClass().getSimpleName());
        Activity after = next(splash);
        screenshot(after, "2-" + after.getClass().getSimpleName());
        System.out.println("Screens written to " + SCREENS.getAbsolutePath());
    }
}
