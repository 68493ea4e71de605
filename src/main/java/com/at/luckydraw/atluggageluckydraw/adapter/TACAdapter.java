/*
 * Backs a one-page pager holding a single TACFragment, which receives the overlay callback so it
 * can report when it is done. POSITION_NONE makes the pager rebuild that page whenever
 * notifyDataSetChanged is called.
 */
package com.at.luckydraw.atluggageluckydraw.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.at.luckydraw.atluggageluckydraw.callback.HideOverlayCallback;
import com.at.luckydraw.atluggageluckydraw.fragment.TACFragment;
import com.at.luckydraw.atluggageluckydraw.util.Debug;

public class TACAdapter extends FragmentStatePagerAdapter {

	private Activity activity;
	private HideOverlayCallback callback;
	private String couponCode;

	public TACAdapter(FragmentManager fm, Activity act, HideOverlayCallback callback) {
		super(fm);
		activity = act;
		this.callback = callback;
	}

	@Override
	public Fragment getItem(int i) {
		Debug.log("TACAdapter return Fragment " + i);
		// newInstance takes no arguments, so every page built here is alike; only the callback set
		// next ties it to the caller.
		TACFragment fragment = TACFragment.newInstance();
		fragment.setmCallback(callback);
		return fragment;
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public int getItemPosition(Object object) {
		return FragmentStatePagerAdapter.POSITION_NONE;
	}

}
