/*
 * Hosts four tab pages in a pager and fills them from a shared list of pending files during a
 * background scan. A one-second handler loop runs from onResume until onPause and starts a
 * ScanTask whenever the static autoRefresh flag is set. Each task clears that flag before it
 * begins, so the flag has to be set again to start another scan. ScanTask asks every page whether
 * it accepts each pending file and appends the accepted ones, then has all pages refresh on the UI
 * thread. The page array and per-tab counts are static, so every instance of this fragment shares
 * them.
 */
package app.archive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.prefs.AppPrefs;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.landario.recoverbin.App;
import com.landario.recoverbin.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.List;

public class ArchivedFragment extends Fragment {
    public AppPrefs settings;
    public ViewPager viewPager;
    public TabsAdapter adapter;
    public TabLayout tabLayout;

    /**
     * Read by refreshTask and cleared in ScanTask.onPreExecute; being public and static, it can be
     * set without a reference to this fragment.
     */
    public static boolean autoRefresh;
    public Handler handler = new Handler();
    /**
     * Set on the worker thread while pending files are matched to tabs, and cleared after the last
     * file.
     */
    public boolean scanning;
    /**
     * Volatile because onPause writes it on the UI thread while the scan's wait loop reads it on a
     * worker thread.
     */
    public volatile boolean stopRequested = false;
    /**
     * Indexed by tab position 0 to 3; updateTabCounts shows any negative entry as 0.
     */
    public static int[] tabCounts = {0,0,0,0,0};

    /**
     * Rebuilt in every onCreateView; the adapter, ScanTask and refreshTabs all index it 0 to 3, so
     * they rely on onCreateView having run first.
     */
    public static ArchiveFragment[] tabFragments;

    // Runs a scan whenever autoRefresh is set, re-posting itself every second
    public Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (autoRefresh) {
                ScanTask task = new ScanTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            // Re-posted every time, so the loop keeps ticking until onPause removes it; removing
            // it does not cancel a scan already running.
            handler.postDelayed(refreshTask, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs the application object to be App and the fragment to be attached to an
        // activity.
        settings = ((App)getActivity().getApplicationContext()).getPreferences();
        View view = inflater.inflate(R.layout.fragment_archived, container, false);

        tabFragments = new ArchiveFragment[] { ArchiveFragment.newInstance(1, this), ArchiveFragment.newInstance(2, this), ArchiveFragment.newInstance(3, this), ArchiveFragment.newInstance(4, this) };
        viewPager = view.findViewById(R.id.viewpager);
        adapter = new TabsAdapter(getChildFragmentManager(), getActivity());

        adapter.getCount();
        adapter.getCount();

        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 keeps every page alive, so switching tabs never destroys a
        // page.
        viewPager.setOffscreenPageLimit(3);

        tabLayout = view.findViewById(R.id.result_tabs);
        // Creates one tab per adapter page, so the loop below sees four tabs, whose default titles
        // come from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        // Gives each tab a custom view showing its title and its count from tabCounts; if the
        // adapter has no activity, the custom view is set to null.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = null;

            if (adapter.activity != null) {
                tabView = LayoutInflater.from(adapter.activity).inflate(R.layout.custom_tab, null);

                TextView titleTextView = (TextView) tabView.findViewById(R.id.title);
                titleTextView.setText(adapter.getPageTitle(i));

                TextView countTextView = (TextView) tabView.findViewById(R.id.count);
                countTextView.setText(Integer.toString(tabCounts[i]));
            }

            tab.setCustomView(tabView);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                ((TextView)tab.getCustomView().findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.textColorLightDefault));
                ((TextView)tab.getCustomView().findViewById(R.id.count)).setTextColor(getResources().getColor(R.color.textColorLightDefault));
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                ((TextView)tab.getCustomView().findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.textColorLightSummaryDefault));
                ((TextView)tab.getCustomView().findViewById(R.id.count)).setTextColor(getResources().getColor(R.color.textColorLightSummaryDefault));
            }
        });

        // Starts the pager on position 0, the images page.
        tabLayout.getTabAt(0).select();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Every page change refreshes all four pages, not only the page that was selected.
                refreshTabs();
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Serves a fixed four pages taken from the static tabFragments array.
     */
    public static class TabsAdapter extends FragmentPagerAdapter {
        public Activity activity;

        public TabsAdapter(FragmentManager fm, Activity context) {
            super(fm);
            this.activity = context;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Any position outside 0 to 3 falls back to page 0.
                    return tabFragments[0];
                case 1:
                    return tabFragments[1];
                case 2:
                    return tabFragments[2];
                case 3:
                    return tabFragments[3];
                default:
                    return tabFragments[0];
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from string resources; with no activity, every title is an empty string.
            if (activity != null) {
                switch (position) {
                    case 0:
                        return activity.getString(R.string.images);
                    case 1:
                        return activity.getString(R.string.videos);
                    case 2:
                        return activity.getString(R.string.audios);
                    case 3:
                        return activity.getString(R.string.documents);
                    default:
                        return activity.getString(R.string.images);
                }
            } else {
                return "";
            }
        }
    }

    /**
     * onPreExecute runs on the UI thread, clears autoRefresh and sets every page loading;
     * doInBackground adds files on a worker thread; onPostExecute refreshes every page back on the
     * UI thread.
     */
    public class ScanTask extends AsyncTask<Void, Void, String> {
        @Override
        public String doInBackground(Void... p1) {
            try {
                // Reset at the start so that a stop left over from an earlier pause does not end
                // this scan at once.
                stopRequested = false;
                // If notifications are off or the fragment is detached, no files are added, but
                // onPostExecute still refreshes every page.
                if (settings.isNotifyEnabled() && getActivity() != null) {
                    if (App.pendingFiles != null) {
                        // Wait until the file list is ready or a stop is requested
                        while (!(App.recoverListReady) && !stopRequested) {
                        }

                        // A stop during the wait skips adding files entirely; the tabs still get
                        // refreshList.
                        if (!stopRequested) {
                            List<String> deletedList = settings.getSavedList();
                            for (int i = 0; i < App.pendingFiles.size(); i++) {
                                scanning = true;
                                File newfile = new File(App.pendingFiles.get(i).path);
                                // A file is offered to all four pages, so it ends up in every page
                                // that accepts it.
                                for (int j = 0; j < 4; j++) {
                                    if (tabFragments[j].acceptFile(newfile, deletedList)) {
                                        // The item is placed at the tab's current pendingCount, and
                                        // the count is then raised, so items are appended in the
                                        // order of pendingFiles.
                                        tabFragments[j].addItem(App.pendingFiles.get(i), tabFragments[j].pendingCount);
                                        tabFragments[j].pendingCount ++;
                                    }
                                }
                            }
                            scanning = false;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception ends the loop early; items already added stay in place and
                // onPostExecute still refreshes the pages.
                e.printStackTrace();
            }

            return "";
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Cleared before the work starts, so later ticks of refreshTask start no new scan
            // until the flag is set again.
            autoRefresh = false;

            for (int j = 0; j < 4; j++) {
                tabFragments[j].startLoading();
            }
        }

        @Override
        public void onPostExecute(String p1) {
            super.onPostExecute(p1);

            for (int j = 0; j < 4; j++) {
                tabFragments[j].refreshList();
            }

            this.cancel(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loop's first tick comes one second after the fragment resumes.
        handler.postDelayed(refreshTask, 1000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends a scan that is waiting for the file list, and stops further ticks of the loop.
        stopRequested = true;
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Starts one scan at once, whatever autoRefresh holds, on the shared thread pool, so it can
     * run alongside a scan started by the loop.
     */
    public void startScan() {
        ScanTask task = new ScanTask();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void refreshTabs() {
        for (int i = 0; i < 4; i++) {
            // Each page refreshes from its own state; nothing is scanned here.
            tabFragments[i].refreshList();
        }
    }

    /**
     * Copies tabCounts into the tab count labels on the UI thread, so a worker thread may call it;
     * for example, a count of -2 shows as 0.
     */
    public void updateTabCounts() {
        try {
            // Anything thrown here, such as a null activity after detaching, is caught below and
            // the update is skipped without notice.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        TextView countTextView = (TextView) tab.getCustomView().findViewById(R.id.count);
                        countTextView.setText(Integer.toString(tabCounts[i]>= 0? tabCounts[i] : 0));
                    }
                }
            });
        } catch (Throwable t) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment add items to the activity's options menu.
        setHasOptionsMenu(true);
    }
}
