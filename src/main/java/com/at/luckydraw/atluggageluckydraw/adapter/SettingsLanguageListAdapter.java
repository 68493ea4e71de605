/*
 * Lists the languages offered on the settings screen for the stored region, ticks the one now in
 * use, and on a tap switches the app language. The constructor picks, by region, a display-name
 * string array and a matching LanguageType array; getView and onClick both index these by row
 * position, which each row view carries as its tag.
 */
package com.at.luckydraw.atluggageluckydraw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.EventActivity;
import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager.LanguageType;

public class SettingsLanguageListAdapter extends BaseAdapter implements
		View.OnClickListener {

	private LayoutInflater inflater;
	private EventActivity activity;
	private String[] languages;
	/**
	 * Kept aligned with languages: row n shows languages[n] and selects targetLanguages[n], so
	 * both arrays must have the same length.
	 */
	public LanguageType[] targetLanguages;

	private MyApplication myApplication;

	public SettingsLanguageListAdapter(EventActivity act) {
		activity = act;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		int region = PreferenceCenter.getRegion(act);
		
		// Region 1 gives SC and ENG, region 2 gives KR and ENG, and any other value gives TW and
		// ENG.
		if(region == 1){
			languages = activity.getResources().getStringArray(R.array.language_cn_array);
			targetLanguages = new LanguageType[] { 
					LanguageType.SC,
					LanguageType.ENG
			};
		}else if(region == 2){
			languages = activity.getResources().getStringArray(R.array.language_kr_array);
			targetLanguages = new LanguageType[] { 
					LanguageType.KR,
					LanguageType.ENG
			};
		}else{
			languages = activity.getResources().getStringArray(R.array.language_tw_array);
			targetLanguages = new LanguageType[] { 
					LanguageType.TW,
					LanguageType.ENG
		};
		}

		myApplication = (MyApplication) act.getApplication();
	}

	@Override
	public int getCount() {
		return languages.length;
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
		// A recycled row is reused as is, so every field below is reset to show this position
		// rather than the old one.
		if (v == null) {
			v = inflater.inflate(R.layout.item_list_settings_language,
					null);
		}

		String title = languages[position];

		ImageView tickView = (ImageView) v
				.findViewById(R.id.settings_language_list_item_tick);
		TextView titleView = (TextView) v
				.findViewById(R.id.settings_language_list_item_title);

		titleView.setText(title);

		// Only the row whose language equals the current setting shows the tick; the others hide
		// it but keep its space.
		if (SettingsManager.getInstance(activity).getCurrentLanguage() == targetLanguages[position]) {
			tickView.setVisibility(View.VISIBLE);
		} else {
			tickView.setVisibility(View.INVISIBLE);
		}

		// The position is stored on the view so the one shared click listener can tell which row
		// was tapped.
		v.setTag(Integer.valueOf(position));
		v.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v) {
		int id = (Integer) v.getTag();

		// Only rows 0 and 1 react, each changing the language and then calling backTransaction; a
		// tap on any other position does nothing.
		switch (id) {
		case 0:
			SettingsManager.getInstance(activity).changeLanguage(
					targetLanguages[0]);
			AppFlowController.getInstance().backTransaction();			
			break;
		case 1:
			SettingsManager.getInstance(activity).changeLanguage(
					targetLanguages[1]);
			AppFlowController.getInstance().backTransaction();			
			break;
		}
	}

}
