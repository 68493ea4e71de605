/*
 * Feeds a six-page tips pager: each page is a GameTipsFragment built for its position and given
 * the shared overlay callback, so any page can report the overlay finished. Returning
 * POSITION_NONE makes the pager rebuild all pages on notifyDataSetChanged.
 */
package com.at.luckydraw.atluggageluckydraw.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.at.luckydraw.atluggageluckydraw.callback.HideOverlayCallback;
import com.at.luckydraw.atluggageluckydraw.fragment.GameTipsFragment;
import com.at.luckydraw.atluggageluckydraw.util.Debug;

public class GameTipsAdapter extends FragmentStatePagerAdapter {

	private Activity activity;
	private HideOverlayCallback mCallback;

	public GameTipsAdapter(FragmentManager fm, Activity act, HideOverlayCallback callback) {
		super(fm);
		activity = act;
		mCallback = callback;
	}

	@Override
	public Fragment getItem(int i) {
		Debug.log("GameTipsAdapter return Fragment " + i);
		GameTipsFragment fragment = GameTipsFragment.newInstance(i);
		// The callback is set on every new fragment, because getItem builds a fresh instance each
		// time and the setter is its only way in.
		fragment.setmCallback(mCallback);
		return fragment;
	}

	@Override
	public int getCount() {
		return 6;
	}

	@Override
	public int getItemPosition(Object object) {
		return FragmentStatePagerAdapter.POSITION_NONE;
	}

}
