/*
 * Supplies the two pages of a tips pager, each page a new fragment built from its position. The
 * pager rebuilds every page whenever its data is said to have changed.
 */
package com.at.luckydraw.atluggageluckydraw.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.at.luckydraw.atluggageluckydraw.fragment.WeekOverviewTipsFragment;
import com.at.luckydraw.atluggageluckydraw.util.Debug;

public class WeekOverviewTipsAdapter extends FragmentStatePagerAdapter {

	private Activity activity;

	public WeekOverviewTipsAdapter(FragmentManager fm, Activity act) {
		super(fm);
		activity = act;
	}

	@Override
	public Fragment getItem(int i) {
		Debug.log("WeekOverviewTipsAdapter return Fragment " + i);
		// Page 0 shows the week's banner, page 1 the region's banner with the treasure room button.
		return WeekOverviewTipsFragment.newInstance(i);
	}

	@Override
	public int getCount() {
		// The count is fixed, so only positions 0 and 1 are ever passed to getItem.
		return 2;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
		// instead of keeping the fragments it already holds.
		return FragmentStatePagerAdapter.POSITION_NONE;
	}

}
