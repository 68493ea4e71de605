package com.at.luckydraw.atluggageluckydraw.fragment;

import android.widget.ListAdapter;

import com.at.luckydraw.atluggageluckydraw.EventActivity;
import com.at.luckydraw.atluggageluckydraw.adapter.SettingsLanguageListAdapter;

/**
 * The languages of the user's region, the current one ticked; the settings screen with another
 * list.
 */
public class SettingsLanguageFragment extends SettingsFragment {

	public static SettingsLanguageFragment newInstance() {
		return new SettingsLanguageFragment();
	}

	@Override
	protected ListAdapter createAdapter(EventActivity activity) {
		return new SettingsLanguageListAdapter(activity);
	}
}
