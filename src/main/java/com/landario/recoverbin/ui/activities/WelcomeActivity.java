/*
 * Runs the first-launch welcome pager: three slide layouts shown in a CustomViewPager, with a row
 * of dots marking the current slide and skip/next buttons. addDots both redraws the dots and, on
 * the first slide, keeps paging, next and skip locked until storage permission is held; the
 * permission button on slide 0 asks for it, and the permission result moves to slide 1 and starts
 * a background task updating the recovery service. Leaving through skip, next on the last slide or
 * start turns on auto-save in the app preferences, opens MainActivity with a fade and finishes
 * this activity.
 */
package com.landario.recoverbin.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.prefs.AppPrefs;
import app.scan.AppHelper;
import app.ui.tasks.ThemedActivity;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.landario.recoverbin.utils.CustomViewPager;

public class WelcomeActivity extends ThemedActivity {
    public CustomViewPager viewPager;
    public LinearLayout dotsLayout;
    /**
     * Rebuilt from scratch on every addDots call, one view per slide.
     */
    public TextView[] dotViews;
    public Button skipButton, nextButton;
    /**
     * The order here is the pager order; index 0 must be the permission slide and index 2 the
     * slide with the recovery tip, as instantiateItem expects.
     */
    public int[] slideLayouts;
    public SlidePagerAdapter slideAdapter;
    public AppPrefs settings;

    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            addDots(position);

            // With three slides the last index is 2, where next becomes start and skip is hidden.
            if (position == slideLayouts.length - 1) {
                // last page
                nextButton.setText(getString(R.string.start));
                skipButton.setVisibility(View.GONE);
            } else {
                // still pages are left
                nextButton.setText(getString(R.string.next));
                skipButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = ((App) getApplicationContext()).getPreferences();

        // Lets the layout draw under the status bar, which is then made transparent below.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        setContentView(R.layout.activity_welcome);

        viewPager = (CustomViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        skipButton = (Button) findViewById(R.id.btn_skip);
        nextButton = (Button) findViewById(R.id.btn_next);

        slideLayouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3
        };

        // Make the status bar transparent
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);

        slideAdapter = new SlidePagerAdapter();
        viewPager.setAdapter(slideAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Draws the initial dots and applies the slide-0 lock or skips ahead if permission is
        // already granted.
        addDots(0);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMain(WelcomeActivity.this);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One past the current slide: from slide 1 this gives 2 and pages on; from slide 2
                // it gives 3, not below 3, so MainActivity opens.
                int current = viewPager.getCurrentItem() + 1;

                if (current < slideLayouts.length) {
                    // further slides
                    viewPager.setCurrentItem(current);
                } else {
                    // open main
                    openMain(WelcomeActivity.this);
                }
            }
        });
    }

    public static void openMain(WelcomeActivity activity) {
        // Auto-save is switched on whichever way the user leaves the welcome screens.
        activity.settings.setAutoSave(true);

        Bundle bundle = ActivityOptionsCompat.makeCustomAnimation(activity, android.R.anim.fade_in, android.R.anim.fade_out).toBundle();

        Intent intent = new Intent(activity, MainActivity.class);
        activity.startActivity(intent, bundle);

        // finish is overridden below to apply the same fade on the way out.
        activity.finish();
    }

    public final void addDots(int currentPage) {
        dotViews = new TextView[slideLayouts.length];
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);
        dotsLayout.removeAllViews();

        for (int i = 0; i < dotViews.length; i++) {
            dotViews[i] = new TextView(this);
            dotViews[i].setText(Html.fromHtml("\t&#8226;\t"));
            dotViews[i].setTextSize(35);
            // Every dot gets the inactive color for the current page, then the current dot gets
            // that page's active color, so both color arrays need at least as many entries as
            // there are slides.
            dotViews[i].setTextColor(inactiveColors[currentPage]);
            dotsLayout.addView(dotViews[i]);
        }

        if (dotViews.length > 0) {
            dotViews[currentPage].setTextColor(activeColors[currentPage]);
        }

        // The first slide keeps paging locked until storage permission is granted
        if (currentPage == 0) {
            // Without permission the user cannot swipe, press next or skip, so the only way
            // forward is the permission button on this slide.
            if (!AppHelper.hasStoragePermissions(this)) {
                skipButton.setVisibility(View.GONE);
                nextButton.setEnabled(false);
                viewPager.setPagingEnabled(false);
            } else {
                // Already granted, so jump to slide 1; the page change calls addDots(1), which
                // re-enables paging and the buttons.
                viewPager.setCurrentItem(1);
            }
        } else {
            skipButton.setVisibility(View.VISIBLE);
            nextButton.setEnabled(true);
            viewPager.setPagingEnabled(true);
        }
    }

    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request codes 1 and 2 are handled the same way; the result is trusted only if the
        // permission check still passes afterwards.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        AppHelper.hasStoragePermissions(this)) {
                    viewPager.setCurrentItem(1);
                    // Runs on the shared thread pool so the service update stays off the main
                    // thread.
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
            }
            break;
            case 2: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        AppHelper.hasStoragePermissions(this)) {
                    viewPager.setCurrentItem(1);
                    new InitTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }

    public class SlidePagerAdapter extends PagerAdapter {

        public LayoutInflater inflater;

        public SlidePagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The pager calls this for each slide it creates, and the slide's layout is looked up
            // by position in slideLayouts.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(slideLayouts[position], container, false);
            container.addView(view);

            if (position == 0) {
                // Slide 0's layout must contain this button; the request is sent only while
                // permission is missing, and its answer arrives in onRequestPermissionsResult.
                Button permissionBtn = view.findViewById(R.id.button_permission);
                permissionBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!AppHelper.hasStoragePermissions(WelcomeActivity.this)) {
                            AppHelper.requestStoragePermissions(WelcomeActivity.this);
                        }
                    }
                });
            } else if (position == 2) {
                TextView footerText = view.findViewById(R.id.recoverTip);

                // The stored percentage gets a "%" appended and is put into the slide 3 text.
                String percentage = settings.getRecoverySuccessPercentage() + "%";
                footerText.setText(getString(R.string.slide_3_desc, percentage));
            }

            return view;
        }

        @Override
        public int getCount() {
            return slideLayouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Slides are their own keys: instantiateItem returns the inflated view itself.
            return view == obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Background task whose only work is the recovery service update; its empty-string result is
     * not acted on.
     */
    public class InitTask extends AsyncTask<Void, String, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(Void... params) {
            AppHelper.updateRecoverService(WelcomeActivity.this);

            return "";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
}
