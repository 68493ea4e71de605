/*
 * Inflates the settings layout, fills its list from createAdapter and pops back through
 * AppFlowController when the home button is tapped. Subclasses such as the language screen keep
 * this layout and button and override only createAdapter to change the rows.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.at.luckydraw.atluggageluckydraw.EventActivity;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.adapter.SettingsMainListAdapter;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;

/**
 * Settings menu: language, terms, game tips and logout rows.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings, container, false);
		ListView list = (ListView) view.findViewById(R.id.settings_list);
		// getActivity is cast to EventActivity, so hosting this fragment in any other activity
		// throws ClassCastException here.
		list.setAdapter(createAdapter((EventActivity) getActivity()));
		view.findViewById(R.id.settings_home_button).setOnClickListener(this);
		// Giving the root a click listener makes it consume taps on empty space, so they do not
		// reach views behind the fragment. onClick then ignores them.
		view.setOnClickListener(this);
		return view;
	}

	/**
	 * This is the subclass hook: only the list rows change, and the rest of the screen stays the
	 * same.
	 */
	protected ListAdapter createAdapter(EventActivity activity) {
		return new SettingsMainListAdapter(activity);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.settings_home_button) {
			// Returns to the screen shown before settings by undoing the last fragment
			// transaction.
			AppFlowController.getInstance().backTransaction();
		}
	}
}
