package com.landario.recoverbin.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.archive.ui.RestoredPagerFragment;
import app.bin.fragments.BinFragment2;
import app.ui.tasks.ThemedActivity;

import b.l.d.q;
import b.l.d.z;

import com.landario.recoverbin.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * Two-tab screen with the same hide-and-show scheme as MainActivity; the pager tab is visible
 * first.
 */
public class RestoredActivity extends ThemedActivity {
		
    public final Fragment homeFragment = new BinFragment2();
    public final Fragment dashboardFragment = new RestoredPagerFragment();
    
    public final q fragmentManager = g();
    /**
     * Must track the visible tab, since each switch hides it before showing the chosen one.
     */
    public Fragment currentFragment = dashboardFragment;
    public BottomNavigationView bottomNav;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
            // The toolbar's up arrow closes the screen just as back does.
            closeActivity();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		f.a();
        closeActivity();
	}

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
		a(toolbar);
		// Shows the up arrow that onOptionsItemSelected handles.
		this.o().c(true);
		setTitle("");
				
        bottomNav = findViewById(R.id.nav_view);
        bottomNav.setOnNavigationItemSelectedListener(navListener);
        
        // The home tab is added and hidden at once, so only the pager tab is visible when onCreate
        // returns.
        z ft2 = fragmentManager.a();
        ft2.a(R.id.nav_host_fragment, homeFragment, "1", 1);            
        ft2.c(homeFragment);
        ft2.a();
                
        z ft = fragmentManager.a();
        ft.a(R.id.nav_host_fragment, dashboardFragment, "2", 1);            
        ft.a();
        currentFragment = dashboardFragment;
		
		// Re-selecting the dashboard runs navListener, which hides and reshows the pager tab and
		// closes any action modes.
		bottomNav.setSelectedItemId(R.id.navigation_dashboard);
	}
	
	Handler handler = new Handler();
    public BottomNavigationView.OnNavigationItemSelectedListener navListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Open action modes in both tabs close before every switch; failures are ignored so
            // switching still works.
            try {
                ((BinFragment2)homeFragment).finishActionMode();
            } catch (Exception ignored) {}
            try {
                ((RestoredPagerFragment) dashboardFragment).finishAllActionModes();
            } catch (Exception ignored) {}

            switch (item.getItemId()) {
                case R.id.navigation_home: {
                    z ft = fragmentManager.a();
                    ft.c(currentFragment);
                    ft.f(homeFragment);
                    ft.a();
                    currentFragment = homeFragment;
                    return true;
                }
                case R.id.navigation_dashboard: {
                    z ft = fragmentManager.a();
                    ft.c(currentFragment);
                    ft.f(dashboardFragment);
                    ft.a();
                    currentFragment = dashboardFragment;
                    return true;
                }
            }

            // Unknown item ids return false and the selection stays.
            return false;
        }
    };
}
