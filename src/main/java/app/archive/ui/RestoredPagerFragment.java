/*
 * Hosts four RestoredFilesFragment tabs, types 1 to 4, in a ViewPager linked to a TabLayout whose
 * custom tab views show a title and a file count. The tabs write their counts into the static
 * itemCounts array and call updateTabCounts to refresh the labels. tabFragments is static and
 * filled in onCreateView, and the adapter's getItem hands out those same instances. Changing page
 * ends the selection mode in every tab.
 */
package app.archive.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.landario.recoverbin.R;
import com.google.android.material.tabs.TabLayout;

public class RestoredPagerFragment extends Fragment
{
	/**
	 * Indexed by tab type minus one; tabs write here through notifyCountsChanged, and each load
	 * zeroes the first four entries.
	 */
	public static int[] itemCounts = {0, 0, 0, 0, 0};//Images, Videos, Audios, Documents
	public TabsPagerAdapter pagerAdapter;
	public static RestoredFilesFragment[] tabFragments;
	public TabLayout tabLayout;
	public ViewPager viewPager;

	/**
	 * Reads one entry per tab, so only the first four are shown here; a negative count is
	 * displayed as 0.
	 */
	public void updateTabCounts()
	{
		for (int i = 0; i < tabLayout.getTabCount(); i++)
		{
			TextView countView = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.count);
			countView.setText(Integer.toString(itemCounts[i] >= 0 ? itemCounts[i] : 0));
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.fragment_restored_main, container, false);

		// Built before the adapter, since getItem returns these instances instead of creating new
		// ones.
		tabFragments = new RestoredFilesFragment[]{RestoredFilesFragment.newInstance(1, this),
				RestoredFilesFragment.newInstance(2, this),
				RestoredFilesFragment.newInstance(3, this),
				RestoredFilesFragment.newInstance(4, this)};
		viewPager = rootView.findViewById(R.id.viewpager);
		pagerAdapter = new TabsPagerAdapter(getChildFragmentManager(), getActivity(), this);
		pagerAdapter.getCount();
		pagerAdapter.getCount();
		viewPager.setAdapter(pagerAdapter);
		// Keeps up to three pages on each side attached, which covers all four tab fragments
		// instead of destroying off-screen ones.
		viewPager.setOffscreenPageLimit(3);
		tabLayout = rootView.findViewById(R.id.result_tabs);
		tabLayout.setupWithViewPager(viewPager);
		// Each tab gets an inflated custom view with its title and current count; updateTabCounts
		// and the selection listener later look up R.id.count and R.id.title in it.
		for (int i = 0; i < tabLayout.getTabCount(); i++)
		{
			TabLayout.Tab tab = tabLayout.getTabAt(i);
			TabsPagerAdapter adapter = pagerAdapter;
			Activity activity = adapter.mActivity;
			View tabView = null;
			if (activity != null)
			{
				tabView = LayoutInflater.from(activity).inflate(R.layout.custom_tab, null);
				((TextView) tabView.findViewById(R.id.title)).setText(adapter.getPageTitle(i));
				((TextView) tabView.findViewById(R.id.count)).setText(Integer.toString(itemCounts[i]));
			}
			tab.setCustomView(tabView);
		}
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
		{

			@Override
			public void onTabUnselected(TabLayout.Tab tab)
			{
				((TextView) tab.getCustomView().findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.textColorLightSummaryDefault));
				((TextView) tab.getCustomView().findViewById(R.id.count)).setTextColor(getResources().getColor(R.color.textColorLightSummaryDefault));
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab)
			{
				((TextView) tab.getCustomView().findViewById(R.id.title)).setTextColor(getResources().getColor(R.color.textColorLightDefault));
				((TextView) tab.getCustomView().findViewById(R.id.count)).setTextColor(getResources().getColor(R.color.textColorLightDefault));
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab)
			{

			}
		});

		tabLayout.getTabAt(0).select();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrollStateChanged(int state)
			{

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				// A selection made in one tab must not stay active after moving to another.
				finishAllActionModes();

			}
		});

		return rootView;
	}
	/**
	 * Relies on onCreateView having filled tabFragments with four entries.
	 */
	public void finishAllActionModes() {
		for (int i = 0; i < 4; i++) {
			tabFragments[i].finishActionMode();
		}
	}
	public RestoredPagerFragment() {}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{

		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	public static class TabsPagerAdapter extends FragmentPagerAdapter
	{

		public Activity mActivity;

		public TabsPagerAdapter(FragmentManager fm, Activity act, RestoredPagerFragment frag)
		{
			super(fm);
			mActivity = act;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			if (mActivity != null)
			{
				switch (position)
				{
					case 0:
					default:
						return mActivity.getString(R.string.images);
					case 1:
						return mActivity.getString(R.string.videos);
					case 2:
						return mActivity.getString(R.string.audios);
					case 3:
						return mActivity.getString(R.string.documents);
				}
			}
			return "";
		}

		@Override
		public int getCount()
		{
			return 4;
		}

		@Override
		public Fragment getItem(int position)
		{
			switch (position)
			{
				case 1:
					return tabFragments[1];
				case 2:
					return tabFragments[2];
				case 3:
					return tabFragments[3];
				case 0:
				default:
					return tabFragments[0];
			}
		}
	}
}
