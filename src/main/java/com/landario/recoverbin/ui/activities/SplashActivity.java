/*
 * Launch screen. On creation it asks appops for legacy storage access on Android N and later,
 * reads the FROM_SERVICE extra and increments the launch count. onStart fades in the company
 * block, then either shows the privacy block with a continue button or schedules launchRunnable
 * after splashDelayMs. launchRunnable opens MainActivity, passing FROM_SERVICE on, when auto-save
 * is set, or WelcomeActivity otherwise, and then closes the splash. The finishing flag is cleared
 * in onCreate, onStart and onResume and set in finish and onStop, and it stops a queued launch
 * once the screen is stopped or closing.
 */
package com.landario.recoverbin.ui.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import app.prefs.AppPrefs;
import app.ui.tasks.SplashClickListener;
import app.ui.tasks.ThemedActivity;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class SplashActivity extends ThemedActivity {

    public Handler handler = new Handler();
    /**
     * Wait in milliseconds before the automatic launch, used only when the privacy block is
     * hidden.
     */
    public long splashDelayMs = 3000;
    public AppPrefs preferences;
    public LinearLayout privacyLayout;
    public TextView privacyLink;
    /**
     * True once the screen is stopped or finished; launchRunnable does nothing while it is true.
     */
    public boolean finishing = false;
    public Button continueButton;

    public boolean fromService = false;
    
	@Override
    public void onCreate(Bundle arg0) {
    	super.onCreate(arg0);
		finishing = false;
        String pn = getPackageName();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
		    // Ask appops for legacy storage access; any failure is ignored.
		    try {
		    String cmd = "cmd appops set " + pn + " android:legacy_storage allow";
		    ProcessBuilder p = new ProcessBuilder(cmd);
		    p.redirectErrorStream(true);
		    Process process = p.start();
		    // Output is read to its end before waitFor, so the child process cannot stall on a
		    // full output pipe. Any failure, including a refused command, is swallowed.
		    BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()));
			while(r.readLine() != null){};
			process.waitFor();
		    } catch (Throwable throwable) {}
		}
        
		try {
			fromService = getIntent()!= null 
					&& getIntent().hasExtra("FROM_SERVICE")
					? getIntent().getBooleanExtra("FROM_SERVICE", false) :false;
		} catch (Exception e) {
			fromService = false;
		}
        
        setContentView(R.layout.activity_splash);
        preferences = ((App)getApplication()).getPreferences();
        continueButton = (Button) findViewById(R.id.button_continue);
        privacyLayout = (LinearLayout) findViewById(R.id.llPrivacy);
        
        // Counted on each creation of the splash, not on restarts through onStart.
        preferences.incrementLaunchCount();
    }
    
	@Override
    public void onBackPressed() {
		super.onBackPressed();
    	// Back closes the splash and cancels the pending automatic launch.
    	handler.removeCallbacks(launchRunnable);
    }
    
    @Override
    public void onStart() {
    	finishing = false;
        super.onStart();
        // Four times the platform's long animation duration.
        int longAnimTime = getResources().getInteger(android.R.integer.config_longAnimTime) * 4;
        LinearLayout companyLayout = (LinearLayout) findViewById(R.id.llCompany);

        companyLayout.setAlpha(0f);
        companyLayout.setVisibility(View.VISIBLE);
        companyLayout.animate().alpha(1f).setDuration(longAnimTime).setListener(null);
        // With this preference on, the user must press continue, which is handled by
        // SplashClickListener; otherwise the launch is timed.
        if (preferences.isSoundEnabled()) {
            privacyLayout.setAlpha(0f);
            privacyLayout.setVisibility(View.VISIBLE);
            privacyLayout.animate().alpha(1f).setDuration(longAnimTime).setListener(null);
            privacyLink = (TextView) findViewById(R.id.privacy_link);
            privacyLink.setPaintFlags(privacyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            privacyLink.setMovementMethod(LinkMovementMethod.getInstance());
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(new SplashClickListener(this));
        } else {
            privacyLayout.setVisibility(View.GONE);
            continueButton.setVisibility(View.GONE);
            handler.postDelayed(launchRunnable, splashDelayMs);
        }

        ((App)getApplicationContext()).fetchRemoteSettings();
    }
    
    public Runnable launchRunnable = new Runnable() {
        @Override
        public void run() {
            // Skipped when the screen was stopped or finished in the meantime, so leaving the
            // splash within the delay cancels the launch. A failure to start the next screen is
            // ignored, and the splash still finishes.
            if (SplashActivity.this != null
            	&& !finishing) 
            {
            	Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(SplashActivity.this, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();
                boolean autoSave = preferences.isAutoSave();
                try {
                    if (autoSave) {
                        Intent myIntent = new Intent(SplashActivity.this, MainActivity.class);
                        if (fromService)
                        	myIntent.putExtra("FROM_SERVICE", true);
                        SplashActivity.this.startActivity(myIntent, bundle);
                    } else {
                        SplashActivity.this.startActivity(new Intent(SplashActivity.this, WelcomeActivity.class), bundle);
                    }
                } catch (Exception ignored) { }
                finish();
            }
            // Drops further queued posts of this runnable, e.g. a second one posted when onStart
            // ran again.
            handler.removeCallbacks(launchRunnable);
        }
    };

    @Override
    public void finish() {
    	super.finish();
    	// Set after super.finish, so launchRunnable, if still queued, sees the screen as closing.
    	finishing = true;
    	overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }

    @Override
    public void onResume() {
    	super.onResume();
		finishing = false;
    }

    @Override
    public void onStop() {
    	super.onStop();
		finishing = true;
    }
}
