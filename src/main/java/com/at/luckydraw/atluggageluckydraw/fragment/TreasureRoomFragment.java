/*
 * Shows the treasure room for the current event week, with a treasure view and a coupon view that
 * the user switches between. initViews picks background and title images from the stored week and
 * starts the local-treasure request. That request's callback fills the treasure slots with
 * inactive images and localized titles, then calls getMyTreasures, which swaps in active images
 * for the treasures the user owns and hides the progress layer. Both callbacks share the path
 * arrays, so the user request has to run after the first one fills them. Coupon buttons respond to
 * taps only when the user has earned that coupon, and showCoupon then works out which code to pass
 * to the detail screen.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.at.luckydraw.atluggageluckydraw.EventActivity;
import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.callback.ApiCallback;
import com.at.luckydraw.atluggageluckydraw.util.ApiCenter;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.Debug;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.UIConfig;
import com.at.luckydraw.atluggageluckydraw.view.AutoResizeTextView;
import com.at.luckydraw.atluggageluckydraw.view.StatedImageButton;
import com.at.luckydraw.atluggageluckydraw.view.TypeFaceTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public class TreasureRoomFragment extends BaseFragment implements View.OnClickListener {

	private View mView;
	private TreasureRoomFragment thisFragment;

	private MyApplication myApplication;
	private EventActivity activity;

	private ImageView mainTextView;
	private ScrollView couponSection;
	private RelativeLayout treasureSection;

	private String[] treasureTitles;
	private String[] activeTreasureImgPaths;
	private String[] inactiveTreasureImgPaths;

	private RelativeLayout pb;
	private AutoResizeTextView message1;
	private AutoResizeTextView message2;
	/**
	 * One-based event week, clamped to 3 in initViews; the API calls receive it as currentWeek -
	 * 1.
	 */
	private int currentWeek;
	/**
	 * Set in initViews when the stored week is outside 1 to 3; nothing in this class reads it.
	 */
	private boolean eventEnded;

	private Tracker mTracker;
	/**
	 * Screen name reported to the analytics tracker each time the fragment resumes.
	 */
	private static String SCREEN_NAME = "TreasureRoom";
	
	public static TreasureRoomFragment newInstance() {
		TreasureRoomFragment fragment = new TreasureRoomFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Debug.log("TreasureRoomFragment : onCreate");
		thisFragment = this;
		// The cast throws ClassCastException if the host activity is not an EventActivity, and
		// every later activity call depends on it.
		activity = (EventActivity) getActivity();

		MyApplication application = ((MyApplication)getActivity().getApplication());
		mTracker = application.getDefaultTracker();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and then kept, so on later calls initViews and both
		// network loads do not run again and the loaded images stay in place.
		if (null == mView) {
			Debug.log("inflate view");
			mView = inflater.inflate(R.layout.fragment_treasure_room, container,
					false);
			initViews(mView);
		} else {
			Debug.log("reuse view");
		}
		// Setting a click listener makes the root clickable, so touches on empty areas are
		// consumed instead of reaching views underneath; such clicks fall to the switch default.
		mView.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		
		mTracker.setScreenName(SCREEN_NAME);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());               
    
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews(View view) {
		
		pb = (RelativeLayout) view.findViewById(R.id.treasure_room_progress_layer);
		message1 = (AutoResizeTextView) view.findViewById(R.id.treasure_room_message_1);
		message2 = (AutoResizeTextView) view.findViewById(R.id.treasure_room_message_2);
		
		ImageView bgView = (ImageView) view.findViewById(R.id.treasure_room_background);
		mainTextView = (ImageView) view.findViewById(R.id.treasure_room_title_text_image_view);
		treasureSection = (RelativeLayout) view.findViewById(R.id.treasure_room_treasure_section);
		
		// Week 1 selects diving, 2 safari and 3 skiing; any other stored value, such as 0 or 4,
		// falls back to the week 3 images.
		currentWeek = PreferenceCenter.getEventWeek(getActivity());
		
		if (currentWeek ==1 ) {
			bgView.setImageResource(R.drawable.bg_diving);
			mainTextView.setImageResource(R.drawable.room_title_event0);
			
		} else if (currentWeek == 2) {
			bgView.setImageResource(R.drawable.bg_safari);
			mainTextView.setImageResource(R.drawable.room_title_event1);
			
		} else if (currentWeek == 3){
			bgView.setImageResource(R.drawable.bg_skiing);
			mainTextView.setImageResource(R.drawable.room_title_event2);
			
		} else {
			// Clamping keeps the API week index (currentWeek - 1 = 2) and the coupon comparisons
			// below in range.
			currentWeek = 3;
			bgView.setImageResource(R.drawable.bg_skiing);
			mainTextView.setImageResource(R.drawable.room_title_event2);
			eventEnded = true;
		}
		
		
		// Region codes 1, 2 and 3 select the coupon artwork below; any other value leaves the
		// layout's default images.
		int region = PreferenceCenter.getRegion(getActivity());
		
		message1.setText(getResources().getString(R.string.treasure_room_text_1));
		message2.setText(getResources().getString(R.string.treasure_room_text_zavis));
		
		// Korean and English each get their own font asset; every other language uses the third
		// font.
		if (SettingsManager.getInstance(activity).getCurrentLanguage() == SettingsManager.LanguageType.KR) {
			Typeface font = Typeface.createFromAsset(activity.getAssets(),"apple_sd_gothic.otf");
			message1.setTypeface(font);
			message2.setTypeface(font);

		} else if (SettingsManager.getInstance(activity).getCurrentLanguage() == SettingsManager.LanguageType.ENG) {
			Typeface font = Typeface.createFromAsset(activity.getAssets(),"dk_yellow_lemon_sun.otf");
			message1.setTypeface(font);
			message2.setTypeface(font);

		} else {
			Typeface font = Typeface.createFromAsset(activity.getAssets(),"st_heiti_medium.ttf");
			message1.setTypeface(font);
			message2.setTypeface(font);
		}
		
		view.findViewById(R.id.treasure_room_home_button).setOnClickListener(
				this);
		view.findViewById(R.id.treasure_room_share_button).setOnClickListener(
				this);
		view.findViewById(R.id.treasure_room_coupon_button).setOnClickListener(
				this);
		view.findViewById(R.id.treasure_room_item_button).setOnClickListener(
				this);

		// The progress layer stays visible until one of the two request callbacks calls
		// stopLoading.
		startLoading();
		
		ApiCenter.getLocalTreasuresInWeek(getActivity(), currentWeek - 1,
				new ApiCallback() {

					@Override
					public void apiReturn(ParseObject obj,
							List<ParseObject> objList, Date time) {
						// A room that was left takes no answer.
						if (getActivity() == null) return;
						// With a null or empty list the arrays are left as they were, and
						// getMyTreasures is still called.
						if (null != objList && objList.size() > 0) {
							activeTreasureImgPaths = new String[objList.size()];
							inactiveTreasureImgPaths = new String[objList.size()];
							treasureTitles = new String[objList.size()];
							int i = 0;
							for (ParseObject treasureObj : objList) {
								activeTreasureImgPaths[i] = treasureObj
										.getString("activeImagePath");
								inactiveTreasureImgPaths[i] = treasureObj
										.getString("inactiveImagePath");
								
								// The title field follows the app language: TW reads name_tc, SC
								// name_sc, KR name_kr, and anything else name_en.
								if (SettingsManager.getInstance(getActivity()).getCurrentLanguage() == SettingsManager.LanguageType.TW) {
									treasureTitles[i] = treasureObj.getString("name_tc");
									
								} else if (SettingsManager.getInstance(getActivity()).getCurrentLanguage() == SettingsManager.LanguageType.SC) {
									treasureTitles[i] = treasureObj.getString("name_sc");
									
								} else if (SettingsManager.getInstance(getActivity()).getCurrentLanguage() == SettingsManager.LanguageType.KR) {
									treasureTitles[i] = treasureObj.getString("name_kr");
									
								} else {
									treasureTitles[i] = treasureObj.getString("name_en");
								}
								
								// Incrementing before the lookups makes the view ids one-based:
								// the third object (i becomes 3) fills treasure3 and
								// treasure_title3 from array slot 2.
								i++;
								
								int resId = getActivity()
										.getResources()
										.getIdentifier(
												inactiveTreasureImgPaths[i - 1],
												"drawable",
												getActivity()
														.getPackageName());
								// getIdentifier returns 0 when no drawable has that name, and then
								// both the slot's image and its title keep their layout defaults.
								if (resId != 0) {
									int viewId = getActivity()
											.getResources()
											.getIdentifier("treasure" + i,
													"id",
													getActivity()
															.getPackageName());
									((ImageView) view.findViewById(viewId))
											.setImageResource(resId);
									
									viewId = getActivity()
											.getResources()
											.getIdentifier("treasure_title" + i,"id",
													getActivity()
															.getPackageName());
									((TypeFaceTextView) view.findViewById(viewId))
											.setText(treasureTitles[i - 1]);
								}
							}
						}
						// Chained here so that activeTreasureImgPaths is filled before the user's
						// treasures are mapped onto it.
						getMyTreasures();
					}

					@Override
					public void apiError(ParseException error) {
						stopLoading();
					}
				});

		// The coupon section is only shown or hidden from onClick.
		couponSection = (ScrollView) view
				.findViewById(R.id.treasure_room_coupon_section);
		
		StatedImageButton couponView1 = (StatedImageButton) view.findViewById(R.id.treasure_room_coupon_1);
		StatedImageButton couponView2 = (StatedImageButton) view.findViewById(R.id.treasure_room_coupon_2);
		StatedImageButton couponView3 = (StatedImageButton) view.findViewById(R.id.treasure_room_coupon_3);
		
		// Region 1 uses the sc coupon artwork, region 2 kr and region 3 tc, and all three slots
		// share the same image.
		if (region == 1) {
			couponView1.setImageResource(R.drawable.large_coupon_sc); //large coupon
			couponView2.setImageResource(R.drawable.large_coupon_sc);
			couponView3.setImageResource(R.drawable.large_coupon_sc);
			
		} else if (region == 2) {
			couponView1.setImageResource(R.drawable.large_coupon_kr);
			couponView2.setImageResource(R.drawable.large_coupon_kr);
			couponView3.setImageResource(R.drawable.large_coupon_kr);
			
		} else if (region == 3) {
			couponView1.setImageResource(R.drawable.large_coupon_tc);
			couponView2.setImageResource(R.drawable.large_coupon_tc);
			couponView3.setImageResource(R.drawable.large_coupon_tc);
		}
		
		// The earnedCoupon1 to earnedCoupon3 pointers on the current user decide which coupon
		// buttons become active.
		ParseUser user = ParseUser.getCurrentUser();
		ParseObject coupon1 = user.getParseObject("earnedCoupon1");
		ParseObject coupon2 = user.getParseObject("earnedCoupon2");
		ParseObject coupon3 = user.getParseObject("earnedCoupon3");
		
		// An earned coupon gets this fragment as its click listener; an unearned one is dimmed to
		// 30% opacity and gets no listener, so tapping it does nothing.
		if (coupon1 != null) {
			couponView1.setOnClickListener(this);
		} else {
			couponView1.setAlpha(0.3f);
		}
		
		if (coupon2 != null) {
			couponView2.setOnClickListener(this);
		} else {
			// An unearned coupon for a week not yet reached shows the unknown image. In week 2,
			// for example, coupon 3 shows that image while coupon 2 keeps its region artwork, only
			// dimmed.
			if (currentWeek < 2) {
				couponView2.setImageResource(R.drawable.coupon_unknwon);
			}
			couponView2.setAlpha(0.3f);
		}
		
		if (coupon3 != null) {
			couponView3.setOnClickListener(this);
		} else {
			if (currentWeek < 3) {
				couponView3.setImageResource(R.drawable.coupon_unknwon);
			}
			couponView3.setAlpha(0.3f);
		}
		
		
	}

	/**
	 * Each returned object's "index" is a one-based treasure slot: index 2 takes
	 * activeTreasureImgPaths[1] and updates the view named treasure2. The progress layer is hidden
	 * on success and on error.
	 */
	private void getMyTreasures() {
		ApiCenter.getUserTreasuresInWeek(getActivity(), currentWeek - 1,
				new ApiCallback() {
					@Override
					public void apiReturn(ParseObject obj,
							List<ParseObject> objList, Date time) {
						for (ParseObject object : objList) {
							int index = object.getInt("index");
							int imgResId = getActivity()
									.getResources()
									.getIdentifier(
											activeTreasureImgPaths[index - 1],
											"drawable",
											getActivity().getPackageName());
							int viewId = getActivity()
									.getResources()
									.getIdentifier("treasure" + index,
											"id",
											getActivity()
													.getPackageName());
							((ImageView) mView.findViewById(viewId))
									.setImageResource(imgResId);

						}
						stopLoading();
					}

					@Override
					public void apiError(ParseException error) {
						stopLoading();
					}

				});
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.treasure_room_home_button:
			AppFlowController.getInstance().backTransaction();
			break;
		case R.id.treasure_room_coupon_button:
			UIConfig.animateHide(mainTextView);
			UIConfig.animateHide(treasureSection);
			UIConfig.animateShow(couponSection, 0);
			break;
		case R.id.treasure_room_item_button:
			UIConfig.animateHide(couponSection);
			UIConfig.animateShow(mainTextView, 0);
			UIConfig.animateShow(treasureSection, 0);
			break;
		case R.id.treasure_room_coupon_1:
			showCoupon(1);
			break;
		case R.id.treasure_room_coupon_2:
			showCoupon(2);
			break;
		case R.id.treasure_room_coupon_3:
			showCoupon(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Region 1 always opens the detail without a code. Other regions use the user's
	 * uniqueCode<week> field if it is set; otherwise they fetch the coupon object and read its
	 * uniqueCode, passing null for a missing or empty code.
	 */
	private void showCoupon(int week) {
		ParseUser user = ParseUser.getCurrentUser();
		final ParseObject coupon = user.getParseObject("earnedCoupon" + week);
		final String uniqueCode = user.getString("uniqueCode" + week);
		
		if (coupon != null) {
			if (PreferenceCenter.getRegion(getActivity()) == 1) {
				activity.showCouponDetail(null);
			} else {
				if (uniqueCode != null) {
					activity.showCouponDetail(uniqueCode);
				} else {
					startLoading();
					// If the fetch fails or returns no object, only the progress layer is hidden
					// and no detail is shown.
					coupon.fetchIfNeededInBackground(new GetCallback<ParseObject>() {
						@Override
						public void done(ParseObject obj, ParseException e) {
							stopLoading();
							if (e == null && obj != null) {
								String code = obj.getString("uniqueCode");
								if (code == null) {
									activity.showCouponDetail(null);
								} else {
									if (code.length() == 0) {
										activity.showCouponDetail(null);
									} else {
										activity.showCouponDetail(code);
									}
								}
							}
						}
					});
				}
			}
		}
	}

	private void startLoading() {
		pb.setVisibility(View.VISIBLE);
	}

	private void stopLoading() {
		// INVISIBLE rather than GONE, so the layer keeps its place in the layout.
		pb.setVisibility(View.INVISIBLE);
	}
}
