/*
 * Exercises the settings tab of a started app, with the bin service run through AppDriver. The
 * first test covers the bin switches and the restarts they cause. The second covers the auto
 * clear, restore folder, theme and language dialogs. The third covers the cards that start other
 * apps or show info dialogs. Helpers open the tab, check and follow a restart, and pick dialog
 * buttons or items, idling the main looper so posted work has run before each check.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.ListAdapter;
import android.widget.TextView;

import app.bin.fragments.BinFragment;
import app.prefs.AppPrefs;

import com.landario.recoverbin.AppDriver;
import com.landario.recoverbin.AppStart;
import com.landario.recoverbin.R;
import com.landario.recoverbin.services.ServiceRecover;
import com.landario.recoverbin.ui.activities.MainActivity;
import com.landario.recoverbin.ui.activities.RestoredActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Locale;

/** The settings tab (MainActivity's third tab), from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Kept before each test and restored after it, because the language dialog and the
     * English-device step both change the JVM default locale.
     */
    private Locale deviceLocale;
    /**
     * The bin service each test runs; the first test replaces it once the app has restarted the
     * bin.
     */
    private ServiceController<ServiceRecover> service;

    @Before
    public void keepDeviceLocale() {
        deviceLocale = Locale.getDefault();
    }

    /** The language dialog sets the JVM's default locale: give the device's back. */
    @After
    public void restoreDeviceLocale() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void switchesTurnTheBinOffAndOnAndPickTheKeptTypes() throws Exception {
        MainActivity main = (MainActivity) AppDriver.startMain();
        service = AppDriver.runService();
        BinFragment bin = (BinFragment) main.homeFragment;
        String emptyBin = main.getString(R.string.empty_bin);
        // Waits for the empty first load before writing a file, so the file can only appear
        // through a later reload.
        AppDriver.waitFor("the first bin load", () -> emptyBin.equals(bin.emptyView.getText().toString()));
        // A file the bin list was not told of shows once the list reloads.
        File binDir = new File(AppDriver.storage(), "RecoverBin/.bin");
        // The name is a millisecond time, the naming the auto-clear file below also uses.
        AppDriver.write(new File(binDir, System.currentTimeMillis() + ".txt"), "kept");

        SettingsFragment settings = openSettings(main);
        // Each of the five type switches is flipped once; returning to the bin tab must then
        // reload the list, showing the one unlisted file.
        settings.binImagesSwitch.performClick();
        settings.binVideosSwitch.performClick();
        settings.binAudioSwitch.performClick();
        settings.binDocsSwitch.performClick();
        settings.binCompressedSwitch.performClick();
        main.bottomNav.findViewById(R.id.navigation_home).performClick();
        AppDriver.waitFor("the bin list to reload", () -> bin.recyclerView.getAdapter().getItemCount() == 1);

        // Off: the service is stopped and the app restarts with the bin off.
        openSettings(main).activateBinSwitch.performClick();
        // Turning the bin off stops the ServiceRecover component; the matching component names
        // prove which service stopped.
        assertEquals(new Intent(main, ServiceRecover.class).getComponent(),
                shadowOf(AppDriver.app()).getNextStoppedService().getComponent());
        MainActivity restarted = restarted(main);
        settings = openSettings(restarted);
        assertFalse(settings.activateBinSwitch.isChecked());
        assertEquals(main.getString(R.string.activate_bin_disabled), settings.activateBinSummary.getText().toString());
        // With the bin off, the restarted settings show every type switch unchecked.
        assertFalse(settings.binImagesSwitch.isChecked() || settings.binVideosSwitch.isChecked()
                || settings.binAudioSwitch.isChecked() || settings.binDocsSwitch.isChecked()
                || settings.binCompressedSwitch.isChecked());

        // On: the app restarts, and the restarted app asks for the bin service.
        shadowOf(AppDriver.app()).clearStartedServices();
        settings.activateBinSwitch.performClick();
        MainActivity again = restarted(restarted);
        assertTrue(openSettings(again).activateBinSwitch.isChecked());
        // The old controller is for the service the app stopped; runService then waits until the
        // restarted app has asked for the service again, and fails if it never does.
        service.destroy(); // the one the app stopped
        service = AppDriver.runService();
    }

    @Test
    public void dialogsSetAutoClearRestoreFolderThemeAndLanguage() throws Exception {
        MainActivity main = (MainActivity) AppDriver.startMain();
        service = AppDriver.runService();
        SettingsFragment settings = openSettings(main);
        String off = main.getString(R.string.auto_clear_disabled);

        // Auto clear: Cancel leaves it off; a period turns it on and the bin drops older files.
        settings.autoClearSwitch.performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(settings.autoClearSwitch.isChecked());
        assertEquals(off, settings.autoClearSummary.getText().toString());
        // Its modification time is now, so only its name, a time 8 days ago, can make it older
        // than the 7-day period chosen next.
        File old = AppDriver.write(new File(AppDriver.storage(),
                "RecoverBin/.bin/" + (System.currentTimeMillis() - 8 * ServiceRecover.DAY) + ".txt"), "old");
        settings.autoClearSwitch.performClick();
        clickItem(latestDialog(), "7 days");
        assertTrue(settings.autoClearSwitch.isChecked());
        assertEquals(main.getString(R.string.auto_clear_summary) + " 7 days", settings.autoClearSummary.getText().toString());
        // Clearing runs in the background, so the test waits rather than checking at once.
        AppDriver.waitFor("auto clear to empty the bin", () -> !old.exists());
        // Turning auto clear off takes one click with no dialog.
        settings.autoClearSwitch.performClick();
        assertFalse(settings.autoClearSwitch.isChecked());
        assertEquals(off, settings.autoClearSummary.getText().toString());

        // Restore destination: the Restored (Bin) folder.
        settings.restoreBinPathCard.performClick();
        AlertDialog restoreDialog = latestDialog();
        clickItem(restoreDialog, "Restore folder");
        assertFalse(restoreDialog.isShowing());
        // The summary is formatted with the absolute path of the Restored (Bin) folder under the
        // storage root.
        String restoreFolder = main.getString(R.string.restore_bin_path_summary_restore_folder,
                new File(AppDriver.storage(), "RecoverBin/Restored (Bin)").getAbsolutePath());
        assertEquals(restoreFolder, settings.restorePathBinSummary.getText().toString());

        // Theme: the app restarts and every screen takes the theme.
        settings.themeCard.performClick();
        clickItem(latestDialog(), "Dark teal");
        MainActivity restarted = restarted(main);
        // The colour the test expects Dark teal to give the theme's colorPrimary.
        assertEquals(0xFF00695C, colorPrimary(restarted));
        settings = openSettings(restarted);
        assertEquals("Dark teal", settings.themeSummary.getText().toString());
        // The restore folder and the auto clear state survive the restart.
        assertEquals(restoreFolder, settings.restorePathBinSummary.getText().toString());
        assertFalse(settings.autoClearSwitch.isChecked());
        settings.restorePathCard.performClick();
        // The restore path card starts RestoredActivity; AppStart.start builds it from the intent,
        // so the test can check that it takes the theme too.
        Activity restored = AppStart.start(shadowOf(restarted).getNextStartedActivity());
        assertEquals(RestoredActivity.class, restored.getClass());
        assertEquals(0xFF00695C, colorPrimary(restored));

        // Language: the app restarts in it, and a later start (a new process on an English device) keeps it.
        settings.languageCard.performClick();
        clickItem(latestDialog(), "Deutsch");
        MainActivity german = restarted(restarted);
        assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Deutsch", openSettings(german).languageSummary.getText().toString());
        // An English default stands for a new process on an English device; the launch from the
        // launcher must still come up in German, so the language is kept in the app's own
        // settings.
        Locale.setDefault(Locale.ENGLISH);
        Activity later = AppStart.next(AppStart.launch());
        assertEquals("de", later.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Deutsch", openSettings((MainActivity) later).languageSummary.getText().toString());
    }

    @Test
    public void cardsOpenTheStoreShareMailAndPolicyAndShowLicencesCreditsAndVersion() throws Exception {
        MainActivity main = (MainActivity) AppDriver.startMain();
        service = AppDriver.runService();
        SettingsFragment settings = openSettings(main);

        settings.rateUsCard.performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.landario.recoverbin", rate.getDataString());

        settings.shareUsCard.performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual share intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.landario.recoverbin"));

        settings.contactUsCard.performClick();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(main.getString(R.string.email), mail.getData().getSchemeSpecificPart());

        settings.privacyPolicyCard.performClick();
        Intent policy = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        // Only the https scheme of the policy link is checked.
        assertTrue(policy.getDataString().startsWith("https://"));

        settings.openSourceLicenseCard.performClick();
        assertInfoDialog(main, R.string.open_source_licenses, R.string.open_source_license_message);
        settings.creditsCard.performClick();
        assertInfoDialog(main, R.string.credits, R.string.translation_credit);

        assertEquals("Version 1.0.45.gp", settings.versionText.getText().toString());
    }

    /**
     * navigation_notifications selects the settings tab; idling lets the fragment transaction
     * commit before isVisible is checked.
     */
    static SettingsFragment openSettings(MainActivity main) {
        main.bottomNav.findViewById(R.id.navigation_notifications).performClick();
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = (SettingsFragment) main.notificationsFragment;
        assertTrue(settings.isVisible());
        return settings;
    }

    /** Checks the restart a setting asks for and lets it happen: the old screens close, MainActivity starts anew. */
    static MainActivity restarted(MainActivity main) throws Exception {
        // Runs the posted restart work so the toast, the finishing and the started intent are all
        // in place.
        ShadowLooper.idleMainLooper();
        assertEquals(main.getString(R.string.restarting_app), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // The restart needs FLAG_ACTIVITY_NEW_TASK for MainActivity to start anew.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return (MainActivity) AppStart.start(intent);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a dialog button; the dialog hands the press to its listener through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    static void clickItem(AlertDialog dialog, String label) {
        // Finds the item by its shown label, so labels must match the adapter items' toString
        // exactly.
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(items.getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        // Reached only when no item has the label, failing the test with that label.
        throw new AssertionError("no item " + label);
    }

    static int colorPrimary(Activity activity) {
        TypedValue value = new TypedValue();
        // resolveRefs true makes data hold the final colour rather than a resource reference; the
        // assert fails if the theme lacks the attribute.
        assertTrue(activity.getTheme().resolveAttribute(R.attr.colorPrimary, value, true));
        return value.data;
    }

    static void assertInfoDialog(Activity activity, int title, int message) {
        AlertDialog dialog = latestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), shadowOf(dialog).getTitle().toString());
        // The message is read from the TextView with id R.id.message inside the dialog.
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        // The positive button must close the info dialog, which the next line checks.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }
}
