/*
 * Robolectric tests for BinFragment, the bin tab: protected files deleted through the scan service
 * land in the bin, then the tests sort it, act on a selection, empty it and turn the bin on from
 * its off panel. openBinWith must run before the helpers, since it sets the main, service and bin
 * fields they all read. waitForRows polls until loading is false and the adapter holds the
 * expected count; rows() then reads the bound view holders, adding a row's group label in
 * parentheses only where that label is visible, so a label marks where a group starts.
 */
package app.bin.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.files.info.ListItemHolder;

import com.landario.recoverbin.AppDriver;
import com.landario.recoverbin.R;
import com.landario.recoverbin.services.ServiceRecover;
import com.landario.recoverbin.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BinFragmentTest {
    private MainActivity main;
    private BinFragment bin;
    /**
     * Set by openBinWith and needed by deleteProtected; the off-panel test never starts the
     * service.
     */
    private ServiceController<ServiceRecover> service;

    /** Starts the app and its bin service, deletes the protected files and opens the bin tab. */
    private void openBinWith(File... files) throws Exception {
        main = (MainActivity) AppDriver.startMain();
        service = AppDriver.runService();
        AppDriver.deleteProtected(service, files);
        // Clicking the home item opens the bin tab, after which homeFragment holds the
        // BinFragment.
        main.findViewById(R.id.navigation_home).performClick();
        bin = (BinFragment) main.homeFragment;
        waitForRows(files.length);
    }

    private void waitForRows(int count) throws InterruptedException {
        AppDriver.waitFor(count + " rows in the bin", () -> !bin.loading && bin.adapter.getItemCount() == count);
        // Idling binds the rows so their view holders can be read.
        ShadowLooper.idleMainLooper();
    }

    /** The rows as shown: the name, and the group label where a new group starts. */
    private List<String> rows() {
        // Runs posted layout work first; holders are looked up by adapter position and must
        // already be laid out to be read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        List<String> rows = new ArrayList<>();
        RecyclerView list = bin.recyclerView;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            ListItemHolder row = (ListItemHolder) list.findViewHolderForAdapterPosition(i);
            // A visible label yields e.g. "apple.txt (A)"; a hidden one leaves just the name.
            String label = row.infoText.getVisibility() == View.VISIBLE ? " (" + row.infoText.getText() + ")" : "";
            rows.add(row.nameText.getText() + label);
        }
        return rows;
    }

    private ListItemHolder row(int position) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return (ListItemHolder) bin.recyclerView.findViewHolderForAdapterPosition(position);
    }

    private List<String> binFiles() {
        // The bin folder is the preferences' last path; the count of its entries shows what
        // deletes and empty-bin removed from disk.
        return Arrays.asList(new File(AppDriver.app().getPreferences().getLastPath()).list());
    }

    /** Presses a button of the selection bar, through the fragment's own handler. */
    private void selectionBar(int item) {
        bin.actionModeCallback.onActionItemClicked(bin.actionMode, new RoboMenuItem(item));
    }

    @Test
    public void eachSortItemOrdersTheBinWithItsGroupLabels() throws Exception {
        // Sizes 20 KB, 1 KB and 150 KB put one file in each size bucket asserted below.
        File apple = AppDriver.write("Bravo/apple.txt", 20 * 1024);
        File zebra = AppDriver.write("Alpha/zebra.jpg", 1024);
        File mango = AppDriver.write("Charlie/mango.mp3", 150 * 1024);
        openBinWith(apple, zebra, mango);
        String root = AppDriver.storage().getAbsolutePath();

        bin.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_size));
        waitForRows(3);
        // Size sort runs largest first: 150 KB in "100 KB - 1 MB", 20 KB in "10 KB - 100 KB", 1 KB
        // in "< 10 KB".
        assertEquals(Arrays.asList("mango.mp3 (100 KB - 1 MB)", "apple.txt (10 KB - 100 KB)", "zebra.jpg (< 10 KB)"), rows());

        bin.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_name));
        waitForRows(3);
        assertEquals(Arrays.asList("apple.txt (A)", "mango.mp3 (M)", "zebra.jpg (Z)"), rows());

        bin.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_folder));
        waitForRows(3);
        // Folder labels are the folder name, four spaces, then its full path in parentheses.
        assertEquals(Arrays.asList("zebra.jpg (Alpha    (" + root + "/Alpha))", "apple.txt (Bravo    (" + root + "/Bravo))",
                "mango.mp3 (Charlie    (" + root + "/Charlie))"), rows());

        bin.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_type));
        waitForRows(3);
        assertEquals(Arrays.asList("zebra.jpg (jpg)", "mango.mp3 (mp3)", "apple.txt (txt)"), rows());

        bin.onOptionsItemSelected(new RoboMenuItem(R.id.menu_sort_date));
        waitForRows(3);
        String today = main.getString(R.string.today);
        // All three share one "Today" group, so only the first row, mango.mp3 (written last),
        // carries the label.
        assertEquals(Arrays.asList("mango.mp3 (" + today + ")", "zebra.jpg", "apple.txt"), rows());
    }

    @Test
    public void selectionSharesRestoresAndDeletesAndTheMenuEmptiesTheBin() throws Exception {
        File apple = AppDriver.write("Docs/apple.txt", 10);
        File berry = AppDriver.write("Docs/berry.txt", 20);
        File cherry = AppDriver.write("Docs/cherry.txt", 30);
        File damson = AppDriver.write("Docs/damson.txt", 40);
        openBinWith(apple, berry, cherry, damson);
        // damson.txt, written last, heads the list and holds the only "Today" label.
        assertEquals(Arrays.asList("damson.txt (" + main.getString(R.string.today) + ")", "cherry.txt", "berry.txt", "apple.txt"), rows());

        // A long press starts the selection; select all, then share hands the files' content uris to a chooser.
        row(0).cardView.performLongClick();
        // The action mode's title is the number of selected rows.
        assertEquals("1", bin.actionMode.getTitle());
        selectionBar(R.id.menu_select_all);
        assertEquals("4", bin.actionMode.getTitle());
        selectionBar(R.id.menu_share_multiple);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(4, uris.size());
        assertEquals("content", uris.get(0).getScheme());
        // Sharing closes the selection bar, leaving actionMode null.
        assertNull(bin.actionMode);

        // Restore asks, then puts the file back at its original path; with the setting off, into Restored (Bin).
        row(0).cardView.performLongClick();
        selectionBar(R.id.menu_restore);
        AppDriver.confirm();
        // Row 0 was damson.txt; the first restore puts it back at its original path.
        assertEquals("damson.txt", damson.exists() ? damson.getName() : "missing");
        // With the hint flag cleared, the next restore of row 0 (now cherry.txt) goes to
        // "RecoverBin/Restored (Bin)" under storage instead.
        AppDriver.app().getPreferences().setHintShown(false);
        row(0).cardView.performLongClick();
        selectionBar(R.id.menu_restore);
        AppDriver.confirm();
        assertTrue(new File(AppDriver.storage(), "RecoverBin/Restored (Bin)/cherry.txt").exists());
        assertFalse(cherry.exists());
        ShadowLooper.idleMainLooper();
        // berry.txt is now first and so takes the "Today" label.
        assertEquals(Arrays.asList("berry.txt (" + main.getString(R.string.today) + ")", "apple.txt"), rows());

        // Delete asks, then removes the entry's file from the bin.
        row(1).cardView.performLongClick();
        selectionBar(R.id.menu_delte);
        AppDriver.confirm();
        assertEquals(Arrays.asList("berry.txt (" + main.getString(R.string.today) + ")"), rows());
        assertEquals(1, binFiles().size());

        // Empty bin asks and empties it; with nothing left it says so.
        bin.onOptionsItemSelected(new RoboMenuItem(R.id.menu_empty_bin));
        AppDriver.confirm();
        waitForRows(0);
        assertEquals(0, binFiles().size());
        bin.onOptionsItemSelected(new RoboMenuItem(R.id.menu_empty_bin));
        // A second empty-bin on an empty bin asks nothing and only shows this toast.
        assertEquals(main.getString(R.string.empty_bin_nothing_toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whileTheBinIsOffItsPanelTurnsItOnAndRestartsTheApp() throws Exception {
        // Turning notifications off before start makes the bin tab show its activate panel.
        AppDriver.app().getPreferences().setNotifyEnabled(false);
        main = (MainActivity) AppDriver.startMain();
        main.findViewById(R.id.navigation_home).performClick();
        ShadowLooper.idleMainLooper();
        bin = (BinFragment) main.homeFragment;
        assertEquals(View.VISIBLE, bin.activateLayout.getVisibility());

        bin.activateButton.performClick();
        assertTrue(AppDriver.app().getPreferences().isNotifyEnabled());
        // The activate button switches the setting on, finishes main and starts MainActivity
        // again.
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}
