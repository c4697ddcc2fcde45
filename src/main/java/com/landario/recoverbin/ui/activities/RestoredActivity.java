/*
 * Screen with two tabs, a bin fragment and a restored-files pager, shown in one container under a
 * bottom navigation bar. Both stay added, and a switch hides currentFragment and shows the chosen
 * one. The toolbar's up button and the back key both close the screen with a fade transition.
 */
package com.landario.recoverbin.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.archive.ui.RestoredPagerFragment;
import app.bin.fragments.BinFragment2;
import app.ui.tasks.ThemedActivity;

import com.landario.recoverbin.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class RestoredActivity extends ThemedActivity {
		
    public final Fragment homeFragment = new BinFragment2();
    public final Fragment dashboardFragment = new RestoredPagerFragment();
    
    public final FragmentManager fragmentManager = getSupportFragmentManager();
    /**
     * Tab now shown. navListener hides it before showing the next, so it must point at an added
     * fragment.
     */
    public Fragment currentFragment = dashboardFragment;
    public BottomNavigationView bottomNav;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow, enabled in onCreate, closes the screen; other items go to the default
		// handling.
		switch (item.getItemId()) {
		case android.R.id.home:
            closeActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
        closeActivity();
	}

    /**
     * Exit path used by the up button and back key; finish adds the fade animation.
     */
    public void closeActivity() {
        finish();
    }

    @Override
    public void finish() {
    	super.finish();
    	overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_restored);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle("");
				
        bottomNav = findViewById(R.id.nav_view);
        // Set before setSelectedItemId at the end of onCreate, so that selection runs through
        // navListener.
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        
        // A recreated screen gets its saved tabs back from the fragment manager; they are removed,
        // since the tabs below are added anew.
        if (savedInstanceState != null) {
            FragmentTransaction ft0 = fragmentManager.beginTransaction();
            ft0.remove(fragmentManager.findFragmentByTag("1"));
            ft0.remove(fragmentManager.findFragmentByTag("2"));
            ft0.commit();
        }

        // The bin tab is added hidden and the pager is added visible, so the pager is shown first
        // and currentFragment matches it.
        FragmentTransaction ft2 = fragmentManager.beginTransaction();
        ft2.add(R.id.nav_host_fragment, homeFragment, "1");            
        ft2.hide(homeFragment);
        ft2.commit();
                
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(R.id.nav_host_fragment, dashboardFragment, "2");            
        ft.commit();
        currentFragment = dashboardFragment;
		
		// Selecting the dashboard item makes the navigation bar agree with the visible pager tab.
		bottomNav.setSelectedItemId(R.id.navigation_dashboard);
	}
	
	Handler handler = new Handler();
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Before a switch, open action modes in both tabs are ended so no selection bar stays
            // on a hidden tab, and failures are ignored. Returns true for the two known ids and
            // false otherwise.
            try {
                ((BinFragment2)homeFragment).finishActionMode();
            } catch (Exception ignored) {}
            try {
                ((RestoredPagerFragment) dashboardFragment).finishAllActionModes();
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
            }

            return false;
        }
    };
}
