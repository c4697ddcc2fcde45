/*
 * Exercises the bin service together with the main screen. Files written under the test storage
 * are seen by the service, and the tests delete them, then watch the bin folder, the static lists
 * and flags on App, and the screens' adapters. Results arrive asynchronously, so most checks go
 * through waitFor, which holds the test until its condition is true. Each test starts the main
 * screen, runs the service through AppDriver, and waits for App's ready flags before deleting
 * anything.
 */
package com.landario.recoverbin.services;

import static com.landario.recoverbin.AppDriver.app;
import static com.landario.recoverbin.AppDriver.storage;
import static com.landario.recoverbin.AppDriver.waitFor;
import static com.landario.recoverbin.AppDriver.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import app.archive.adapter.ArchiveAdapter;
import app.archive.ui.ArchivedFragment;
import app.bin.fragments.BinFragment;
import app.files.info.FileEntry;
import app.files.info.ListItem;
import app.files.info.RecycledFile;
import app.settings.SettingsFragment;

import com.landario.recoverbin.App;
import com.landario.recoverbin.AppDriver;
import com.landario.recoverbin.R;
import com.landario.recoverbin.receivers.ReceiverRestart;
import com.landario.recoverbin.ui.activities.MainActivity;
import com.landario.recoverbin.ui.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The bin service, started as the app starts it (AppDriver.runService), seen through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRecoverTest {
    /**
     * Kept in a field so the running controller outlives each step; the restart test sets it to
     * null once it has destroyed it.
     */
    private ServiceController<ServiceRecover> service;

    private MainActivity start() throws Exception {
        return (MainActivity) AppDriver.startMain();
    }

    /**
     * The bin folder under the test storage; the tests count its entries to see which deleted
     * files were kept.
     */
    private File bin() {
        return new File(storage(), "RecoverBin/.bin");
    }

    @Test
    public void deletedImageShowsInBinTabAndRestoresWithItsBytes() throws Exception {
        File photo = write(new File(storage(), "photo.jpg"), "jpeg bytes");
        MainActivity main = start();
        service = AppDriver.runService();
        // Deletions come only after both flags are set, and the next line checks that the photo is
        // among the items the service has taken in.
        waitFor("the first lists, made once the files are protected", () -> App.binListReady && App.recoverListReady);
        assertTrue(App.itemsByPath.containsKey(photo.getAbsolutePath()));

        assertTrue(photo.delete());
        // Both the adapter count and the recycler's child count must reach one, so a row view
        // exists to long-press.
        main.bottomNav.setSelectedItemId(R.id.navigation_home);
        BinFragment bin = (BinFragment) main.homeFragment;
        waitFor("the bin tab to list the image", () -> bin.adapter.getItemCount() == 1
                && bin.recyclerView.getChildCount() == 1);
        FileEntry entry = bin.adapter.items.get(0);
        assertEquals("photo.jpg", entry.getDisplayName(app().getPreferences()));
        assertEquals(photo.getAbsolutePath(), entry.getFilePath(app().getPreferences()));

        // Long press selects the row, the bar's restore asks, and the dialog's restore button restores.
        bin.recyclerView.getChildAt(0).performLongClick();
        // The bar's restore item is passed to the action mode callback as a RoboMenuItem, which
        // brings up the confirmation dialog read next.
        bin.actionModeCallback.onActionItemClicked(bin.actionMode, new RoboMenuItem(R.id.menu_restore));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the restore; afterwards the original path holds the same bytes and the bin
        // folder is empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals("jpeg bytes".getBytes("UTF-8"), Files.readAllBytes(photo.toPath()));
        assertEquals(0, bin().listFiles().length);
    }

    @Test
    public void fileOfSwitchedOffTypeIsNotKept() throws Exception {
        File photo = write(new File(storage(), "photo.jpg"), "jpeg");
        File note = write(new File(storage(), "note.txt"), "text");
        start();
        app().getPreferences().setNamedFlag("uyfuy7787", false); // the images switch, as SettingsFragment sets it
        service = AppDriver.runService();
        waitFor("the first lists, made once the files are protected", () -> App.binListReady && App.recoverListReady);

        assertTrue(photo.delete());
        assertTrue(note.delete());
        // Waiting for one entry and then checking its extension shows that only the note was kept
        // and the image was let go.
        waitFor("the note to reach the bin", () -> bin().list().length == 1);
        assertTrue(bin().list()[0].endsWith(".txt"));
    }

    @Test
    public void typeSwitchesChangedInSettingsApplyWhileTheServiceRuns() throws Exception {
        File photo = write(new File(storage(), "Camera/c.jpg"), "jpeg");
        File video = write(new File(storage(), "Camera/party.mkv"), "video");
        // Set before start so the service begins with images off; the two clicks below then turn
        // images on and videos off while it runs.
        app().getPreferences().setNamedFlag("uyfuy7787", false); // images off at the app's start
        MainActivity main = start();
        service = AppDriver.runService();
        waitFor("the first lists, made once the files are protected", () -> App.binListReady && App.recoverListReady);

        main.bottomNav.findViewById(R.id.navigation_notifications).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) main.notificationsFragment;
        settings.binImagesSwitch.performClick();
        settings.binVideosSwitch.performClick();
        waitFor("the service to hold the image and drop the video", () ->
                App.itemsByPath.containsKey(photo.getAbsolutePath()) && !App.itemsByPath.containsKey(video.getAbsolutePath()));

        // One folder, so the video's deletion is handled before the image's.
        assertTrue(video.delete());
        assertTrue(photo.delete());
        // Waiting for any entry and then asserting exactly one shows that the video was not kept.
        waitFor("the image to reach the bin", () -> bin().list().length > 0);
        assertEquals(1, bin().list().length);
        assertTrue(bin().list()[0].endsWith(".jpg"));
    }

    @Test
    public void recoverListShowsStorageFileOnItsTypeTab() throws Exception {
        File clip = write(new File(storage(), "Movies/clip.mp4"), "video");
        File restored = write(new File(storage(), "RecoverBin/Restored/old.mp4"), "video");
        start();
        service = AppDriver.runService();

        waitFor("the recover list", () -> App.recoverListReady);
        // Tab 1 lists videos; the clip must appear there and not on tab 0, while the file under
        // RecoverBin/Restored is left out.
        ArchiveAdapter videos = (ArchiveAdapter) ArchivedFragment.tabFragments[1].recyclerView.getAdapter();
        waitFor("the videos tab to list the clip", () -> paths(videos).contains(clip.getAbsolutePath()));
        assertFalse(paths(videos).contains(restored.getAbsolutePath()));
        assertFalse(paths((ArchiveAdapter) ArchivedFragment.tabFragments[0].recyclerView.getAdapter())
                .contains(clip.getAbsolutePath()));
    }

    /**
     * Collects the paths of RecycledFile rows only, skipping any other ListItem kind the adapter
     * holds.
     */
    private static List<String> paths(ArchiveAdapter adapter) {
        List<String> paths = new ArrayList<>();
        for (ListItem item : adapter.items) {
            if (item instanceof RecycledFile) {
                paths.add(((RecycledFile) item).path);
            }
        }
        return paths;
    }

    @Test
    public void autoClearDeletesOnlyOldBinFilesAndOnlyWhileOn() throws Exception {
        // Bin file names hold a millisecond time: the old file is two ServiceRecover.DAY spans
        // before now, the recent one a second before.
        long now = System.currentTimeMillis();
        File old = write(new File(bin(), (now - 2 * ServiceRecover.DAY) + ".txt"), "old");
        File recent = write(new File(bin(), (now - 1000) + ".txt"), "new");
        start();
        service = AppDriver.runService();
        // Both files are listed and the old one still exists before auto clear is set, so its
        // removal below comes from that setting.
        waitFor("the bin list", () -> App.binListReady && App.pendingItems.size() == 2);
        assertTrue(old.exists());

        app().getPreferences().setOpenCount(1); // one day, as SettingsFragment stores it
        // The setting is changed while the service runs, and the bin list then shrinks from two
        // entries to one.
        waitFor("auto clear", () -> !old.exists());
        waitFor("the bin list to drop it", () -> App.binListReady && App.pendingItems.size() == 1);
        assertTrue(recent.exists());
    }

    @Test
    public void restartReceiverStartsServiceWhileBinIsOnAndStopsItWhenOff() throws Exception {
        start();
        service = AppDriver.runService();
        Intent tap = shadowOf(shadowOf(service.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("FROM_SERVICE", false));

        // Drains every start request already queued, because each getNextStartedService call
        // removes one.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the main screen may have asked more than once before the service ran
        }
        service.destroy(); // the restart broadcast goes to ReceiverRestart through the manifest
        service = null;
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper idles after the destroy, the next queued start is ServiceRecover again.
        assertEquals(ServiceRecover.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        new ReceiverRestart().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(ServiceRecover.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        // With this flag off the receiver queues no start and a stop for the service instead.
        app().getPreferences().setNotifyEnabled(false);
        new ReceiverRestart().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(null, shadowOf(app()).getNextStartedService());
        assertEquals(ServiceRecover.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
