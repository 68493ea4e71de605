/*
 * Shows the result screen of a lucky draw, built once in initViews from the win flag given to
 * newInstance. On a loss it shows a randomly picked luggage picture, a week-based background and
 * fixed messages. On a win it shows a claim form that autoFill fills from the current Parse user
 * and that submit saves back to that user in the background. In both branches the fonts of the
 * four message views follow the current language. The five TypedArrays obtained in onCreate feed
 * the random picture and are recycled in onDetach, and each resume sends an analytics screen view.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.Debug;
import com.at.luckydraw.atluggageluckydraw.util.MyRandomGenerator;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.UIConfig;
import com.at.luckydraw.atluggageluckydraw.util.Util;
import com.at.luckydraw.atluggageluckydraw.view.AutoResizeTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;

public class PrizeFragment extends BaseFragment implements View.OnClickListener {
	
	private PrizeFragment thisFragment;
	/**
	 * Name sent to the analytics tracker on every resume.
	 */
	private static String SCREEN_NAME = "Prize";
	
	//view
	private View mView;
	private EditText nameText;
	private EditText idText;
	private EditText phoneText;
	private EditText emailText;
	private RelativeLayout pb;
	/**
	 * Picks the branch in initViews; it is false when no arguments were given, which shows the
	 * losing screen.
	 */
	private boolean win;
	
	//gips
	private TypedArray gipBlueGrey;
	private TypedArray gipBlueGreen;
	private TypedArray gipPurple;
	private TypedArray gipRed;
	private TypedArray gipYellow;
	
	/**
	 * Holds the five arrays in a fixed order so a random index can pick one; filled in onCreate
	 * and recycled in onDetach.
	 */
	private ArrayList<TypedArray> gips;
	
	//vars
	private MyApplication myApplication;
	private Tracker mTracker;
	
	/**
	 * The outcome is stored in the arguments so it survives recreation; onCreate reads it back
	 * under the same "win" key.
	 */
	public static PrizeFragment newInstance(boolean win) {
		
		PrizeFragment fragment = new PrizeFragment();
				
		Bundle args = new Bundle();
		args.putBoolean("win", win);
		

		fragment.setArguments(args);
		return fragment;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//initialize Google Analytics
		MyApplication application = (MyApplication) getActivity().getApplication();
		// The tracker is fetched here because onResume uses it, and onResume always follows
		// onCreate.
		mTracker = application.getDefaultTracker();
		
		Debug.log("PrizeFragment : onCreate");
		
		if (getArguments() != null) {
			win = getArguments().getBoolean("win");
		}
		
		thisFragment = this;
        
		//setting gips
		gips = new ArrayList<TypedArray>();
		
		// Each array is obtained from resources and has to be recycled once; onDetach does that,
		// so every onCreate obtains fresh ones.
		gipBlueGrey = this.getResources().obtainTypedArray(R.array.luggages_2_bluegery);
		gipBlueGreen = this.getResources().obtainTypedArray(R.array.luggages_2_bluegreen);
		gipPurple = this.getResources().obtainTypedArray(R.array.luggages_2_purple);
		gipRed = this.getResources().obtainTypedArray(R.array.luggages_2_red);
		gipYellow = this.getResources().obtainTypedArray(R.array.luggages_2_yellow);

		gips.add(gipBlueGrey);
		gips.add(gipBlueGreen);
		gips.add(gipPurple);
		gips.add(gipRed);
		gips.add(gipYellow);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The layout is inflated and set up only on the first call; later calls return the same
		// view, with its form contents and section visibility as they were.
		if(mView == null) {
			mView =  inflater.inflate(R.layout.fragment_prize, container, false);
			initViews(mView);
		} 
		
		mView.setOnClickListener(this);
		
        return mView;

	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Runs on every resume, so returning to this screen counts as a new screen view.
		mTracker.setScreenName(SCREEN_NAME);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
	}
	
	private void initViews(View view) {
		
		UIConfig.setupHideKeyboardListener(view, getActivity());
		
		pb = (RelativeLayout) view.findViewById(R.id.prize_progress_layer);
		
		// Home and share listeners are set for both outcomes. The form buttons are wired only when
		// the player won, which is also the only case where the EditText fields are assigned.
		view.findViewById(R.id.prize_home_button).setOnClickListener(this);
		view.findViewById(R.id.prize_share_button).setOnClickListener(this);
		
		//fail section
		RelativeLayout failSection = (RelativeLayout) view.findViewById(R.id.prize_section_failure);
		
		//succeed section
		RelativeLayout succeedSection = (RelativeLayout) view.findViewById(R.id.prize_section_success);

		if (!win) {
			
			//show failure section
			failSection.setVisibility(View.VISIBLE);
			succeedSection.setVisibility(View.INVISIBLE);
			
			//fail section
			//background 
			ImageView bg = (ImageView) view.findViewById(R.id.prize_background);
			
			//fail gip
			ImageView failGip = (ImageView) view.findViewById(R.id.prize_fail_gip);
			
			//message
			AutoResizeTextView message1 = (AutoResizeTextView) view.findViewById(R.id.prize_message_fail_1);
			AutoResizeTextView message2 = (AutoResizeTextView) view.findViewById(R.id.prize_message_fail_2);
			AutoResizeTextView message3 = (AutoResizeTextView) view.findViewById(R.id.prize_message_fail_3);
			AutoResizeTextView message4 = (AutoResizeTextView) view.findViewById(R.id.prize_message_fail_4);
			
			//setting gips
			int random = MyRandomGenerator.getInstance().getRandomWithMax(gips.size()-1);
			
			// Only the first resource of the picked array is used; -1 comes back if that entry is
			// not a resource.
			int failGipID = gips.get(random).getResourceId(0, -1);

			failGip.setImageResource(failGipID);
			
			// Weeks above 3 are capped to 3, so week 5 shows the skiing background. A week of 0 or
			// less matches no branch and keeps the layout's background and message texts.
			int week = PreferenceCenter.getEventWeek(getActivity());
			
			if (week > 3) {
				
				week = 3;
				
			}
			
			// The three week branches set the same four message strings and differ only in the
			// background.
			if (week == 1) {
				
				bg.setImageResource(R.drawable.bg_diving);
				message1.setText(getResources().getString(R.string.prize_fail_1));
				message2.setText(getResources().getString(R.string.prize_fail_2));
				message3.setText(getResources().getString(R.string.prize_fail_3));
				message4.setText(getResources().getString(R.string.prize_fail_4_z));
				
			} else if (week == 2) {
				
				bg.setImageResource(R.drawable.bg_safari);
				message1.setText(getResources().getString(R.string.prize_fail_1));
				message2.setText(getResources().getString(R.string.prize_fail_2));
				message3.setText(getResources().getString(R.string.prize_fail_3));
				message4.setText(getResources().getString(R.string.prize_fail_4_z));
				
			} else if (week == 3) {
				
				bg.setImageResource(R.drawable.bg_skiing);
				message1.setText(getResources().getString(R.string.prize_fail_1));
				message2.setText(getResources().getString(R.string.prize_fail_2));
				message3.setText(getResources().getString(R.string.prize_fail_3));
				message4.setText(getResources().getString(R.string.prize_fail_4_z));
				
			}
			
			// The current language is read up to twice; any language other than KR or ENG falls
			// through to the third font.
			if (SettingsManager.getInstance(getActivity()).getCurrentLanguage() == SettingsManager.LanguageType.KR) {
				
				Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "apple_sd_gothic.otf");
				
				message1.setTypeface(font);
				message2.setTypeface(font);
				message3.setTypeface(font);
				message4.setTypeface(font);
				
			} else if (SettingsManager.getInstance(getActivity()).getCurrentLanguage() == SettingsManager.LanguageType.ENG) {
				
				Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "dk_yellow_lemon_sun.otf");
				
				message1.setTypeface(font);
				message2.setTypeface(font);
				message3.setTypeface(font);
				message4.setTypeface(font);
				
			} else {
				
				Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "st_heiti_medium.ttf");
				
				message1.setTypeface(font);
				message2.setTypeface(font);
				message3.setTypeface(font);
				message4.setTypeface(font);
				
			}
			
		} else {
			
			failSection.setVisibility(View.INVISIBLE);
			succeedSection.setVisibility(View.VISIBLE);
			
			//background 
			ImageView bg = (ImageView) view.findViewById(R.id.prize_background);
			
			//message
			AutoResizeTextView message1 = (AutoResizeTextView) view.findViewById(R.id.prize_message_succeed_1);
			AutoResizeTextView message2 = (AutoResizeTextView) view.findViewById(R.id.prize_message_succeed_2);
			AutoResizeTextView message3 = (AutoResizeTextView) view.findViewById(R.id.prize_message_succeed_3);
			AutoResizeTextView message4 = (AutoResizeTextView) view.findViewById(R.id.prize_message_succeed_4);
			
			//editText
			nameText = (EditText) view.findViewById(R.id.prize_form_name);
			idText = (EditText) view.findViewById(R.id.prize_form_id);
			phoneText = (EditText) view.findViewById(R.id.prize_form_phone);
			emailText = (EditText) view.findViewById(R.id.prize_form_email);
			
			//buttons
			view.findViewById(R.id.prize_reset_button).setOnClickListener(this);
			view.findViewById(R.id.prize_submit_button).setOnClickListener(this);

			//bottom image
			ImageView bottomImage = (ImageView) view.findViewById(R.id.prize_succeed_bottom_image);
			
			// Unlike the losing branch, week is not capped here. Weeks 1 and 2 pick their own
			// backgrounds, and every other value, such as 0 or 7, gets the skiing background.
			int week = PreferenceCenter.getEventWeek(getActivity());
			
			if (week == 1) {
				
				bg.setImageResource(R.drawable.bg_diving);
				
			} else if (week == 2) {
				
				bg.setImageResource(R.drawable.bg_safari);
				
			} else {

				bg.setImageResource(R.drawable.bg_skiing);
				
			}
			
			bottomImage.setImageResource(R.drawable.form_bg_z);
			
			if (SettingsManager.getInstance(getActivity()).getCurrentLanguage() == SettingsManager.LanguageType.KR) {
				
				Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "apple_sd_gothic.otf");
				
				message1.setTypeface(font);
				message2.setTypeface(font);
				message3.setTypeface(font);
				message4.setTypeface(font);
				
			} else if (SettingsManager.getInstance(getActivity()).getCurrentLanguage() == SettingsManager.LanguageType.ENG) {
				
				Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "dk_yellow_lemon_sun.otf");
				
				message1.setTypeface(font);
				message2.setTypeface(font);
				message3.setTypeface(font);
				message4.setTypeface(font);
				
			} else {
				
				Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "st_heiti_medium.ttf");
				
				message1.setTypeface(font);
				message2.setTypeface(font);
				message3.setTypeface(font);
				message4.setTypeface(font);
				
			}

			// autoFill runs after the four form fields are assigned, since it writes into them.
			autoFill();
			
			
		}
	}
	
	/**
	 * Fills the form from the current Parse user in two passes: profile name and email first, then
	 * any reward details saved by an earlier submit, which overwrite the profile values. The
	 * second pass and its toast happen only when a reward name exists. The current user is
	 * dereferenced directly, so a logged-in user is required before a winning screen is built.
	 */
	private void autoFill() {
		
		ParseUser user = ParseUser.getCurrentUser();
		
		String firstName = user.getString("firstName");
		String lastName= user.getString("lastName");
		String email = user.getEmail();
		
		//profile
		if (firstName != null && lastName != null) {
			
			// The name is joined as first, space, last, so "A" and "B" give "A B"; if either part
			// is missing the field is left alone.
			nameText.setText(firstName + " " + lastName);
			
		} 
		
		if (email != null) {
			
			emailText.setText(email);
		
		}
		
		//previously submitted reward info
		String name = user.getString("rewardName");
		String id = user.getString("rewardIdCard");
		String phone = user.getString("rewardPhone");
		String rewardEmail = user.getString("rewardEmail");
		
		// Only the reward name decides this branch; the other three fields are copied even if they
		// were never saved.
		if (name != null) {
			
			nameText.setText(name);
			idText.setText(id);
			phoneText.setText(phone);
			emailText.setText(rewardEmail);
			
			Toast.makeText(getActivity(), getResources().getString(R.string.prize_submit_submitted), Toast.LENGTH_SHORT).show();
			
		}
		
	}

	@Override
	public void onDetach() {
		// Each array obtained in onCreate is recycled once here, after which it must not be read
		// again.
		for (TypedArray gip : gips) {
			gip.recycle();
		}
		
		super.onDetach();

	}

	@Override
	public void onClick(View view) {
		
		int id = view.getId();
		
		// The checks run in field order: name, ID, phone, email. The first field that fails
		// Util.isStringValid shows its own toast and stops the checks, so only a form that passes
		// all four reaches submit.
		if (id == R.id.prize_submit_button) {
			
			String name = nameText.getText().toString();
			String idCard = idText.getText().toString();
			String phone = phoneText.getText().toString();
			String email = emailText.getText().toString();
			
			if (Util.isStringValid(name)) {
				
				if (Util.isStringValid(idCard)) {
				
					if (Util.isStringValid(phone)) {
						
						if (Util.isStringValid(email)) {
							
						//submit
							submit(name, idCard, phone, email);
							
						} else {
							
							Toast.makeText(getActivity(), getResources().getString(R.string.prize_submit_email), Toast.LENGTH_SHORT).show();
							
						}
						
					} else {
						
						Toast.makeText(getActivity(), getResources().getString(R.string.prize_submit_phone), Toast.LENGTH_SHORT).show();
						
					}
					
				} else {
					
					Toast.makeText(getActivity(), getResources().getString(R.string.prize_submit_id), Toast.LENGTH_SHORT).show();
					
				}
				
			} else {
				
				Toast.makeText(getActivity(), getResources().getString(R.string.prize_submit_name), Toast.LENGTH_SHORT).show();
				
			}

			
		} else if (id == R.id.prize_reset_button) {
			
			// Reset clears only the form fields; values already saved on the user stay until the
			// next submit.
			nameText.setText("");
			idText.setText("");
			phoneText.setText("");
			emailText.setText("");
			
		} else if(id == R.id.prize_home_button) {
			
			AppFlowController.getInstance().backTransaction();
		
		}
	}
	
	private void submit(final String name, final String id, final String phone, final String email) {
	
		// The progress layer is shown before the save starts, so the wait for the background
		// network save is visible.
		startLoading();
		
		ParseUser user = ParseUser.getCurrentUser();
		
		// The four values are put on the current user under the same keys autoFill reads, so a
		// later winning screen shows them again.
		user.put("rewardName", name);
		user.put("rewardIdCard", id);
		user.put("rewardPhone", phone);
		user.put("rewardEmail", email);
		
		user.saveInBackground(new SaveCallback() {

			@Override
			public void done(ParseException e) {
				
				// Runs when the save completes, with e set on failure. The progress layer is
				// hidden in both cases; a screen that was left shows nothing.
				stopLoading();
				if (!isAdded()) return;
				
				if (e == null) {
					Toast.makeText(getActivity(), getResources().getString(R.string.prize_submit_success), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
		});
		
	}
	
	private void startLoading() {
		
		pb.setVisibility(View.VISIBLE);
		
	}
	
	private void stopLoading() {
		
		pb.setVisibility(View.INVISIBLE);
		
	}
	
}
