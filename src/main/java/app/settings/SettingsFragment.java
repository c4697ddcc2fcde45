/*
 * Builds the settings screen and keeps every widget in step with the stored preferences.
 * onCreateView inflates the layout, takes the shared AppPrefs from the App object, binds the
 * switches, summaries and cards, and calls refreshSettings to copy stored state into the widgets
 * before it attaches the click and change handlers. Each switch or dialog choice writes straight
 * back to AppPrefs. Toggling the bin, picking a theme or picking a language then finishes the
 * task's activities and relaunches MainActivity. refreshSettings also runs on each onResume, so it
 * detaches the auto-clear and activate-bin listeners while it sets their checked state, which
 * stops those updates from firing the handlers.
 */
package app.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.landario.recoverbin.utils.Utils;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.ui.activities.MainActivity;
import com.landario.recoverbin.ui.activities.RestoredActivity;
import com.google.android.material.switchmaterial.SwitchMaterial;

import app.bin.fragments.BinFragment;
import app.prefs.AppPrefs;
import app.scan.AppHelper;

public class SettingsFragment extends Fragment {
    /**
     * The bin switch, the five file-type switches and the auto-clear switch are bound in
     * onCreateView and stay null until it has run, so refreshSettings and every handler depend on
     * that call having happened first.
     */
    public SwitchMaterial activateBinSwitch, binImagesSwitch, binVideosSwitch, binAudioSwitch, binDocsSwitch, binCompressedSwitch, autoClearSwitch;
    public TextView activateBinSummary, languageSummary,
            restorePathSummary,
            restorePathBinSummary,
            autoClearSummary, versionText, themeSummary;

    public View rootView;
    public LinearLayout privacyPolicyCard,
            openSourceLicenseCard,
            creditsCard, contactUsCard,
            restorePathCard,
             restoreBinPathCard, rateUsCard, shareUsCard, themeCard, languageCard;

    /**
     * Preference store shared with the rest of the app, fetched from the App object in
     * onCreateView; every handler in this fragment reads and writes through it.
     */
    public AppPrefs binPrefs;
    /**
     * Parallel arrays loaded from resources: entry i of languageNames is the display name for code
     * i of languageCodes, and findLanguageIndex, getLanguageCode and the summary lookups all
     * depend on that pairing.
     */
    public String[] languageNames;
    public String[] languageCodes;
    /**
     * restoreBinPathIndex is 0 for the original-path mode (hint shown) and 1 for the
     * restore-folder mode. autoClearIndex is 0 when auto-clear is disabled, otherwise a position
     * in auto_clear_periods. themeIndex is a position in the themes array.
     */
    public int restoreBinPathIndex = 0, autoClearIndex, themeIndex;

    @Override
    public void onResume() {
        super.onResume();
        refreshSettings();
    }

    /**
     * The user's tap never leaves the switch checked. Checking it puts the switch back to
     * unchecked and opens the period dialog, and only a nonzero choice in that dialog turns the
     * switch on. Unchecking stores 0, which means disabled.
     */
    public CompoundButton.OnCheckedChangeListener autoClearListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The listener is detached around setChecked so that the programmatic change does
                // not re-enter this handler and reopen the dialog. The same detach-set-reattach
                // pattern is used for every programmatic switch update in this class.
                autoClearSwitch.setOnCheckedChangeListener(null);
                autoClearSwitch.setChecked(false);
                autoClearSwitch.setOnCheckedChangeListener(autoClearListener);

                showAutoClearDialog();
            } else {

                autoClearSwitch.setOnCheckedChangeListener(null);
                autoClearSwitch.setChecked(false);
                autoClearSwitch.setOnCheckedChangeListener(autoClearListener);

                // Disabling keeps the field, the stored open count and the summary together at 0,
                // so refreshSettings shows the same state later.
                autoClearIndex = 0;
                binPrefs.setOpenCount(autoClearIndex);
                autoClearSummary.setText(R.string.auto_clear_disabled);

            }

        }
    };
    /**
     * Stores the enabled flag, stops the recover service through AppHelper when the flag is turned
     * off, and then restarts the app so the new setting takes effect from a fresh MainActivity.
     */
    public CompoundButton.OnCheckedChangeListener activateBinListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            binPrefs.setNotifyEnabled(isChecked);
            if (!isChecked) {
                AppHelper.stopRecoverService(getActivity());


            }

            // An exception while showing the toast is swallowed, so the restart below still runs.
            try {
                Toast.makeText(getActivity(), R.string.restarting_app, Toast.LENGTH_LONG).show();
            } catch (Exception ignored) {
            }
            // finishAffinity closes every activity in this task. The relaunch adds NEW_TASK and
            // CLEAR_TOP with a fade-in/fade-out animation, and any Throwable from it is ignored.
            getActivity().finishAffinity();
            try {
                Bundle bndlanimation = ActivityOptionsCompat.makeCustomAnimation(getActivity(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), bndlanimation);
            } catch (Throwable ignore) {
            }


        }
    };


    /**
     * The single-choice list opens with the current autoClearIndex preselected. The dialog is not
     * cancelable, so the user must pick a different row or press Cancel. Tapping the row that is
     * already selected does nothing and leaves the dialog open.
     */
    public void showAutoClearDialog() {
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.auto_clear_periods, autoClearIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if (position != autoClearIndex) {


                            // Positions 0 to 3 map to themselves and any other position falls back
                            // to 0. For example, picking position 2 stores open count 2, checks
                            // the switch, and sets the summary to auto_clear_summary followed by a
                            // space and periods[2].
                            switch (position) {
                                case 0:
                                    autoClearIndex = 0;
                                    break;
                                case 1:
                                    autoClearIndex = 1;
                                    break;
                                case 2:
                                    autoClearIndex = 2;
                                    break;
                                case 3:
                                    autoClearIndex = 3;
                                    break;
                                default:
                                    autoClearIndex = 0;
                            }

                            // Saved with setOpenCount; refreshSettings reads it back with
                            // getOpenCount and uses it as an index into the same periods array.
                            binPrefs.setOpenCount(autoClearIndex);
                            // Row 0 of the periods array means disabled, so choosing it turns the
                            // switch off instead of showing a period.
                            if (autoClearIndex == 0) {
                                autoClearSummary.setText(R.string.auto_clear_disabled);
                                autoClearSwitch.setOnCheckedChangeListener(null);
                                autoClearSwitch.setChecked(false);
                                autoClearSwitch.setOnCheckedChangeListener(autoClearListener);

                            } else {
                                autoClearSwitch.setOnCheckedChangeListener(null);
                                autoClearSwitch.setChecked(true);
                                autoClearSwitch.setOnCheckedChangeListener(autoClearListener);


                                // The array is fetched again here so that the summary shows the
                                // same label the user just tapped.
                                String[] autoClearPeriods = getResources().getStringArray(R.array.auto_clear_periods);
                                String value = autoClearPeriods[autoClearIndex];
                                autoClearSummary.setText(getString(R.string.auto_clear_summary) + " " + value);
                            }
                            dialog.dismiss();
                        }

                    }
                }).setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel always leaves auto-clear disabled and stores 0, matching the unchecked
                // state the switch was reset to before the dialog opened.
                autoClearSwitch.setOnCheckedChangeListener(null);
                autoClearSwitch.setChecked(false);
                autoClearSwitch.setOnCheckedChangeListener(autoClearListener);

                autoClearIndex = 0;
                binPrefs.setOpenCount(autoClearIndex);
                autoClearSummary.setText(R.string.auto_clear_disabled);
            }
        }).show();
    }


    /**
     * Offers two restore targets. Position 0 stores hint-shown true, meaning files are restored to
     * their original path. Position 1 stores false, meaning files are restored into the folder
     * from getBinDirectory. Tapping the current choice leaves the dialog open.
     */
    public void showRestorePathDialog() {
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.restore_bin_paths, restoreBinPathIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        if (position != restoreBinPathIndex)
                        {
                            // Any exception in this block is swallowed before dismiss runs, so the
                            // dialog then stays open without a visible error.
                            try {
                                switch (position) {
                                    case 0:
                                        restoreBinPathIndex = 0;
                                        break;
                                    case 1:
                                        restoreBinPathIndex = 1;
                                        break;
                                    default:
                                        restoreBinPathIndex = 0;
                                }
                                // Only a boolean is persisted. refreshSettings rebuilds
                                // restoreBinPathIndex from it with the inverse mapping.
                                binPrefs.setHintShown(restoreBinPathIndex == 0);


                                //check hint mode
                                if (binPrefs.isHintShown()) {
                                    restorePathBinSummary.setText(R.string.restore_bin_path_summary_original_path);
                                } else {
                                    // The restore-folder summary is a format string filled with
                                    // the current bin directory path.
                                    restorePathBinSummary.setText(getString(R.string.restore_bin_path_summary_restore_folder, binPrefs.getBinDirectory()));
                                }

                                dialog.dismiss();
                            } catch (Exception ignored) {
                            }
                        }

                    }
                })
                .show();
    }

    /**
     * Preselects the current language through findLanguageIndex. Any tap, including one on the
     * current language, dismisses the dialog and applies the choice, and applying it restarts the
     * app.
     */
    public void showLanguageDialog() {
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(languageNames, findLanguageIndex(languageCodes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        dialog.dismiss();


                        // The code uses the list view's checked position rather than the click
                        // position argument, then maps it to a code through the parallel
                        // languageCodes array.
                        AlertDialog alert = (AlertDialog) dialog;

                        int selectedPosition = alert.getListView().getCheckedItemPosition();
                        setLanguage(getLanguageCode(selectedPosition));


                    }
                })
                .show();
    }

    /**
     * Lets the user pick one of the entries in the themes array. Tapping the current theme does
     * nothing. Any other choice is saved and then restarts the app, using the same sequence as the
     * bin switch.
     */
    public void showThemeDialog() {
        new AlertDialog.Builder(getActivity())
                .setSingleChoiceItems(R.array.themes, themeIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {

                        if (position != themeIndex)

                        {
                            try {
                                // Positions 0 to 16 map to themselves and any larger position
                                // falls back to 0. For example, tapping row 5 sets the summary to
                                // themes[5], stores 5, and relaunches MainActivity.
                                switch (position) {
                                    case 0:
                                        themeIndex = 0;
                                        break;
                                    case 1:
                                        themeIndex = 1;
                                        break;
                                    case 2:
                                        themeIndex = 2;
                                        break;
                                    case 3:
                                        themeIndex = 3;
                                        break;
                                    case 4:
                                        themeIndex = 4;
                                        break;
                                    case 5:
                                        themeIndex = 5;
                                        break;
                                    case 6:
                                        themeIndex = 6;
                                        break;
                                    case 7:
                                        themeIndex = 7;
                                        break;
                                    case 8:
                                        themeIndex = 8;
                                        break;
                                    case 9:
                                        themeIndex = 9;
                                        break;
                                    case 10:
                                        themeIndex = 10;
                                        break;
                                    case 11:
                                        themeIndex = 11;
                                        break;
                                    case 12:
                                        themeIndex = 12;
                                        break;
                                    case 13:
                                        themeIndex = 13;
                                        break;
                                    case 14:
                                        themeIndex = 14;
                                        break;
                                    case 15:
                                        themeIndex = 15;
                                        break;
                                    case 16:
                                        themeIndex = 16;
                                        break;
                                    default:
                                        themeIndex = 0;
                                }
                                themeSummary.setText(getResources().getStringArray(R.array.themes)[themeIndex]);
                                // The index is written to preferences before the restart, because
                                // this fragment's fields are lost once finishAffinity tears down
                                // its activity.
                                binPrefs.setThemeIndex( themeIndex);
                                try {
                                    Toast.makeText(getActivity(), R.string.restarting_app, Toast.LENGTH_LONG).show();
                                } catch (Exception ignored) {
                                }
                                getActivity().finishAffinity();
                                try {
                                    Bundle bndlanimation = ActivityOptionsCompat.makeCustomAnimation(getActivity(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                                    startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), bndlanimation);
                                } catch (Throwable ignore) {
                                }

                                // The dialog is dismissed only after the restart has been started.
                                // Any exception earlier in the block skips the dismiss.
                                dialog.dismiss();
                            } catch (Exception ignored) {
                            }
                        }
                    }
                })
                .show();
    }

    /**
     * Copies stored preferences into the bin, file-type, auto-clear, restore-path and language
     * widgets. It needs onCreateView to have bound every view and binPrefs, and it leaves the
     * auto-clear and activate-bin listeners attached when it returns.
     */
    public void refreshSettings() {

        // The inverse of the mapping in showRestorePathDialog: hint shown gives 0 and hint hidden
        // gives 1.
        restoreBinPathIndex = !binPrefs.isHintShown() ? 1 : 0;

        // Each file-type switch reads a fixed preference key, and the same literal must be used by
        // that switch's listener in onCreateView. CompoundButton only calls its listener on an
        // actual state change, so reapplying the stored value from onResume does not fire those
        // handlers.
        binImagesSwitch.setChecked(binPrefs.isKeyEnabled("uyfuy7787"));
        binVideosSwitch.setChecked(binPrefs.isKeyEnabled("ddrrffe56"));
        binAudioSwitch.setChecked(binPrefs.isKeyEnabled("99kiy7b"));
        binDocsSwitch.setChecked(binPrefs.isKeyEnabled("xxdrf45"));
        binCompressedSwitch.setChecked(binPrefs.isKeyEnabled("66hy7rb"));

        // The stored count is used directly as an index into auto_clear_periods, so any nonzero
        // value must be less than that array's length.
        autoClearIndex = binPrefs.getOpenCount();
        if (autoClearIndex == 0) {
            autoClearSummary.setText(R.string.auto_clear_disabled);
            autoClearSwitch.setOnCheckedChangeListener(null);
            autoClearSwitch.setChecked(false);
        } else {
            String[] autoClearPeriods = getResources().getStringArray(R.array.auto_clear_periods);
            String value = autoClearPeriods[autoClearIndex];
            autoClearSummary.setText(getString(R.string.auto_clear_summary) + " " + value);
            autoClearSwitch.setOnCheckedChangeListener(null);
            autoClearSwitch.setChecked(true);

        }
        // Reattached once after either branch, because both branches detach the listener before
        // calling setChecked.
        autoClearSwitch.setOnCheckedChangeListener(autoClearListener);


        // The bin switch is set with its listener detached, because firing activateBinListener
        // here would stop the service or restart the app on every resume.
        if (binPrefs.isNotifyEnabled()) {

            activateBinSwitch.setOnCheckedChangeListener(null);
            activateBinSwitch.setChecked(true);
            activateBinSwitch.setOnCheckedChangeListener(activateBinListener);
            activateBinSummary.setText(R.string.activate_bin_enabled);
        } else {

            activateBinSwitch.setOnCheckedChangeListener(null);
            activateBinSwitch.setChecked(false);
            activateBinSwitch.setOnCheckedChangeListener(activateBinListener);
            activateBinSummary.setText(R.string.activate_bin_disabled);
        }


        //check hint mode
        if (binPrefs.isHintShown()) {
            restorePathBinSummary.setText(R.string.restore_bin_path_summary_original_path);
        } else {
            restorePathBinSummary.setText(getString(R.string.restore_bin_path_summary_restore_folder, binPrefs.getBinDirectory()));
        }


        //language
        try {
            // If the lookup throws, the summary falls back to the first language name.
            languageSummary.setText(languageNames[findLanguageIndex(languageCodes)]);
        } catch (Exception ignored) {
            languageSummary.setText(languageNames[0]);
        }

    }

    /**
     * Searches languageCodes in order for the current language from Utils.language, ignoring case,
     * and returns the first match. It returns 0 when nothing matches. For example, with current
     * language "EN" and codes {"de", "en"}, the result is 1. An unknown language therefore shows
     * as the first entry.
     */
    public int findLanguageIndex(String[] languageCodes) {
        String lang = Utils.language(getActivity());
        int index = 0;
        for (int i = 0; i < languageCodes.length; i++) {
            if (lang.equalsIgnoreCase(languageCodes[i])) {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Everything below depends on the order used here. Prefs and views are bound first,
        // refreshSettings applies the stored state, and only then are the change listeners
        // attached.
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        // The application context is cast to App, so this fragment only works when the app's
        // Application class is App.
        binPrefs = ((App) getActivity().getApplicationContext()).getPreferences();

        themeCard = (LinearLayout) rootView.findViewById(R.id.cardViewTheme);
        themeSummary = (TextView) rootView.findViewById(R.id.themeSummary);

        languageNames = getResources().getStringArray(R.array.language);
        languageCodes = getResources().getStringArray(R.array.languageCodes);


        privacyPolicyCard = (LinearLayout) rootView.findViewById(R.id.cardViewPrivacyPolicy);
        openSourceLicenseCard = (LinearLayout) rootView.findViewById(R.id.cardViewOpenSourceLicense);
        creditsCard = (LinearLayout) rootView.findViewById(R.id.cardViewCredits);

        contactUsCard = (LinearLayout) rootView.findViewById(R.id.cardViewContactUs);
        restorePathCard = (LinearLayout) rootView.findViewById(R.id.cardViewRestorePath);
        restoreBinPathCard = (LinearLayout) rootView.findViewById(R.id.cardViewRestoreBinPath);
        rateUsCard = (LinearLayout) rootView.findViewById(R.id.cardViewRateUs);

        shareUsCard = (LinearLayout) rootView.findViewById(R.id.cardViewShareUs);
        languageCard = (LinearLayout) rootView.findViewById(R.id.cardViewLanguage);

        binImagesSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinImages);
        binVideosSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinVideos);
        binAudioSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinAudio);
        binDocsSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinDocs);
        binCompressedSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchBinCompressed);

        autoClearSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchAutoClear);
        autoClearSummary = (TextView) rootView.findViewById(R.id.autoClearSummary);


        restorePathSummary = (TextView) rootView.findViewById(R.id.restorePathSummary);

        languageSummary = (TextView) rootView.findViewById(R.id.languageSummary);

        restorePathBinSummary = (TextView) rootView.findViewById(R.id.restorePathBinSummary);

        // Builds a three-line summary: the home title with the bin directory, the dashboard title
        // with the base directory, and then the view-restored-files prompt.
        restorePathSummary.setText(getString(R.string.title_home) + " : " + binPrefs.getBinDirectory() + "\n" + getString(R.string.title_dashboard) + " : " + binPrefs.getBaseDirectory() + "\n" + getString(R.string.view_restored_files));
        versionText = (TextView) rootView.findViewById(R.id.version);
        versionText.setText(getString(R.string.version, "1.0.45.gp"));

        //set proper states
        activateBinSwitch = (SwitchMaterial) rootView.findViewById(R.id.switchActivateBin);
        activateBinSummary = (TextView) rootView.findViewById(R.id.activateBinSummary);

        // Runs before the file-type listeners exist, so the initial setChecked calls for those
        // switches cannot write preferences or raise the rebuild flags.
        refreshSettings();

        autoClearSwitch.setOnCheckedChangeListener(autoClearListener);
        activateBinSwitch.setOnCheckedChangeListener(activateBinListener);
        // Each file-type switch stores its flag under the same key that refreshSettings reads. It
        // then sets App.binRebuildRequested and both BinFragment flags to true and
        // App.binListReady to false, without restarting the app.
        binImagesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binPrefs.setNamedFlag("uyfuy7787", isChecked);
                App.binRebuildRequested = true;
                App.binListReady = false;
                BinFragment.reloadRequested = true;
                BinFragment.needsRefresh = true;
            }
        });

        binVideosSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binPrefs.setNamedFlag("ddrrffe56", isChecked);
                App.binRebuildRequested = true;
                App.binListReady = false;
                BinFragment.reloadRequested = true;
                BinFragment.needsRefresh = true;
            }
        });

        binAudioSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binPrefs.setNamedFlag("99kiy7b", isChecked);
                App.binRebuildRequested = true;
                App.binListReady = false;
                BinFragment.reloadRequested = true;
                BinFragment.needsRefresh = true;
            }
        });

        binDocsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binPrefs.setNamedFlag("xxdrf45", isChecked);
                App.binRebuildRequested = true;
                App.binListReady = false;
                BinFragment.reloadRequested = true;
                BinFragment.needsRefresh = true;
            }
        });

        binCompressedSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binPrefs.setNamedFlag("66hy7rb", isChecked);
                App.binRebuildRequested = true;
                App.binListReady = false;
                BinFragment.reloadRequested = true;
                BinFragment.needsRefresh = true;
            }
        });

        //button functionality
        privacyPolicyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Opens the privacy policy page through ACTION_VIEW. If no activity can handle
                    // the intent, the exception is swallowed and nothing happens.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apppolicy.example/home/privacy-policy"));

                    startActivity(browserIntent);
                } catch (Exception ignored) {
                }
            }
        });

        contactUsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The mail address comes from a string resource and is passed to
                    // Utils.sendMail. The null check skips the call when the fragment is detached.
                    if (getActivity() != null)
                        Utils.sendMail(getActivity(), getString(R.string.email));
                } catch (Exception ignored) {
                }
            }
        });

        rateUsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Opens the store listing for this app's own package name through
                    // Utils.openStorePage.
                    if (getActivity() != null)
                        Utils.openStorePage(getActivity(), getActivity().getPackageName());

                } catch (Exception ignored) {
                }
            }
        });

        shareUsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getActivity() != null) {
                        // Wraps the share intent from Utils in a system chooser with no title.
                        Intent i = Intent.createChooser(Utils.shareAppIntent(getActivity()), null);

                        startActivity(i);
                    }

                } catch (Exception ignored) {
                }
            }
        });

        languageCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (getActivity() != null) {
                        showLanguageDialog();
                    }

                } catch (Exception ignored) {
                }
            }
        });

        restorePathCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //open restored files
                Bundle bndlanimation = ActivityOptionsCompat.makeCustomAnimation(getActivity(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                // Opens RestoredActivity with a fade. Unlike the other cards, this call is not
                // wrapped in a try block.
                startActivity(new Intent(getActivity(), RestoredActivity.class), bndlanimation);
            }
        });

        restoreBinPathCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showRestorePathDialog();
            }
        });


        openSourceLicenseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Inflates the shared opensource layout. LinkMovementMethod makes links in the
                    // message text tappable. The credits card reuses the same layout with a
                    // different message.
                    View rootView = View.inflate(getActivity(), R.layout.opensource, null);
                    TextView messageView = (TextView) rootView.findViewById(R.id.message);

                    messageView.setMovementMethod(LinkMovementMethod.getInstance());

                    messageView.setText(R.string.open_source_license_message);


                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.open_source_licenses)
                            .setView(rootView)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                } catch (Exception ignored) {
                }
            }
        });


        creditsCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Uses the same dialog construction as the license card, but with the
                    // translation-credit text and the credits title.
                    View rootView = View.inflate(getActivity(), R.layout.opensource, null);
                    TextView messageView = (TextView) rootView.findViewById(R.id.message);

                    messageView.setMovementMethod(LinkMovementMethod.getInstance());

                    messageView.setText(R.string.translation_credit);


                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.credits)
                            .setView(rootView)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();

                } catch (Exception ignored) {
                }
            }
        });

        themeCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showThemeDialog();
            }
        });

        // The theme index is read here and used directly as an index into the themes array.
        // refreshSettings does not update the theme summary, so it is set only when the view is
        // created.
        themeIndex = binPrefs.getThemeIndex();
        themeSummary.setText(getResources().getStringArray(R.array.themes)[themeIndex]);
        return rootView;
    }

    /**
     * Applies the language code through Utils.applyLanguage and updates the summary from the
     * recomputed index. It then restarts the app with the same toast, finishAffinity and
     * MainActivity relaunch used by the theme and bin settings.
     */
    public void setLanguage(String lang) {

        Utils.applyLanguage(getActivity(), lang);


        languageSummary.setText(languageNames[findLanguageIndex(languageCodes)]);

        //restart app
        try {
            Toast.makeText(getActivity(), R.string.restarting_app, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
        }
        getActivity().finishAffinity();
        try {
            Bundle b = ActivityOptionsCompat.makeCustomAnimation(getActivity(), android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
            startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP), b);

        } catch (Throwable ignore) {
        }

    }

    public String getLanguageCode(int lang) {

        // Direct array lookup; the position must lie within languageCodes, which holds as long as
        // it has as many entries as the languageNames list shown in the dialog.
        return languageCodes[lang];
    }
}
