/*
 * Backs a one-page view pager showing the details of the coupon code given to the constructor.
 * Each call to getItem builds a fresh fragment for that code, and returning POSITION_NONE makes
 * the pager discard and rebuild the page whenever notifyDataSetChanged is called.
 */
package com.at.luckydraw.atluggageluckydraw.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.at.luckydraw.atluggageluckydraw.fragment.CouponDetailFragment;
import com.at.luckydraw.atluggageluckydraw.util.Debug;

public class CouponDetailAdapter extends FragmentStatePagerAdapter {

	private Activity activity;
	private String couponCode;

	public CouponDetailAdapter(FragmentManager fm, Activity act, String couponCode) {
		super(fm);
		activity = act;
		this.couponCode = couponCode;
	}

	@Override
	public Fragment getItem(int i) {
		Debug.log("CouponDetailAdapter return Fragment " + i);
		CouponDetailFragment fragment = CouponDetailFragment.newInstance(couponCode);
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
