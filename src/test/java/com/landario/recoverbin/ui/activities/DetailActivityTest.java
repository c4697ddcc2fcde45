/*
 * Drives the detail screen opened from a bin row. Each test writes files, puts them in the bin
 * through the running service, opens the bin tab and waits for its rows, then taps a row. The
 * tap's for-result intent is built into a new DetailActivity, and after delete or restore the
 * result goes back to the main screen so the bin list can be checked. In both two-file tests row 0
 * holds the file passed second, and notes.txt is the row left.
 */
package com.landario.recoverbin.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import app.bin.fragments.BinFragment;
import app.files.info.ListItemHolder;

import com.landario.recoverbin.utils.Utils;

import com.landario.recoverbin.AppDriver;
import com.landario.recoverbin.R;
import com.landario.recoverbin.services.ServiceRecover;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
    private MainActivity main;
    private BinFragment bin;
    private ServiceController<ServiceRecover> service;
    /**
     * The for-result request of the last tap, kept so its intent can go back with the detail's
     * result.
     */
    private ShadowActivity.IntentForResult opened;

    /** Starts the app, puts the files in the bin through its service and opens the bin tab. */
    private void openBinWith(File... files) throws Exception {
        main = (MainActivity) AppDriver.startMain();
        service = AppDriver.runService();
        AppDriver.deleteProtected(service, files);
        main.findViewById(R.id.navigation_home).performClick();
        bin = (BinFragment) main.homeFragment;
        // Waits until loading has ended and the adapter has one row per file.
        AppDriver.waitFor("the bin's rows", () -> !bin.loading && bin.adapter.getItemCount() == files.length);
    }

    /** Taps the row as a person would and opens the detail screen the bin asked for. */
    private DetailActivity tapRow(int position) {
        // A short idle lets the recycler lay out its rows, so findViewHolderForAdapterPosition
        // returns a holder whose card can be clicked.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        ((ListItemHolder) bin.recyclerView.findViewHolderForAdapterPosition(position)).cardView.performClick();
        opened = shadowOf(main).getNextStartedActivityForResult();
        // Robolectric only records the start request, so the activity is built here from the bin's
        // intent.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, opened.intent).setup().get();
        ShadowLooper.idleMainLooper();
        return detail;
    }

    /** Returns from the detail screen to the bin with the result it set. */
    private String text(Activity activity, int id) {
        // Reads the current text of the TextView with the given id in any activity.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private File binFile(int position) {
        // The copy's path inside the bin, not the original path; the tests use it to see what
        // delete or preview touched.
        return new File(bin.adapter.items.get(position).absolutePath);
    }

    @Test
    public void detailShowsTheEntrySharesItAndDeleteDropsItFromTheList() throws Exception {
        File photo = AppDriver.write("DCIM/photo.jpg", 1536);
        File notes = AppDriver.write("Docs/notes.txt", 10);
        openBinWith(notes, photo);
        File kept = binFile(0);
        DetailActivity detail = tapRow(0);

        assertEquals("photo.jpg", text(detail, R.id.itemName0));
        assertEquals(photo.getAbsolutePath(), text(detail, R.id.itemName));
        // The 1536 bytes written show as 1536 / 1024 = 1.5 KB.
        assertEquals("1.5 KB", text(detail, R.id.itemSize));
        assertEquals(bin.adapter.items.get(0).dateText, text(detail, R.id.itemTime));
        assertEquals(detail.getString(R.string.type_image, "JPG"), text(detail, R.id.itemType));
        assertEquals(detail.getString(R.string.time_of_delete), text(detail, R.id.itemTime1));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.itemIcon).getVisibility());
        // An image shows its icon and hides the player; the song test below expects the opposite.
        assertEquals(View.GONE, detail.findViewById(R.id.playerView).getVisibility());

        detail.findViewById(R.id.llShare).performClick();
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, whose stream is a content URI rather than a file
        // path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());

        detail.findViewById(R.id.llDelete).performClick();
        AppDriver.confirm();
        assertFalse(kept.exists());
        assertTrue(detail.isFinishing());
        // Hands the detail's result back to the main screen, after which one row, notes.txt,
        // remains.
        AppDriver.returnResult(main, opened.intent, detail);
        assertEquals(1, bin.adapter.getItemCount());
        assertEquals("notes.txt", bin.adapter.items.get(0).displayName);
    }

    @Test
    public void restoreFromDetailPutsTheFileBackOffersOpenAndTheListDropsIt() throws Exception {
        File song = AppDriver.write("Music/song.mp3", 100);
        File notes = AppDriver.write("Docs/notes.txt", 10);
        openBinWith(notes, song);
        DetailActivity detail = tapRow(0);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.playerView).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.itemIcon).getVisibility());

        detail.findViewById(R.id.llRestore).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(song.exists());
        assertEquals(detail.getString(R.string.restore_success_message, song.getAbsolutePath()),
                text(detail, com.google.android.material.R.id.snackbar_text));
        assertEquals(detail.getString(R.string.open), text(detail, com.google.android.material.R.id.snackbar_action));
        AppDriver.returnResult(main, opened.intent, detail);
        assertEquals(1, bin.adapter.getItemCount());
        assertEquals("notes.txt", bin.adapter.items.get(0).displayName);
    }

    @Test
    public void aPdfEntrysDetailShowsItsPreviewImage() throws Exception {
        File report = AppDriver.write("Docs/report.pdf", 100);
        openBinWith(report);
        File kept = binFile(0);
        DetailActivity detail = tapRow(0);

        // The preview path comes from Utils.pdfPreview for the bin copy; the small preview adds
        // _small before .png, and the screen's URI points at that small file.
        String preview = Utils.pdfPreview(detail, kept);
        assertEquals(preview, detail.fileItem.previewPath);
        File small = new File(preview.replace(".png", "_small.png"));
        assertEquals(small.getAbsolutePath(), detail.fileItem.smallPreviewPath);
        assertTrue(detail.fileUri.toString().endsWith(small.getName()));
    }
}
