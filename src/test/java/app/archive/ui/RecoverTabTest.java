/*
 * Robolectric tests drive MainActivity's recover tab (an ArchivedFragment whose pages are
 * ArchiveFragment instances) and the DetailArchiveActivity a row opens. Each test writes files
 * into the fake storage with AppDriver, starts the main screen, runs the scan service and waits on
 * the adapters before asserting, always in that order. The helpers read what the tab headers and
 * lists show, select a row with a long click and fire selection-bar actions straight through the
 * page's action callback. Tests share state through static fields such as
 * ArchivedFragment.tabFragments, tabCounts and autoRefresh, and
 * RestoredPagerFragment.tabFragments.
 */
package app.archive.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.files.info.LabelItem;
import app.files.info.ListItem;
import app.files.info.RecycledFile;
import app.settings.SettingsFragment;

import com.google.android.material.tabs.TabLayout;
import com.landario.recoverbin.App;
import com.landario.recoverbin.AppDriver;
import com.landario.recoverbin.AppStart;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.DetailArchiveActivity;
import com.landario.recoverbin.ui.activities.MainActivity;
import com.landario.recoverbin.ui.activities.RestoredActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The recover tab (MainActivity's second tab) and its detail screen. */
@RunWith(RobolectricTestRunner.class)
public class RecoverTabTest {
    @Test
    public void recoverTabListsByTypeAndItsSelectionRestoresHidesAndShares() throws Exception {
        File storage = AppDriver.storage();
        AppDriver.write(new File(storage, "DCIM/photo.jpg"), "photo");
        File clip = AppDriver.write(new File(storage, "Movies/clip.mp4"), "clip");
        AppDriver.write(new File(storage, "Music/song.mp3"), "song");
        // notes.txt is written too, yet the expected Documents count stays 1 and its page shows
        // only paper.pdf.
        AppDriver.write(new File(storage, "Documents/paper.pdf"), "paper");
        AppDriver.write(new File(storage, "Documents/notes.txt"), "notes");

        MainActivity main = (MainActivity) AppDriver.startMain();
        AppDriver.runService();
        ArchivedFragment recover = (ArchivedFragment) main.dashboardFragment;
        // Polls until every header reads exactly these four strings; tabs() joins each title and
        // count with one space.
        AppDriver.waitFor("the recover tabs to fill", () -> tabs(recover.tabLayout).equals(
                Arrays.asList("Images 1", "Videos 1", "Audio 1", "Documents 1")));
        // Pages follow tab order: 0 images, 1 videos, 2 audio, 3 documents.
        ArchiveFragment[] pages = ArchivedFragment.tabFragments;
        // Each list starts with a "Today" label item, so position 1 is the first file and is what
        // select() targets below.
        assertEquals(Arrays.asList("Today", "photo.jpg"), shown(pages[0]));
        assertEquals(Arrays.asList("Today", "paper.pdf"), shown(pages[3]));

        // Restore copies the photo into the Restored folder and takes it off the list.
        select(pages[0], 1);
        // The action goes through the page's callback rather than a real menu, then confirm()
        // accepts the dialog it opens.
        action(pages[0], R.id.menu_restore);
        AppDriver.confirm();
        assertEquals("Files restored", ShadowToast.getTextOfLatestToast());
        assertEquals("photo", read(new File(App.restoredDir, "photo.jpg")));
        // Hide takes the clip off the list and leaves it on disk.
        select(pages[1], 1);
        action(pages[1], R.id.menu_delte);
        AppDriver.confirm();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertTrue(clip.exists());
        // Restore and hide each took the only file of their type, so both counts drop to 0 while
        // the others keep theirs.
        assertEquals(Arrays.asList("Images 0", "Videos 0", "Audio 1", "Documents 1"), tabs(recover.tabLayout));

        // Share hands the song to a chooser as a content uri.
        select(pages[2], 1);
        action(pages[2], R.id.menu_share_multiple);
        // The chooser is read from the activity shadow's queue of started intents, so it must be
        // taken before anything else starts an activity.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, uris.size());
        assertSharedUri("/Music/song.mp3", uris.get(0));

        // The Restored screen (Settings' restore-path card) lists the restored photo.
        main.bottomNav.setSelectedItemId(R.id.navigation_notifications);
        // Idling lets the bottom-nav switch attach the settings fragment before its restore-path
        // card is clicked.
        ShadowLooper.idleMainLooper();
        ((SettingsFragment) main.notificationsFragment).restorePathCard.performClick();
        AppStart.start(shadowOf(main).getNextStartedActivity());
        // Two items means the "Today" label plus the one restored photo.
        AppDriver.waitFor("the Restored screen", () -> RestoredPagerFragment.tabFragments[0].adapter.items.size() == 2);
        assertEquals(Arrays.asList("Today", "photo.jpg"), RestoredActivityTest.shown(RestoredPagerFragment.tabFragments[0]));
    }

    @Test
    public void detailScreenRestoresSharesAndHidesOneFile() throws Exception {
        File storage = AppDriver.storage();
        AppDriver.write(new File(storage, "DCIM/a.jpg"), "aaa");
        // The contents set the sizes: "aaa" is 3 bytes and "bbbb" is 4.
        File b = AppDriver.write(new File(storage, "DCIM/b.jpg"), "bbbb");
        MainActivity main = (MainActivity) AppDriver.startMain();
        AppDriver.runService();
        // Three items: one "Today" label plus a.jpg and b.jpg.
        AppDriver.waitFor("the images tab", () -> ArchivedFragment.tabFragments[0].adapter.items.size() == 3);
        ArchiveFragment images = ArchivedFragment.tabFragments[0];

        // Restore: the file goes to the Restored folder, the snackbar says so, the list drops it.
        Intent request = tap(main, images, "a.jpg");
        Activity detail = AppStart.start(request);
        assertEquals(DetailArchiveActivity.class, detail.getClass());
        // "3 B" follows from the three-byte content written for a.jpg.
        assertEquals("3 B", RestoredActivityTest.text(detail, R.id.itemSize));
        assertEquals("JPG image", RestoredActivityTest.text(detail, R.id.itemType));
        detail.findViewById(R.id.llRestore).performClick();
        // Idling runs the restore's posted work so the snackbar text exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("aaa", read(new File(App.restoredDir, "a.jpg")));
        assertEquals("Restored to " + new File(App.restoredDir, "a.jpg"), RestoredActivityTest.text(detail, R.id.snackbar_text));
        // Hands the detail screen's result back to main for this request; the list only drops
        // a.jpg after this.
        AppDriver.returnResult(main, request, detail);
        assertEquals(Arrays.asList("Today", "b.jpg"), shown(images));

        // Share opens a chooser with the file's content uri; delete asks, hides it and closes.
        request = tap(main, images, "b.jpg");
        detail = AppStart.start(request);
        detail.findViewById(R.id.llShare).performClick();
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertSharedUri("/DCIM/b.jpg", send.getParcelableExtra(Intent.EXTRA_STREAM));
        detail.findViewById(R.id.llDelete).performClick();
        AppDriver.confirm();
        // Delete finishes the detail screen but b.jpg stays on disk: it is only hidden from the
        // list.
        assertTrue(detail.isFinishing());
        assertTrue(b.exists());
        AppDriver.returnResult(main, request, detail);
        assertEquals(Arrays.asList(), shown(images));
        assertEquals("No files found", images.emptyView.getText().toString());
        // The header count and the static tabCounts entry must both reach 0 once the last image is
        // hidden.
        assertEquals("Images 0", tabs(((ArchivedFragment) main.dashboardFragment).tabLayout).get(0));
        assertEquals(0, ArchivedFragment.tabCounts[0]);
    }

    @Test
    public void aNewScanListsTheFilesAgainWithoutTheHiddenOne() throws Exception {
        File storage = AppDriver.storage();
        AppDriver.write(new File(storage, "DCIM/a.jpg"), "aaa");
        AppDriver.write(new File(storage, "DCIM/b.jpg"), "bbbb");
        MainActivity main = (MainActivity) AppDriver.startMain();
        AppDriver.runService();
        AppDriver.waitFor("the images tab", () -> ArchivedFragment.tabFragments[0].adapter.items.size() == 3);
        ArchiveFragment images = ArchivedFragment.tabFragments[0];
        // indexOf finds a.jpg's row instead of assuming where it lands under the label.
        select(images, shown(images).indexOf("a.jpg"));
        action(images, R.id.menu_delte);
        AppDriver.confirm();

        // The scan a permission grant starts
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The scan counts as done once autoRefresh is false and the page's progress bar is gone;
        // both are checked so a scan that has not started yet does not pass.
        AppDriver.waitFor("the new scan", () -> !ArchivedFragment.autoRefresh
                && images.progressBar.getVisibility() == View.GONE);
        assertEquals(Arrays.asList("Today", "b.jpg"), shown(images));
        // The hidden a.jpg stays out of the rescanned list and count.
        assertEquals("Images 1", tabs(((ArchivedFragment) main.dashboardFragment).tabLayout).get(0));
    }

    @Test
    public void restoringTheOnlyFileOfADayKeepsTheOtherDaysFilesListed() throws Exception {
        File storage = AppDriver.storage();
        AppDriver.write(new File(storage, "DCIM/today.jpg"), "today");
        for (int i = 0; i < 12; i++) {
            // Twelve files dated one day back fall under a "Yesterday" label below today.jpg.
            AppDriver.write(new File(storage, "DCIM/old" + i + ".jpg"), "old")
                    .setLastModified(System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        }
        MainActivity main = (MainActivity) AppDriver.startMain();
        AppDriver.runService();
        // Fifteen items: two labels plus thirteen files.
        AppDriver.waitFor("the images tab", () -> ArchivedFragment.tabFragments[0].adapter.items.size() == 15);
        ArchiveFragment images = ArchivedFragment.tabFragments[0];
        assertEquals(Arrays.asList("Today", "today.jpg", "Yesterday"), shown(images).subList(0, 3));

        select(images, 1);
        action(images, R.id.menu_restore);
        AppDriver.confirm();
        // After today.jpg is restored the "Today" label still comes first, followed directly by
        // "Yesterday".
        assertEquals(Arrays.asList("Today", "Yesterday"), shown(images).subList(0, 2));
        // Fourteen items remain, so position 13 is the last row.
        images.recyclerView.scrollToPosition(13);
        AppDriver.row(images.recyclerView, 13);
        assertFalse(main.isFinishing());
        // Scrolling to and binding the last row must not finish the activity, and its card must be
        // on screen.
        assertTrue(card(images.recyclerView, 13).isShown());
    }

    /** Taps the file's card and returns the intent of the screen it asks for. */
    static Intent tap(MainActivity main, ArchiveFragment page, String name) {
        // Finds the row by name in shown(), clicks its card and returns the intent main asked to
        // start.
        card(page.recyclerView, shown(page).indexOf(name)).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** A content uri of the app's file provider for the file at this path under storage. */
    public static void assertSharedUri(String path, Uri uri) {
        assertEquals("content", uri.getScheme());
        assertEquals("com.landario.recoverbin.provider", uri.getAuthority());
        // The path only needs to end with the storage-relative path; the failure message names the
        // uri.
        assertTrue(uri + " names " + path, uri.getPath().endsWith(path));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    public static List<String> tabs(TabLayout tabLayout) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Each tab uses a custom view with title and count text views, giving strings such as
            // "Images 1".
            View tab = tabLayout.getTabAt(i).getCustomView();
            texts.add(((TextView) tab.findViewById(R.id.title)).getText() + " "
                    + ((TextView) tab.findViewById(R.id.count)).getText());
        }
        return texts;
    }

    static List<String> shown(ArchiveFragment page) {
        List<String> texts = new ArrayList<>();
        for (ListItem item : page.adapter.items) {
            // Label items give their label; every other item is cast to RecycledFile, so any other
            // ListItem type throws ClassCastException.
            texts.add(item instanceof LabelItem ? ((LabelItem) item).label : ((RecycledFile) item).fileName);
        }
        return texts;
    }

    static View card(RecyclerView list, int position) {
        return AppDriver.row(list, position).findViewById(R.id.cardView);
    }

    static void select(ArchiveFragment page, int position) {
        // The long click must report it was handled, which is what starts the page's selection.
        assertTrue(card(page.recyclerView, position).performLongClick());
    }

    static void action(ArchiveFragment page, int id) {
        // Calls the callback with the page's current action mode and a RoboMenuItem carrying only
        // the id.
        page.actionCallback.onActionItemClicked(page.actionMode, new RoboMenuItem(id));
    }
}
