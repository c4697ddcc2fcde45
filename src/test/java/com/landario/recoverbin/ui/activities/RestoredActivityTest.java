/*
 * Drives the app under Robolectric from the main screen, through the Settings restore-path card,
 * into the Restored screen, then checks its per-type file tabs and its bin-restores tab against
 * files written into storage beforehand. Each test writes its files first, opens the screen with
 * openRestored, and waits with AppDriver.waitFor because the lists load asynchronously. It then
 * acts through long clicks, action-mode items and confirmation dialogs. Detail screens are started
 * from the intent the list fired, and their result is passed back with AppDriver.returnResult so
 * the list refreshes. The static helpers turn adapter contents into plain string lists for the
 * assertions.
 */
package com.landario.recoverbin.ui.activities;

import static app.archive.ui.RecoverTabTest.assertSharedUri;
import static app.archive.ui.RecoverTabTest.tabs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.archive.ui.ArchiveFragment;
import app.archive.ui.ArchivedFragment;
import app.archive.ui.RestoredFilesFragment;
import app.archive.ui.RestoredPagerFragment;
import app.bin.fragments.BinFragment2;
import app.files.info.BasicFileInfo;
import app.files.info.FileInfo;
import app.files.info.LabelItem;
import app.files.info.ListItem;
import app.settings.SettingsFragment;

import com.landario.recoverbin.AppDriver;
import com.landario.recoverbin.AppStart;
import com.landario.recoverbin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Restored screen Settings' restore-path card opens, and its bin-restores tab. */
@RunWith(RobolectricTestRunner.class)
public class RestoredActivityTest {
    @Test
    public void restoredTabsListTheRestoredFolderAndDeleteAndShare() throws Exception {
        // The folder the Restored tabs list; each file written here should appear in the tab for
        // its type.
        File folder = new File(AppDriver.storage(), "RecoverBin/Restored");
        File one = AppDriver.write(new File(folder, "one.jpg"), "one");
        // Backdating one.jpg by five seconds makes two.jpg the newer file, and the expected order
        // two.jpg, one.jpg under a single Today label follows from that.
        one.setLastModified(System.currentTimeMillis() - 5000);
        AppDriver.write(new File(folder, "two.jpg"), "two");
        AppDriver.write(new File(folder, "clip.mp4"), "clip");
        AppDriver.write(new File(folder, "song.mp3"), "song");
        File paper = AppDriver.write(new File(folder, "paper.pdf"), "paper");
        RestoredActivity screen = openRestored();
        RestoredPagerFragment pager = (RestoredPagerFragment) screen.dashboardFragment;
        // Tab titles carry counts, here two images and one each of video, audio and document.
        AppDriver.waitFor("the restored tabs", () -> tabs(pager.tabLayout).equals(
                Arrays.asList("Images 2", "Videos 1", "Audio 1", "Documents 1")));
        RestoredFilesFragment images = RestoredPagerFragment.tabFragments[0];
        // Position 0 is a date label (a LabelItem), so file rows start at position 1.
        assertEquals(Arrays.asList("Today", "two.jpg", "one.jpg"), shown(images));

        // Delete asks, then removes the file from the folder and the list.
        select(images, "one.jpg");
        // Selecting the item only opens action mode; nothing is removed until AppDriver.confirm
        // accepts the dialog.
        action(images, R.id.menu_delte);
        AppDriver.confirm();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(one.exists());
        assertEquals(Arrays.asList("Today", "two.jpg"), shown(images));
        // The title count falls from 2 to 1 once the file is gone.
        assertEquals("Images 1", tabs(pager.tabLayout).get(0));
        // Share hands the file to a chooser as a content uri.
        select(images, "two.jpg");
        action(images, R.id.menu_share_multiple);
        // The chooser wraps the real send intent in EXTRA_INTENT, so the inner intent is read out
        // before checking it.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertSharedUri("/RecoverBin/Restored/two.jpg", send.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

        // The detail screen (a tap) shows the file, shares it, and deletes it after asking.
        RestoredFilesFragment documents = RestoredPagerFragment.tabFragments[3];
        // The index from shown matches the adapter position because shown holds one entry per
        // adapter item, labels included.
        card(documents.recyclerView, shown(documents).indexOf("paper.pdf")).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        Activity detail = AppStart.start(request);
        assertEquals(DetailRestoreActivity.class, detail.getClass());
        // "5 B" is the length of the text "paper" written into paper.pdf.
        assertEquals("5 B", text(detail, R.id.itemSize));
        assertEquals("PDF document", text(detail, R.id.itemType));
        detail.findViewById(R.id.llShare).performClick();
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertSharedUri("/RecoverBin/Restored/paper.pdf", shared.getParcelableExtra(Intent.EXTRA_STREAM));
        detail.findViewById(R.id.llDelete).performClick();
        AppDriver.confirm();
        assertTrue(detail.isFinishing());
        assertFalse(paper.exists());
        // Handing the detail screen's result back to the Restored screen is what makes the
        // documents tab reload.
        AppDriver.returnResult(screen, request, detail);
        // The list is fully empty, so the date label goes too once its last file is removed.
        assertEquals(Arrays.asList(), shown(documents));
        assertEquals("Documents 0", tabs(pager.tabLayout).get(3));
        // The static count array must agree with the tab title, both showing 0.
        assertEquals(0, RestoredPagerFragment.itemCounts[3]);
    }

    @Test
    public void binRestoresTabListsTheHistorySortsDeletesAndShares() throws Exception {
        // Files the bin restored earlier: into the Restored (Bin) folder, each kept in the history.
        File folder = new File(AppDriver.storage(), "RecoverBin/Restored (Bin)");
        // Contents of 20, 5 and 10 characters give the three files distinct sizes for the size
        // sort below.
        File beta = restoredFromBin(new File(folder, "beta.jpg"), "twenty bytes of beta");
        restoredFromBin(new File(folder, "alpha.mp4"), "alpha");
        File gamma = restoredFromBin(new File(folder, "gamma.pdf"), "ten bytes.");
        RestoredActivity screen = openRestored();
        // The home item of the bottom bar shows the bin restores fragment.
        screen.bottomNav.setSelectedItemId(R.id.navigation_home);
        BinFragment2 restores = (BinFragment2) screen.homeFragment;
        AppDriver.waitFor("the bin restores", () -> restores.adapter.items.size() == 3);
        // Before any sort, the list follows the order the paths were added to the history.
        assertEquals(Arrays.asList("beta.jpg", "alpha.mp4", "gamma.pdf"), names(restores));

        // The sort menu orders the list and groups it: by name, then by size.
        restores.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_name));
        AppDriver.waitFor("the sort by name", () -> names(restores).get(0).equals("alpha.mp4"));
        assertEquals(Arrays.asList("alpha.mp4", "beta.jpg", "gamma.pdf"), names(restores));
        // After the name sort, the first row is a group header showing "A" for alpha.mp4.
        assertEquals("A", ((TextView) AppDriver.row(restores.recyclerView, 0).findViewById(R.id.itemText)).getText().toString());
        restores.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_size));
        AppDriver.waitFor("the sort by size", () -> names(restores).get(0).equals("beta.jpg"));
        // Largest first: beta 20 bytes, gamma 10, alpha 5.
        assertEquals(Arrays.asList("beta.jpg", "gamma.pdf", "alpha.mp4"), names(restores));

        // Selection: delete asks and removes file and history entry; share then opens a chooser
        // with the file selected after it.
        binCard(restores, "gamma.pdf").performLongClick();
        restores.actionModeCallback.onActionItemClicked(restores.actionMode, new RoboMenuItem(R.id.menu_delte));
        AppDriver.confirm();
        assertFalse(gamma.exists());
        // Deleting must remove the history entry as well as the file, or the row would return on
        // the next load.
        assertFalse(AppDriver.app().getPreferences().getHistory().contains(gamma.getAbsolutePath()));
        assertEquals(Arrays.asList("beta.jpg", "alpha.mp4"), names(restores));
        binCard(restores, "alpha.mp4").performLongClick();
        restores.actionModeCallback.onActionItemClicked(restores.actionMode, new RoboMenuItem(R.id.menu_share_multiple));
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertSharedUri("/RecoverBin/Restored (Bin)/alpha.mp4",
                send.<android.net.Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0));

        // The detail screen (a tap) shows the file, shares it, and deletes it after asking.
        binCard(restores, "beta.jpg").performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        Activity detail = AppStart.start(request);
        assertEquals(DetailRestoreBinActivity.class, detail.getClass());
        assertEquals("beta.jpg", text(detail, R.id.itemName0));
        assertEquals(beta.getAbsolutePath(), text(detail, R.id.itemName));
        assertEquals("JPG image", text(detail, R.id.itemType));
        // "20 B" comes from the twenty characters of "twenty bytes of beta".
        assertEquals("20 B", text(detail, R.id.itemSize));
        detail.findViewById(R.id.llShare).performClick();
        Intent shared = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertSharedUri("/RecoverBin/Restored (Bin)/beta.jpg", shared.getParcelableExtra(Intent.EXTRA_STREAM));
        detail.findViewById(R.id.llDelete).performClick();
        AppDriver.confirm();
        assertFalse(beta.exists());
        // Only alpha.mp4's path remains in the history after gamma and beta are deleted.
        assertEquals(Arrays.asList(new File(folder, "alpha.mp4").getAbsolutePath()),
                AppDriver.app().getPreferences().getHistory());
        AppDriver.returnResult(screen, request, detail);
        assertEquals(Arrays.asList("alpha.mp4"), names(restores));
    }

    @Test
    public void aRestoreWhileTheScreenIsOpenReloadsEveryTabOnce() throws Exception {
        // One image is already in the Restored folder, and the clip in Movies has not been
        // restored yet.
        AppDriver.write(new File(AppDriver.storage(), "RecoverBin/Restored/one.jpg"), "one");
        AppDriver.write(new File(AppDriver.storage(), "Movies/clip.mp4"), "clip");
        RestoredActivity screen = openRestored();
        RestoredPagerFragment pager = (RestoredPagerFragment) screen.dashboardFragment;
        RestoredFilesFragment[] pages = RestoredPagerFragment.tabFragments;
        AppDriver.waitFor("the restored tabs", () -> tabs(pager.tabLayout).equals(
                Arrays.asList("Images 1", "Videos 0", "Audio 0", "Documents 0")));

        // The recover tab beneath restores the clip into the Restored folder.
        ArchiveFragment videos = ArchivedFragment.tabFragments[1];
        // The recover tab's video list must hold two items before the row at position 1 is
        // selected for restore.
        AppDriver.waitFor("the recover tab", () -> videos.adapter.items.size() == 2);
        card(videos.recyclerView, 1).performLongClick();
        videos.actionCallback.onActionItemClicked(videos.actionMode, new RoboMenuItem(R.id.menu_restore));
        AppDriver.confirm();
        // Waiting for the images page to finish loading as well keeps the next assertion from
        // reading a half-reloaded list.
        AppDriver.waitFor("the tabs to reload", () -> tabs(pager.tabLayout).get(1).equals("Videos 1") && !pages[0].loading);
        assertEquals(Arrays.asList("Today", "one.jpg"), shown(pages[0]));
        assertEquals(Arrays.asList("Today", "clip.mp4"), shown(pages[1]));
        // Every tab title is rebuilt, and only the videos count changes.
        assertEquals(Arrays.asList("Images 1", "Videos 1", "Audio 0", "Documents 0"), tabs(pager.tabLayout));
    }

    @Test
    public void aBinRestoreWhoseRowFailsToBindLeavesTheScreenOpen() throws Exception {
        // Restored beside the storage root, as onto a memory card: the file provider has no root
        // for it, so building its thumbnail's uri throws.
        restoredFromBin(new File(AppDriver.storage().getParentFile(), "card/far.jpg"), "far");
        RestoredActivity screen = openRestored();
        screen.bottomNav.setSelectedItemId(R.id.navigation_home);
        BinFragment2 restores = (BinFragment2) screen.homeFragment;
        AppDriver.waitFor("the bin restores", () -> restores.adapter.items.size() == 1);
        // Binding the row is what would throw; the name still shows and the activity keeps
        // running.
        View row = AppDriver.row(restores.recyclerView, 0);
        assertEquals("far.jpg", ((TextView) row.findViewById(R.id.itemName)).getText().toString());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aRotatedScreenShowsOneTabAtATime() throws Exception {
        openRestored();
        // Recreating the last started activity, as a rotation does, returns a new Restored screen
        // instance.
        RestoredActivity screen = (RestoredActivity) AppStart.STARTED.get(AppStart.STARTED.size() - 1).recreate().get();
        ShadowLooper.idleMainLooper();
        ViewGroup tabs = screen.findViewById(R.id.nav_host_fragment);
        // Only one child of the navigation host may be visible, both after recreation and after
        // switching tabs.
        assertEquals(1, shownTabs(tabs));
        screen.bottomNav.setSelectedItemId(R.id.navigation_home);
        ShadowLooper.idleMainLooper();
        assertEquals(1, shownTabs(tabs));
    }

    /**
     * Counts the visible children of the navigation host container, one per shown tab fragment.
     */
    public static int shownTabs(ViewGroup tabs) {
        int shown = 0;
        for (int i = 0; i < tabs.getChildCount(); i++) {
            shown += tabs.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    /**
     * The bin restores tab lists what the preferences history holds, so each file's absolute path
     * is recorded there after writing it.
     */
    static File restoredFromBin(File file, String text) throws Exception {
        AppDriver.write(file, text);
        AppDriver.app().getPreferences().addToHistory(file.getAbsolutePath());
        return file;
    }

    /**
     * Names in adapter order, used both for assertions and to find a row's position.
     */
    static List<String> names(BinFragment2 restores) {
        List<String> names = new ArrayList<>();
        for (FileInfo item : restores.adapter.items) {
            names.add(item.fileName);
        }
        return names;
    }

    static View binCard(BinFragment2 restores, String name) {
        return card(restores.recyclerView, names(restores).indexOf(name));
    }

    static RestoredActivity openRestored() throws Exception {
        // Settings is reached through the main screen's bottom bar after the service has run.
        MainActivity main = (MainActivity) AppDriver.startMain();
        AppDriver.runService();
        main.bottomNav.setSelectedItemId(R.id.navigation_notifications);
        // Idling the main looper lets the settings fragment attach before its restore-path card is
        // clicked.
        ShadowLooper.idleMainLooper();
        ((SettingsFragment) main.notificationsFragment).restorePathCard.performClick();
        // The card click only queues an intent; AppStart.start builds the Restored screen from it.
        return (RestoredActivity) AppStart.start(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Labels appear as their text and files as their last path segment, giving exactly one string
     * per adapter item.
     */
    public static List<String> shown(RestoredFilesFragment page) {
        List<String> texts = new ArrayList<>();
        for (ListItem item : page.adapter.items) {
            texts.add(item instanceof LabelItem ? ((LabelItem) item).label
                    : new File(((BasicFileInfo) item).absolutePath).getName());
        }
        return texts;
    }

    static View card(RecyclerView list, int position) {
        // The row's cardView carries the click and long-click listeners, so events go to it rather
        // than to the row.
        return AppDriver.row(list, position).findViewById(R.id.cardView);
    }

    static void select(RestoredFilesFragment page, String name) {
        // Asserting the long-click result fails the test when no listener handled it and selection
        // never started.
        assertTrue(card(page.recyclerView, shown(page).indexOf(name)).performLongClick());
    }

    static void action(RestoredFilesFragment page, int id) {
        // Calls the selection callback directly with a fake menu item instead of tapping a real
        // menu.
        page.selectionCallback.onActionItemClicked(page.actionMode, new RoboMenuItem(id));
    }

    public static String text(Activity activity, int id) {
        // Reads the text of a TextView on the given screen.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
