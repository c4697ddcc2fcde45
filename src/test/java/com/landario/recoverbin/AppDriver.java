package com.landario.recoverbin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.landario.recoverbin.services.ServiceRecover;
import com.landario.recoverbin.ui.activities.MainActivity;

import app.archive.ui.ArchivedFragment;
import app.archive.ui.RestoredFilesFragment;
import app.archive.ui.RestoredPagerFragment;
import app.bin.fragments.BinFragment;
import app.bin.fragments.BinFragment2;
import app.prefs.AppPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Drives the app from its own start in the tests, as a person and the system would. */
public final class AppDriver {
    /** The service runService() built last; reset() stops it. */
    private static ServiceController<ServiceRecover> service;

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

    /** Runs the bin service the app asked for, as the system would, once the app has asked. */
    public static ServiceController<ServiceRecover> runService() throws InterruptedException {
        // The app asks for the service from a background task.
        waitFor("the app to ask for the bin service", () -> shadowOf(app()).peekNextStartedService() != null);
        Intent intent;
        do {
            intent = shadowOf(app()).getNextStartedService();
        } while (intent != null && !ServiceRecover.class.getName().equals(intent.getComponent().getClassName()));
        assertTrue("the app started no bin service", intent != null);
        service = Robolectric.buildService(ServiceRecover.class, intent).create().startCommand(0, 1);
        return service;
    }

    /**
     * Ends the last test's screens, stops the service and puts the app's static state back to what a new process starts with.
     * Robolectric keeps static fields from one test to the next (the next App would otherwise
     * take the last test's preferences, folders and lists): TestApp calls this before App starts.
     */
    public static void reset() {
        // The last test's screens go as its process would: pausing ends their waiting tasks.
        for (ActivityController<? extends Activity> controller : AppStart.STARTED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException alreadyGone) {
                // finished or destroyed by the app itself
            }
        }
        AppStart.STARTED.clear();
        if (service != null) {
            service.destroy();
            service = null;
        }
        AppPrefs.instance = null;
        AppPrefs.prefs = null;
        App.pendingItems = new ArrayList<>();
        App.pendingPaths = new ArrayList<>();
        App.pendingFiles = new ArrayList<>();
        App.pendingNames = new ArrayList<>();
        App.itemsByPath = new HashMap<>();
        App.restoredBinDir = null;
        App.restoredDir = null;
        App.thumbnailDir = null;
        App.mediaIndex = null;
        App.recoverListReady = false;
        App.recoverRebuildRequested = false;
        App.binListReady = false;
        App.binRebuildRequested = false;
        ArchivedFragment.autoRefresh = false;
        Arrays.fill(ArchivedFragment.tabCounts, 0);
        Arrays.fill(RestoredPagerFragment.itemCounts, 0);
        RestoredFilesFragment.reloadPending = false;
        BinFragment.loadComplete = false;
        BinFragment.reloadRequested = false;
        BinFragment.needsRefresh = false;
        BinFragment2.reloadRequested = false;
        BinFragment2.sortRequested = false;
        MainActivity.lastBackPressTime = 0;
        // FileProvider keeps the roots it resolved, under the last test's storage folder.
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lets the main looper and the background threads run, a second at a time, until the condition holds:
     * at least 60 app seconds, and at least 30 real seconds for background threads on a busy machine.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        for (int i = 0; (i < 60 || System.nanoTime() < deadline) && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Presses the positive button of the dialog shown last, and lets its click run. */
    public static void confirm() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The view of a list's row at an adapter position, laying the list out first if it was not. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            holder = list.findViewHolderForAdapterPosition(position);
        }
        return holder.itemView;
    }

    /** Hands a finished screen's result to the screen that started it with request, as the system would. */
    public static void returnResult(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Writes a file of the given size under the storage root, for the service to protect. */
    public static File write(String path, int size) throws IOException {
        StringBuilder text = new StringBuilder();
        while (text.length() < size) {
            text.append('x');
        }
        return write(new File(storage(), path), text.toString());
    }

    /**
     * Deletes files the running bin service protects, one after another, as a person would; each
     * waits until the service has kept it in the bin folder, so the entries' delete times follow
     * the order given.
     */
    public static void deleteProtected(ServiceController<ServiceRecover> service, File... files)
            throws InterruptedException {
        waitFor("the service to protect the files", () -> {
            for (File file : files) {
                if (!service.get().observers.containsKey(file.getParent())) {
                    return false;
                }
            }
            return true;
        });
        // Lets the observers' watch threads settle on a busy machine before the first delete.
        Thread.sleep(500);
        File bin = new File(app().getPreferences().getLastPath());
        for (File file : files) {
            int kept = bin.list().length;
            assertTrue("could not delete " + file, file.delete());
            waitFor("the bin to keep " + file, () -> bin.list().length > kept);
        }
    }

    public static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
        return file;
    }
}
