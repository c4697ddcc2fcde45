/*
 * Main screen of the app, which shows three tab fragments in one container under a bottom
 * navigation bar. All three stay added, and a tab switch only hides the current one and shows the
 * chosen one, tracked in currentFragment. onCreate requests storage permission or, once it is
 * held, starts the recover service through a background task. It then picks the first tab from the
 * FROM_SERVICE intent extra, builds the license checker and either runs the check or may offer a
 * rating dialog. License results come back on LicenseCallback, which reports them as toasts and
 * dialogs posted through the shared handler.
 */
package com.landario.recoverbin.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.archive.ui.ArchivedFragment;
import app.bin.fragments.BinFragment;
import app.prefs.AppPrefs;
import app.scan.AppHelper;
import app.scan.AppSettingsClickListener;
import app.scan.ConfirmDialogListener;
import app.scan.PresenterDialogListener;
import app.settings.SettingsFragment;
import app.ui.tasks.DialogRunnable;
import app.ui.tasks.ThemedActivity;
import app.ui.tasks.ToastRunnable;

import c.d.a.e.a.c_2;
import c.d.a.e.a.e_2;
import c.d.a.e.a.k;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.services.ServiceRecover;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends ThemedActivity {
	/**
	 * Time in milliseconds of the last back press. Being static, it is shared by every instance of
	 * this screen and kept across recreations.
	 */
	public static long lastBackPressTime = 0;

	/**
	 * Built in onCreate before the first verifyLicense call, which depends on it being set.
	 */
	public c_2 licenseChecker;
	/**
	 * Instance of LicenseCallback, created in onCreate and handed to the checker on each
	 * verifyLicense call.
	 */
	public e_2 licenseCallback;

	
    /**
     * Each tab fragment is created once with the activity and reused for every switch; onCreate
     * adds them under the tags 1, 2 and 3.
     */
    public final Fragment homeFragment = new BinFragment();
    public final Fragment dashboardFragment = new ArchivedFragment();
    public final Fragment notificationsFragment = new SettingsFragment();
    
    public final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Tab now shown. navListener hides it before showing the next, so it must always point at a
     * fragment that has been added.
     */
    public Fragment currentFragment = homeFragment;
    public BottomNavigationView bottomNav;
	
    /**
     * Created during construction on the main thread, so runnables posted here from the license
     * callbacks run on the main thread.
     */
    public Handler handler = new Handler();

	/**
	 * Static entry point used by the retry button of the license dialog to run verifyLicense again
	 * on the given activity.
	 */
	public static void startLicenseCheck(MainActivity activity) {
		activity.verifyLicense();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Exit only when back is pressed a second time within two seconds.
	@Override
	public void onBackPressed() {
		// Example: a first press at 50,000 ms sees 0 + 2000, which is not later than now, so it
		// only shows the toast. A second press at 51,500 ms sees 52,000 > 51,500 and finishes.
		// Every press updates the timestamp, so a press more than two seconds later starts the
		// count again.
		if (lastBackPressTime + 2000 > System.currentTimeMillis()) {
			finish();
		} else
			Toast.makeText(this, R.string.click_twice_to_exit, Toast.LENGTH_SHORT)
					.show();
		lastBackPressTime = System.currentTimeMillis();
	}

	@Override
	public Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder;
		// Id 1 builds the retry variant of the dialog; any other id builds the purchase variant
		// with its own body text and button label.
		boolean unlicensed = id == 1;
		
		// Not cancelable, so the dialog can only be left through one of its two buttons.
		builder = new AlertDialog.Builder(this)
				.setTitle(R.string.unlicensed_dialog_title)
				.setCancelable(false)
				.setMessage(unlicensed ? R.string.unlicensed_dialog_retry_body
						: R.string.unlicensed_dialog_body);

		// Copied into a final local so the anonymous listener below can capture it.
		final boolean retryMode = unlicensed; 
        return builder.setPositiveButton(
                        unlicensed ? R.string.retry_button : R.string.buy_button,
                        new DialogInterface.OnClickListener() {
                            public boolean retry = retryMode;
                            public void onClick(DialogInterface dialog, int which) {
                                // In retry mode the positive button runs the license check again
                                // and leaves the screen open. Otherwise it opens the store page
                                // for this package name and closes the activity.
                                if (retry) {
                                	startLicenseCheck(MainActivity.this);                                    
                                } else {
                                    Intent marketIntent = new Intent(
                                            Intent.ACTION_VIEW,
                                            Uri.parse("http://market.android.com/details?id=" + getPackageName()));
                                    startActivity(marketIntent);
                                    finish();
                                }
                            }
                        })
                .setNegativeButton(R.string.quit_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Quit closes the activity in both variants.
                        finish();
                    }
                })
                .create();        
	}

	/**
	 * Receives license results from the checker started in verifyLicense. Toasts and dialogs are
	 * posted through handler rather than shown directly.
	 */
	public class LicenseCallback implements e_2 {

		/**
		 * Stores true in the compact-view preference before the finishing check, so the value is
		 * kept even if the screen is closing. While onCreate reads that flag as true, it skips
		 * verifyLicense.
		 */
		public void a(int reason) {
			((App)getApplication()).getPreferences().setCompactView(true);
			if (isFinishing()) {
				return;
			}
			String result = getString(R.string.allow);
            showMessage(MainActivity.this, result);
		}

		public void b(int errorCode) {
			if (isFinishing()) {
				return;
			}
			String result = String.format(getString(R.string.application_error), errorCode);
            showMessage(MainActivity.this, result);
			// Error codes 1, 2 and 3 also post a DialogRunnable with retry false; any other code
			// only shows the formatted error toast.
			if (errorCode == 3 
					|| errorCode == 1
					|| errorCode == 2) {
                handler.post(new DialogRunnable(MainActivity.this, false));  
			}
		}

		public void c(int errorCode) {
			if (isFinishing()) {
				return;
			}
			String result = getString(R.string.dont_allow);
            handler.post(new ToastRunnable(MainActivity.this, result));  
			// Code 291 posts the dialog runnable with retry true, and every other code posts it
			// with false. The toast is queued first, so it runs before the dialog runnable.
			boolean retryMode = errorCode == 291;
            handler.post(new DialogRunnable(MainActivity.this, retryMode));
		}

    }

	// Salt for the license obfuscator; placeholder values, replace with the app's own random bytes.
    public static final byte[] salt = new byte[] { 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };

    @Override
    public void finish() {
    	// Replaces the default close animation with a fade on every path that calls finish,
    	// including the dialog buttons and the double back press.
    	super.finish();
    	overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
    
    /**
     * Shows the progress indicator and, unless the activity is finishing, a toast; a failure while
     * showing the toast is ignored so the check still starts. The result arrives later on
     * licenseCallback.
     */
    public final void verifyLicense() {
        this.setProgressBarIndeterminateVisibility(true);
        if (!isFinishing()) {
            try {
                Toast.makeText(MainActivity.this, R.string.checking_license, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
            }
        }
        licenseChecker.a(licenseCallback);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setTitle("");
				
        bottomNav = findViewById(R.id.nav_view);
        // Set before the setSelectedItemId calls below, so the initial selection goes through
        // navListener.
        bottomNav.setOnNavigationItemSelectedListener(navListener);

        // A recreated screen gets its saved tabs back from the fragment manager; they are removed,
        // since the tabs below are added anew.
        if (savedInstanceState != null) {
            FragmentTransaction ft0 = fragmentManager.beginTransaction();
            ft0.remove(fragmentManager.findFragmentByTag("3"));
            ft0.remove(fragmentManager.findFragmentByTag("1"));
            ft0.remove(fragmentManager.findFragmentByTag("2"));
            ft0.commit();
        }

        // The tabs are added in separate transactions, with settings and bin hidden and archive
        // visible. Archive is therefore the shown tab, and currentFragment matches it before the
        // first navigation event. The tags are the ones the restore branch above looks up.
        FragmentTransaction ft1 = fragmentManager.beginTransaction();
        ft1.add(R.id.nav_host_fragment, notificationsFragment, "3");            
        ft1.hide(notificationsFragment);
        ft1.commit();
        
        FragmentTransaction ft2 = fragmentManager.beginTransaction();
        ft2.add(R.id.nav_host_fragment, homeFragment, "1");            
        ft2.hide(homeFragment);
        ft2.commit();
                
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.nav_host_fragment, dashboardFragment, "2");      
        ft.commit();
        currentFragment = dashboardFragment;
        
        
		// Without storage permission only the request is made, and the service is started from
		// onRequestPermissionsResult once it is granted. Otherwise the task starts the service if
		// it is not running.
		if (!AppHelper.hasStoragePermissions(this)) {
			AppHelper.requestStoragePermissions(this);
		} else if (!AppHelper.isServiceRunning(this, ServiceRecover.class)) {
			new RecoverServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		
		boolean fromService;
		
		try {
			// A missing intent or extra gives false, and any exception while reading the extras
			// also falls back to false.
			fromService = getIntent()!= null 
					&& getIntent().hasExtra("FROM_SERVICE")
					? getIntent().getBooleanExtra("FROM_SERVICE", false) :false;
		} catch (Exception e) {
			fromService = false;
		}
		
		// When opened from the service the bin tab is selected, otherwise archive; either
		// selection runs navListener, which swaps the visible fragment.
		if (fromService) {
			bottomNav.setSelectedItemId(R.id.navigation_home);
		} else {
			bottomNav.setSelectedItemId(R.id.navigation_dashboard);
		}
		
		// The device's ANDROID_ID, the salt and the package name go into the checker's
		// construction together with the key string.
		String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseCallback = new LicenseCallback();
		licenseChecker = new c_2(this,
				new k(this, new c.d.a.e.a.a_2(
						salt, getPackageName(), androidId)),
						"REPLACE_WITH_BASE64_PUBLIC_KEY" // Your public licensing key.
						);
		
		
		// While the compact-view flag is false the license check runs on every launch. Once it is
		// set, the check is skipped and the rating dialog may appear instead.
		if(!prefs.isCompactView()) {
			verifyLicense();
		} else {
			try {
				// The rating dialog needs the lock disabled, more than one scan, and a launch
				// count that leaves 7 when divided by 9, e.g. launches 7, 16 and 25. Any exception
				// while building it is ignored.
				if (!prefs.isLockEnabled() && (prefs.getLaunchCount() % 9 == 7) && prefs.getScanCount() > 1)
					new AlertDialog.Builder(MainActivity.this)
					.setTitle(R.string.rate_title)
					.setMessage(getResources().getString(R.string.rate_summary, prefs.getScanCount()))
					.setPositiveButton(R.string.rate, new AppSettingsClickListener(prefs, MainActivity.this))
					.setNegativeButton(R.string.cancel, new PresenterDialogListener(prefs))
					.setNeutralButton(R.string.hide, new ConfirmDialogListener(prefs))
					.setCancelable(false)
					.show();									
			} catch (Exception ignored) {
			}
		}
	}
	
    /**
     * Each switch first ends the bin tab's action mode and refreshes the archive tabs, ignoring
     * failures of either. It then hides currentFragment, shows the chosen tab and records it.
     * Returning true marks the item selected; an unmatched id returns false and leaves the
     * selection unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            try {
                ((BinFragment)homeFragment).finishActionMode();
            } catch (Exception ignored) {}
            try {
                ((ArchivedFragment)dashboardFragment).refreshTabs();
            } catch (Exception ignored) {}

            switch (item.getItemId()) {
                case R.id.navigation_home: {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(currentFragment);
                    ft.show(homeFragment);
                    ft.commit();
                    currentFragment = homeFragment;
                    return true;
                }
                case R.id.navigation_dashboard: {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.hide(currentFragment);
                    ft.show(dashboardFragment);
                    ft.commit();
                    currentFragment = dashboardFragment;
                    return true;
                }

            case R.id.navigation_notifications: {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.hide(currentFragment);
                ft.show(notificationsFragment);
                ft.commit();
                currentFragment = notificationsFragment;
                return true;
            }
            }

            return false;
        }
    };
	
    /**
     * Posts a toast through the activity's handler, so the license callbacks can report without
     * showing the toast directly.
     */
    public static void showMessage(MainActivity activity, String result) {
		activity.handler.post(new ToastRunnable(activity, result));        
	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 and 2 are handled the same way, and any other code is ignored. A grant
        // counts only if the first result is granted and AppHelper confirms storage permissions.
        // In that case the bin reload and app force flags are set, and the recover service is
        // started if it is not running. An empty result array leads to the denied toast.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && AppHelper.hasStoragePermissions(MainActivity.this)) {
                    BinFragment.reloadRequested = true;
                    App.setForceFlag(true);
                    if (!AppHelper.isServiceRunning(MainActivity.this, ServiceRecover.class)) {
                        new RecoverServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && AppHelper.hasStoragePermissions(MainActivity.this)) {
                    BinFragment.reloadRequested = true;
                    App.setForceFlag(true);
                    if (!AppHelper.isServiceRunning(MainActivity.this, ServiceRecover.class)) {
                        new RecoverServiceTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                } else {
                    Toast.makeText(MainActivity.this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
                break;

            }
        }
    }


    @Override
	public void onStop() {
		super.onStop();
        // Launch counts 6, 13, 20 and so on, which leave 6 when divided by 7, mark both recover
        // and bin data for a rebuild.
        if (prefs.getLaunchCount() % 7 == 6) {
            App.recoverRebuildRequested = true;
            App.binRebuildRequested = true;
        } }
	
	/**
	 * Runs AppHelper.updateRecoverService on the thread pool executor, keeping that work off the
	 * main thread; the returned string carries nothing.
	 */
	public class RecoverServiceTask extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... params) {
            AppHelper.updateRecoverService(MainActivity.this);
            return "";
        }
        
        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    
        @Override
        public void onPreExecute() {
        	super.onPreExecute();
        }
	}
}
