/*
 * Builds the main settings menu from a title string array and a parallel icon typed array, and
 * routes each tapped row to its action: the language screen, showTAC, game tips, or logout. Row
 * views carry their position as a tag, which onClick switches on. Logout clears saved preferences,
 * signs the Parse user out, opens HomeActivity and finishes the current activity.
 */
package com.at.luckydraw.atluggageluckydraw.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.EventActivity;
import com.at.luckydraw.atluggageluckydraw.HomeActivity;
import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.fragment.SettingsLanguageFragment;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.parse.ParseUser;

public class SettingsMainListAdapter extends BaseAdapter implements View.OnClickListener { 

	private LayoutInflater inflater;
	private EventActivity activity;
	private String[] titles;

	/**
	 * Icons are read by the same position as titles, so the two arrays must list rows in the same
	 * order.
	 */
	TypedArray icons;
	
	private MyApplication myApplication;

	public SettingsMainListAdapter(EventActivity act) {
		activity = act;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		titles = activity.getResources().getStringArray(R.array.settings_main_array);
		icons = activity.getResources().obtainTypedArray(R.array.settings_main_icon_array);
		
		myApplication = (MyApplication) act.getApplication();
	}

	@Override
	public int getCount() {
		return titles.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			v = inflater.inflate(R.layout.item_list_settings,
					null);
		}

		String title = titles[position];
		
		int icon_rsc = icons.getResourceId(position, -1);
		
		ImageView iconsView = (ImageView) v.findViewById(R.id.settings_list_item_icon);
		TextView titleView = (TextView) v.findViewById(R.id.settings_list_item_title);
		
		titleView.setText(title);
		iconsView.setImageResource(icon_rsc);
		
		v.setTag(Integer.valueOf(position));
		v.setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onClick(View v) {
		int id = (Integer) v.getTag();
		
		// Position 3 and any position beyond 4 have no case, so tapping them does nothing.
		switch (id) {
		case 0:
			AppFlowController.getInstance().nextFragmentReplace(SettingsLanguageFragment.newInstance());
			break;
		case 1:
			activity.showTAC();
			break;
		case 2:
			activity.showGameTips();
			break;
		case 4:
			logout();
			break;
		}	
	}

	// Clears stored preferences but keeps the chosen language across logout
	private void logout(){
		// The language is read before clearing, since clearAllPrefs would otherwise erase it.
		int originalLanguage = PreferenceCenter.getLanguage(activity);
		PreferenceCenter.clearAllPrefs(activity);
		PreferenceCenter.setLanguage(activity, originalLanguage);
		
		ParseUser.logOut();
		AppFlowController.getInstance().changeActivity(HomeActivity.class);
		// Finishing this activity after starting HomeActivity removes it from the back stack, so
		// pressing back does not return to these settings.
		activity.finish();		
	}
}
