/*
 * Shows the event home screen: a countdown built from a time difference kept by the host
 * EventActivity, themed by the current event week and language, plus buttons for sharing,
 * settings, prizes, the treasure room and the shake game. While the fragment is resumed, a Handler
 * re-posts timerJob every second. Each tick reads the remaining milliseconds from the activity and
 * renders them. At zero it asks the activity for server time, then either resumes ticking or marks
 * the event ended, and reruns initViews to reapply theme and labels. The prize button checks the
 * previous week's draw through Parse, using the shared blocking time in ParseCenter and the
 * hasDrawn flag to skip repeat queries.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.at.luckydraw.atluggageluckydraw.EventActivity;
import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.callback.ApiCallback;
import com.at.luckydraw.atluggageluckydraw.callback.UpdateTimeCallback;
import com.at.luckydraw.atluggageluckydraw.util.ApiCenter;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.Debug;
import com.at.luckydraw.atluggageluckydraw.util.ParseCenter;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.UIConfig;
import com.at.luckydraw.atluggageluckydraw.util.Util;
import com.at.luckydraw.atluggageluckydraw.view.AutoResizeTextView;
import com.at.luckydraw.atluggageluckydraw.view.StatedImageButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.Date;
import java.util.List;

public class EventHomeFragment extends BaseFragment implements View.OnClickListener {

	private EventHomeFragment thisFragment;
	private MyApplication myApplication;
    private EventActivity activity;
	private Tracker mTracker; // track analytics data for google analytics

	private View mView;
	/**
	 * True once the server has reported the previous week's prize as drawn; later prize taps then
	 * skip the event query and only refetch the user. Set back to false when the server says the
	 * draw has not happened.
	 */
	private boolean hasDrawn;
	/**
	 * Sent to Google Analytics as the screen name on every onResume.
	 */
	private static String SCREEN_NAME = "WeeklyOverview";
    /**
     * Milliseconds left in the countdown, copied from the activity at each tick; displayCountDown
     * reads only this field.
     */
    private long mDiffMillis;
	private RelativeLayout pb;
    /**
     * Set true in week 4 and later or when the server time update reports the end. Nothing here
     * sets it back, so it stays true for this fragment instance. It blocks the shake game and
     * switches the countdown labels to the ended text.
     */
    private boolean eventEnded;

	private TextView countDownTextDayTime, countDownTextMin, countDownTextHour,
	countDownTextSec;

	private AutoResizeTextView countDownTextMinTime, countDownTextHourTime, countDownTextSecTime;

	private TextView countDownTitle;

	private StatedImageButton prizeButton, treasureButton;

	/**
	 * Created in onCreate on the main thread, so timerJob runs on the UI thread and can touch the
	 * views. timerJob is the only thing posted to it, so clearing all its callbacks stops the
	 * ticks.
	 */
	private Handler handler;

    /**
     * One countdown tick: while time remains, render and re-post itself one second later;
     * otherwise stop ticking and let the server time decide whether to resume.
     */
    private final Runnable timerJob = new Runnable() {
        @Override
        public void run() {
            // A tick that finds no host posts nothing, so the countdown stays stopped until the
            // next onResume.
            if (activity != null) {
                mDiffMillis = activity.getMDifferenceMillis();
                // countdown
                if (mDiffMillis > 0) {
                    displayCountDown();
                    // The next tick is scheduled one second after this one; onPause removes it.
                    handler.postDelayed(timerJob, 1000);
                } else {
                    // finish, ask for server
                    handler.removeCallbacksAndMessages(null);
                    // The callback reports whether the request succeeded, whether the screen must
                    // be redrawn and whether the event is over; succeed is not read here.
                    activity.updateCurrentTimeFromServer(new UpdateTimeCallback() {
                        @Override
                        public void updateDone(boolean succeed, boolean shouldUpdateUI, boolean eventEnd) {
                            if (!eventEnd) {
                                // A paused screen takes up the ticks again in onResume.
                                if (isResumed()) handler.postDelayed(timerJob, 0);
                            }
                            else {
                                // No tick is posted in this branch, so the countdown stays at its
                                // last shown value.
                                eventEnded = true;
                            }
                            // isAdded keeps initViews, which reads resources, from running after
                            // the fragment has left its activity. The rerun applies the new week's
                            // theme and, if the event ended, the ended labels.
                            if (shouldUpdateUI && isAdded()) {
                                initViews(mView);
                            }
                        }
                    });
                }
            }
        }
    };

	/**
	 * Takes no arguments; all state comes from the host activity and preferences.
	 */
	public static EventHomeFragment newInstance() {

		EventHomeFragment fragmentFirst = new EventHomeFragment();

		return fragmentFirst;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The application must be a MyApplication, which provides the analytics tracker used on
		// resume and on the shake tap.
		myApplication = (MyApplication) this.getActivity().getApplication();
		mTracker = myApplication.getDefaultTracker();

		Debug.log("EventHomeFragment : onCreate");

		thisFragment = this;
        // The cast requires the host to be an EventActivity, which supplies the countdown value,
        // the server time update and the tips screen.
        activity = (EventActivity)getActivity();
        handler = new Handler();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

		// The inflated view is kept across onCreateView calls. initViews still runs each time, so
		// theme, fonts and texts follow the current week, language and eventEnded.
		if (mView == null) {
			Debug.log("inflate view");
			mView = inflater.inflate(R.layout.fragment_event_home, container, false);
		} else {
			Debug.log("reuse view");
		}
		initViews(mView);
		mView.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mTracker.setScreenName(SCREEN_NAME);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        // Ticking starts one second after resume, so for that first second the countdown shows its
        // previous values or the layout's.
        handler.postDelayed(timerJob, 1000);
	}

    @Override
    public void onPause() {
        super.onPause();
        // Removes every pending tick so nothing updates the views while paused.
        handler.removeCallbacksAndMessages(null);
    }

	/**
	 * Looks up the views, applies the week's theme and the language font, and sets labels and
	 * click listeners. It can be rerun on the same view, as the server-time callback does. It must
	 * run before startLoading or stopLoading, since it sets pb.
	 */
	private void initViews(View view) {
		pb = (RelativeLayout) view.findViewById(R.id.event_home_progress_layer);

		StatedImageButton shakeButton = (StatedImageButton) view.findViewById(R.id.event_shake_gip_button);
		ImageView bgView = (ImageView) view.findViewById(R.id.event_overview_background);
		ImageView mainTextView = (ImageView) view.findViewById(R.id.event_title_text_image_view);
		// Weeks 1 to 3 each have their own theme. Any later week reuses the week 3 theme and ends
		// the event. A week of 0 or below changes no images.
		int week = PreferenceCenter.getEventWeek(getActivity());

        if (week == 1) {
            bgView.setImageResource(R.drawable.bg_diving);
            mainTextView.setImageResource(R.drawable.text_diving_z);
            shakeButton.setImageResource(R.drawable.btn_shake_z_diving);
        }
        else if (week == 2) {
            bgView.setImageResource(R.drawable.bg_safari);
            mainTextView.setImageResource(R.drawable.text_safari_z);
            shakeButton.setImageResource(R.drawable.btn_shake_z_safari);
        }
        else if (week == 3) {
            bgView.setImageResource(R.drawable.bg_skiing);
            mainTextView.setImageResource(R.drawable.text_ski_z);
            shakeButton.setImageResource(R.drawable.btn_shake_z_ski);
        }
        else if (week > 3) {
            bgView.setImageResource(R.drawable.bg_skiing);
            mainTextView.setImageResource(R.drawable.text_ski_z);
            shakeButton.setImageResource(R.drawable.btn_shake_z_ski);
            eventEnded = true;
        }

		countDownTextDayTime = (TextView) view.findViewById(R.id.event_departure_day_day);
		countDownTextMin = (TextView) view.findViewById(R.id.event_departure_day_time_min);
		countDownTextMinTime = (AutoResizeTextView) view.findViewById(R.id.event_departure_day_time_min_input);
		countDownTextHour = (TextView) view.findViewById(R.id.event_departure_day_time_hour);
		countDownTextHourTime = (AutoResizeTextView) view.findViewById(R.id.event_departure_day_time_hour_input);
		countDownTextSec = (TextView) view.findViewById(R.id.event_departure_day_time_sec);
		countDownTextSecTime = (AutoResizeTextView) view.findViewById(R.id.event_departure_day_time_sec_input);
		countDownTitle = (TextView) view.findViewById(R.id.event_departure_day_title);
		prizeButton = (StatedImageButton) view.findViewById(R.id.event_prize_button);
		treasureButton = (StatedImageButton) view.findViewById(R.id.event_treasure_room_button);

        // set custom font
        if (SettingsManager.getInstance(activity).getCurrentLanguage() == SettingsManager.LanguageType.KR) {

            Typeface font = Typeface.createFromAsset(activity.getAssets(), "apple_sd_gothic.otf");
            countDownTextDayTime.setTypeface(font);
            countDownTextMinTime.setTypeface(font);
            countDownTextHourTime.setTypeface(font);
            countDownTextSecTime.setTypeface(font);
            countDownTextMin.setTypeface(font);
            countDownTextHour.setTypeface(font);
            countDownTextSec.setTypeface(font);
            countDownTitle.setTypeface(font);

        } else if (SettingsManager.getInstance(activity).getCurrentLanguage() == SettingsManager.LanguageType.ENG) {

            Typeface font = Typeface.createFromAsset(activity.getAssets(), "dk_yellow_lemon_sun.otf");
            countDownTextDayTime.setTypeface(font);
            countDownTextMinTime.setTypeface(font);
            countDownTextHourTime.setTypeface(font);
            countDownTextSecTime.setTypeface(font);
            countDownTextMin.setTypeface(font);
            countDownTextHour.setTypeface(font);
            countDownTextSec.setTypeface(font);
            countDownTitle.setTypeface(font);

        } else {

            Typeface font = Typeface.createFromAsset(activity.getAssets(), "st_heiti_medium.ttf");
            countDownTextDayTime.setTypeface(font);
            countDownTextMinTime.setTypeface(font);
            countDownTextHourTime.setTypeface(font);
            countDownTextSecTime.setTypeface(font);
            countDownTextMin.setTypeface(font);
            countDownTextHour.setTypeface(font);
            countDownTextSec.setTypeface(font);
            countDownTitle.setTypeface(font);
        }

        // An ended event gets no shake listener. A listener set before the event ended stays, but
        // enterShakeFragment checks eventEnded again.
        if (!eventEnded) {
            shakeButton.setOnClickListener(this);
        }
		countDownTitle.setText(getResources().getString(R.string.event_departure_day));
		countDownTextHour.setText(getResources().getString(R.string.hour));
		countDownTextMin.setText(getResources().getString(R.string.minute));
		countDownTextSec.setText(getResources().getString(R.string.second));

		// Overrides the labels just set, so an ended event shows the ended message and blank unit
		// labels.
		if (eventEnded) {
			countDownTitle.setText(getResources().getString(R.string.error_ended));
			countDownTextHour.setText("");
			countDownTextMin.setText("");
			countDownTextSec.setText("");
		}

		// set inner image
		prizeButton.setImageResource(R.drawable.btn_prize);
		treasureButton.setImageResource(R.drawable.btn_treasureroom);


		// All four buttons report to onClick, which tells them apart by view id.
		view.findViewById(R.id.event_settings_button).setOnClickListener(this);
		view.findViewById(R.id.event_share_button).setOnClickListener(this);
		view.findViewById(R.id.event_prize_button).setOnClickListener(this);
		view.findViewById(R.id.event_treasure_room_button).setOnClickListener(this);

		// Asks each text view to be measured again after its typeface changed.
		countDownTextDayTime.requestLayout();
		countDownTextMinTime.requestLayout();
		countDownTextHourTime.requestLayout();
		countDownTextSecTime.requestLayout();
		countDownTextMin.requestLayout();
		countDownTextHour.requestLayout();
		countDownTextSec.requestLayout();
		countDownTitle.requestLayout();
	}

	/**
	 * Splits mDiffMillis into days, hours, minutes and seconds by repeated division and remainder;
	 * for example 90,061,000 ms gives 1 day, 1 hour, 1 minute and 1 second. The largest divisor,
	 * 86,400,000, fits in an int, so the int products do not overflow before they meet the long.
	 */
	private void displayCountDown()
	{
        long diff = mDiffMillis;
        long longval;

        long day = diff / (1000 * 60 * 60 * 24);
        longval = diff % (1000 * 60 * 60 * 24);
        long hours = longval / (1000 * 60 * 60);
        longval = longval % (1000 * 60 * 60);

        long min = longval / (1000 * 60);
        longval = longval % (1000 * 60);

        // Milliseconds below one second are dropped, so 1,999 ms shows as 1 second.
        long sec = longval / (1000);

        // set text
        countDownTextDayTime.setText(day + getResources().getString(R.string.day));
        // hour
        countDownTextHourTime.setText(Util.addLeadingZero(hours, 2));
        // minute
        countDownTextMinTime.setText(Util.addLeadingZero(min, 2));
        // second
        countDownTextSecTime.setText(Util.addLeadingZero(sec, 2));
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Routes button taps by view id. Taps on the root view, which also uses this listener, fall to
	 * default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.event_share_button:
            Util.shareTextNatively(activity, activity.getResources().getString(R.string.share_home_title));
			break;
		case R.id.event_settings_button:
            AppFlowController.getInstance().nextFragmentReplace(SettingsFragment.newInstance());
			break;
		case R.id.event_prize_button:
			enterPrizeResultFragment();
			break;
		case R.id.event_treasure_room_button:
			enterTreasureFragment();
			break;
		case R.id.event_shake_gip_button:
			enterShakeFragment();
			// Logs the shake tap to Google Analytics with the stored region name as label.
			mTracker.send(new HitBuilders.EventBuilder()
			.setCategory("ClickALuggageToStartGame")
			.setAction("Android")
			.setLabel(PreferenceCenter.getRegionName(getActivity()))
			.setValue(1)
			.build());
			break;
		default:
			break;
		}
	}

	/**
	 * Does nothing once the event has ended. Until the tips-viewed preference is set, the host
	 * shows the game tips instead of the shake screen.
	 */
	public void enterShakeFragment() {
		if (!eventEnded) {
			if (!PreferenceCenter.getGameTipsViewed(getActivity())) {
                activity.showGameTips();
			} else {
                AppFlowController.getInstance().nextFragmentReplace(EventShakeFragment.newInstance());
			}
		}
	}

	public void enterTreasureFragment() {
        AppFlowController.getInstance().nextFragment(TreasureRoomFragment.newInstance());
	}

	/**
	 * Opens the prize screen for the previous week's draw. Parse keys are built from weekReal-1,
	 * so in week 2 it reads isPrizeDrawn1 and earnedPrize1. Week 4 or later is clamped to 4, so it
	 * always reads the week 3 keys.
	 */
	public void enterPrizeResultFragment() {

		int week = PreferenceCenter.getEventWeek(activity);
		if (week > 3) week = 4;
		final int weekReal = week;

		// In week 1 or earlier no earlier draw exists, so only a toast is shown.
		if (weekReal <= 1) {
			Toast.makeText(activity, getResources().getString(R.string.error_not_drawn), Toast.LENGTH_SHORT).show();
            return;
		}

		// While the shared blocking time is above zero, the answer comes from local state without
		// a network call; each server answer below sets it to 30.
		if (ParseCenter.getSharedInstance().getBlockingTime() > 0) {
			if (!hasDrawn) {
				UIConfig.showAlertDialog(activity, getResources().getString(R.string.error_not_drawn), getResources().getString(R.string.error_not_drawn),
						getResources().getString(R.string.confirm));
			} else {
				// Reads the cached current user without refreshing it, and assumes a user is
				// signed in.
				ParseUser user = ParseUser.getCurrentUser();
				// A missing earnedPrize key reads as null, which means no prize that week.
				ParseObject prize = user.getParseObject("earnedPrize"+(weekReal-1));
                if (prize == null) {
                    // not win the prize
                    AppFlowController.getInstance().nextFragmentReplace(PrizeFragment.newInstance(false));
                }
                else {
                    AppFlowController.getInstance().nextFragmentReplace(PrizeFragment.newInstance(true));
                }
			}
		}
		else {
			if (!hasDrawn) {
				// Shows the progress layer. Every callback below hides it first, even when the
				// fragment has been detached.
				startLoading();
				ApiCenter.getEvent(activity, new ApiCallback() {

					@Override
					public void apiReturn(ParseObject obj,
							List<ParseObject> objList, Date time) {
						stopLoading();
						// A screen that was left takes no answer.
						if (!isAdded()) return;
						// check whether the prize is drawn
						boolean isDrawn = obj.getBoolean("isPrizeDrawn" + (weekReal-1));
						if (isDrawn) {
							// Remembered so later taps skip the event query.
							hasDrawn = true;
							startLoading();
                            // fetch user obj
							final ParseUser user = ParseUser.getCurrentUser();
							// Refreshes the user from the server so earnedPrize reflects the draw
							// before it is read.
							user.fetchInBackground(new GetCallback<ParseObject>() {

								@Override
								public void done(ParseObject object,
										ParseException e) {
									stopLoading();
									if (!isAdded()) return;
									if (e == null) {
										// parse success
										ParseObject prize = user.getParseObject("earnedPrize"+(weekReal-1));
                                        if (prize == null) {
                                            // not win the prize
                                            AppFlowController.getInstance().nextFragmentReplace(PrizeFragment.newInstance(false));
                                        }
                                        else {
                                            AppFlowController.getInstance().nextFragmentReplace(PrizeFragment.newInstance(true));
                                        }
									} else {
										UIConfig.showAlertDialog(activity, getResources().getString(R.string.error_server),
												e.getLocalizedMessage(), getResources().getString(R.string.confirm));
									}

									// The blocking time is also set below as soon as the fetch
									// starts. A tap made while the fetch is running therefore
									// takes the local path above.
									ParseCenter.getSharedInstance().setBlockingTime(30);
								}
							});
						} else {
							// show popup
							hasDrawn = false;
							UIConfig.showAlertDialog(activity, getResources().getString(R.string.error_not_drawn), getResources().getString(R.string.error_not_drawn),
									getResources().getString(R.string.confirm));
						}
						// Set on both outcomes. After a not-drawn result, the next taps are
						// answered locally by the alert without another query.
						ParseCenter.getSharedInstance().setBlockingTime(30);
					}

					@Override
					public void apiError(ParseException error) {
						stopLoading();
						if (!isAdded()) return;
						UIConfig.showAlertDialog(activity, getResources().getString(R.string.error_server),
								error.getLocalizedMessage(), getResources().getString(R.string.confirm));
						ParseCenter.getSharedInstance().setBlockingTime(30);
					}
				});


			} else {
				// The draw is already known to be done, so only the user is refetched to read the
				// prize.
				startLoading();
				final ParseUser user = ParseUser.getCurrentUser();
				user.fetchInBackground(new GetCallback<ParseObject>() {

					@Override
					public void done(ParseObject object,
                                     ParseException e) {
						stopLoading();
						if (!isAdded()) return;
						if (e == null) {
							// parse success
                            ParseObject prize = user.getParseObject("earnedPrize"+(weekReal-1));
                            if (prize == null) {
                                // not win the prize
                                AppFlowController.getInstance().nextFragmentReplace(PrizeFragment.newInstance(false));
                            }
                            else {
                                AppFlowController.getInstance().nextFragmentReplace(PrizeFragment.newInstance(true));
                            }

						} else {
							UIConfig.showAlertDialog(activity, getResources().getString(R.string.error_server),
									e.getLocalizedMessage(), getResources().getString(R.string.confirm));
						}
						// Set after success and failure alike, so the following taps read the
						// cached user.
						ParseCenter.getSharedInstance().setBlockingTime(30);
					}
				});
			}

		}

	}

	private int limitIndex;
	private void testParseLimit() {

		this.limitIndex = 0;
		final ParseUser user = ParseUser.getCurrentUser();
		user.put("dummyCounter", 100);
		for (int i=0; i<2000; i++) {
			user.fetchInBackground(new GetCallback<ParseObject>() {

				@Override
				public void done(ParseObject object, ParseException e) {
					if (e.getCode() == ParseException.REQUEST_LIMIT_EXCEEDED) {
						limitIndex++;
						Debug.log("test success " + limitIndex);
					} else {
						// fail
						Debug.log("fail " + limitIndex + "\n" + e.getLocalizedMessage());
					}
				}
			});
		}
	}

	/**
	 * Shows the progress layer pb found in initViews.
	 */
	private void startLoading() {
		pb.setVisibility(View.VISIBLE);
	}

	/**
	 * INVISIBLE hides the layer but keeps its space in the layout.
	 */
	private void stopLoading() {
		pb.setVisibility(View.INVISIBLE);
	}
}
