/*
 * Hosts the event screens: it mounts fragments in the root frame through AppFlowController, runs a
 * one-second countdown toward the end of the current event part on a background HandlerThread,
 * turns accelerometer readings into shake actions, and shows blurred full-screen overlays with
 * paged content. The countdown fields are written by the worker-thread ticks and by the
 * server-time callback, and read through getMDifferenceMillis, which is why they are volatile.
 * Shake detection runs only between onResume and onPause. Each show method blurs the fragment
 * frame and loads its own adapter into the shared overlay pager, and hideOverlay undoes both.
 */
package com.at.luckydraw.atluggageluckydraw;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.at.luckydraw.atluggageluckydraw.adapter.CouponDetailAdapter;
import com.at.luckydraw.atluggageluckydraw.adapter.GameTipsAdapter;
import com.at.luckydraw.atluggageluckydraw.adapter.MiniGameTipsAdapter;
import com.at.luckydraw.atluggageluckydraw.adapter.TACAdapter;
import com.at.luckydraw.atluggageluckydraw.adapter.WeekOverviewTipsAdapter;
import com.at.luckydraw.atluggageluckydraw.callback.ApiCallback;
import com.at.luckydraw.atluggageluckydraw.callback.HideOverlayCallback;
import com.at.luckydraw.atluggageluckydraw.callback.UpdateTimeCallback;
import com.at.luckydraw.atluggageluckydraw.fragment.EventHomeFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.EventShakeFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.TreasureRoomFragment;
import com.at.luckydraw.atluggageluckydraw.util.ApiCenter;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.Debug;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.Util;
import com.at.luckydraw.atluggageluckydraw.view.StatedImageButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class EventActivity extends BaseActivity implements SensorEventListener {

	private FrameLayout fragmentView;

	private Date currentTime;
	private long eventStartMillis;
	/**
	 * End of the current event part in epoch millis; countDownJob stops reposting once
	 * mCountDownMillis reaches it.
	 */
	private volatile long eventPartEndMillis;

	private RelativeLayout overlayView;
	private ImageView overlayBackground;
	private ViewPager overlayPager;
	private StatedImageButton overlayCloseButton;
	private ImageView overlayPageIndicator;

	/**
	 * Starts false, so the first initViews call queues the overview tips, and then it is set true
	 * so they are queued at most once per activity instance.
	 */
	private boolean hideTips;

	private Sensor senAccelerometer;
	private SensorManager senSensorManager;
	/**
	 * Both magnitudes start at standard gravity, so a first reading from a device at rest gives a
	 * delta near 0 instead of a jump of about 9.8.
	 */
	private float mAccel = 0;         // acceleration apart from gravity
	private float mAccelCurrent = SensorManager.GRAVITY_EARTH;
	private float mAccelLast = SensorManager.GRAVITY_EARTH;

	private Context context;

	/**
	 * Clock that runs on its own, seeded from the stored current time and advanced 1000 ms per
	 * tick instead of being read from the system.
	 */
	private volatile long mCountDownMillis;
	/**
	 * Millis left in the event part, for example end 10:05:00 minus clock 10:00:00 gives 300000.
	 */
	private volatile long mDifferenceMillis;

	private volatile HandlerThread workerThread;
	private Handler handler;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		setContentView(R.layout.activity_event);
		// The flow controller must know this activity and its container before the first fragment
		// can be placed.
		AppFlowController.getInstance().atActivity(this, R.id.root_frame);
		AppFlowController.getInstance().replaceFragment(EventHomeFragment.newInstance());

		initViews();

		// The handler is bound to this thread's looper, so countDownJob runs off the main thread.
		workerThread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		workerThread.start();
		Looper looper = workerThread.getLooper();
		handler = new Handler(looper);

		currentTime = PreferenceCenter.getCurrentTime(this);
		eventStartMillis = PreferenceCenter.getStartDate(this).getTime();
		eventPartEndMillis = Util.getThemeEndingTime(this, eventStartMillis);

		mCountDownMillis = currentTime.getTime();
		mDifferenceMillis = eventPartEndMillis - mCountDownMillis;
		// The first tick comes one second after the seed value, and each tick then schedules the
		// next one.
		handler.postDelayed(countDownJob, 1000);

		// Get an instance of the SensorManager
		senSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Only the lookup happens here; the listener is registered in onResume.
		senAccelerometer = senSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering on pause means shakes are not detected while the activity is in the
		// background.
		senSensorManager.unregisterListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		senSensorManager.registerListener(this, senAccelerometer ,SensorManager.SENSOR_DELAY_NORMAL);
	}

	private void initViews() {
		fragmentView = (FrameLayout) findViewById(R.id.root_frame);

		overlayView = (RelativeLayout) findViewById(R.id.overlay_frame);
		overlayBackground = (ImageView) findViewById(R.id.overlay_background);
		overlayPager = (ViewPager) findViewById(R.id.overlay_pager);
		overlayCloseButton = (StatedImageButton) findViewById(R.id.overlay_close_btn);
		overlayCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideOverlay();
			}
		});
		overlayPageIndicator = (ImageView) findViewById(R.id.overlay_page_indicator);
		// The tips are deferred to the first global layout so that fragmentView has a size when
		// Blurry draws onto it, and the listener removes itself so the tips show once.
		if(!hideTips) {
			ViewTreeObserver obs = fragmentView.getViewTreeObserver();
			obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					showOverviewTips();
					fragmentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
			hideTips = true;
		}
	}

	/**
	 * Cancels every pending tick first, so that exactly one countdown chain runs after any
	 * restart. The first updateDone flag is true only when a time arrived, the second when the
	 * elapsed week differs from the stored one or the stored week is above 3, and the third only
	 * when the stored week is above 3.
	 */
	public void updateCurrentTimeFromServer(final UpdateTimeCallback callbackCenter) {
		handler.removeCallbacksAndMessages(null);
		ApiCenter.getServerTimeFromParse(this, new ApiCallback() {
			@Override
			public void apiReturn(ParseObject obj, List<ParseObject> objList, Date time) {
				if(time != null) {
					currentTime = time;
					PreferenceCenter.setCurrentTime(context, time.getTime());
					int eventDay = (int) Util.getElapsedDays(currentTime.getTime(), eventStartMillis);
					PreferenceCenter.setEventDay(context, eventDay);
					int eventWeekElapsed = (int) Util.getElapsedWeeks(currentTime.getTime(), eventStartMillis);
					int eventWeekFromPref = PreferenceCenter.getEventWeek(context);
					// Up to week 3 the countdown restarts from the server time, and past that no
					// tick is posted.
					if(eventWeekFromPref <= 3) {
						// A week change recomputes the part end before the countdown is reseeded;
						// otherwise the old end is kept.
						if(eventWeekElapsed != eventWeekFromPref) {
							eventPartEndMillis = Util.getThemeEndingTime(context, eventStartMillis);
							mCountDownMillis = currentTime.getTime();
							mDifferenceMillis = eventPartEndMillis - mCountDownMillis;
							handler.postDelayed(countDownJob, 1000);
							callbackCenter.updateDone(true, true, false);
						} else {
							mCountDownMillis = currentTime.getTime();
							mDifferenceMillis = eventPartEndMillis - mCountDownMillis;
							handler.postDelayed(countDownJob, 1000);
							callbackCenter.updateDone(true, false, false);
						}
					} else {
						callbackCenter.updateDone(true, true, true);
					}

				} else {
					callbackCenter.updateDone(false, false, false);
				}
			}

			@Override
			public void apiError(ParseException e) {
				// As with no time: the ticks stay cancelled until a later call gets a server time.
				callbackCenter.updateDone(false, false, false);
			}
		});
	}
	/**
	 * Each run adds 1000 and reposts while the clock is below the end. For example, clock 9:59:59
	 * with end 10:00:00 becomes 10:00:00 with difference 0, and the next run fails the check, so
	 * the chain ends.
	 */
	private Runnable countDownJob = new Runnable() {
		@Override
		public void run() {
			if(mCountDownMillis < eventPartEndMillis) {
				mCountDownMillis += 1000;
				mDifferenceMillis = eventPartEndMillis - mCountDownMillis;
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Stops the countdown and its thread so no tick is posted after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		workerThread.quit();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back navigation is left entirely to the flow controller and the
		// activity is not finished here.
		AppFlowController.getInstance().backTransaction();
	}

	public long getMDifferenceMillis() {
		return mDifferenceMillis;
	}

	public void showOverviewTips() {
		// Blurs the fragment frame behind the overlay (radius 25, downsampled by 2); hideOverlay
		// removes the blur with Blurry.delete.
		Blurry.with(this)
				.radius(25)
				.sampling(2)
				.onto(fragmentView);
		overlayView.setVisibility(View.VISIBLE);
		overlayCloseButton.setVisibility(View.VISIBLE);
		// Uses the image slot and clears the background slot, while other overlays do the reverse,
		// so whatever the previous overlay left in the other slot is cleared.
		overlayBackground.setBackground(null);
		overlayBackground.setImageResource(R.drawable.login_popup_background);
		WeekOverviewTipsAdapter adapter = new WeekOverviewTipsAdapter(getSupportFragmentManager(), this);
		overlayPager.setAdapter(adapter);
		overlayPager.setOffscreenPageLimit(1);

		// Removes the previous overlay's indicator listener so it cannot change this overlay's
		// indicator.
		overlayPager.clearOnPageChangeListeners();

		overlayPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Page 0 shows the first dot image, and every later position shows the second.
				if(position == 0) {
					overlayPageIndicator.setImageResource(R.drawable.popup_dot);
				} else {
					overlayPageIndicator.setImageResource(R.drawable.popup_dot2);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void showTAC() {
		Blurry.with(this)
				.radius(25)
				.sampling(2)
				.onto(fragmentView);
		overlayView.setVisibility(View.VISIBLE);
		overlayCloseButton.setVisibility(View.VISIBLE);
		overlayBackground.setImageDrawable(null);
		overlayBackground.setBackgroundResource(R.drawable.login_popup_background);
		overlayPageIndicator.setImageDrawable(null);
		// The callback does nothing, so this overlay is closed only through the close button.
		TACAdapter adapter = new TACAdapter(getSupportFragmentManager(), this, new HideOverlayCallback() {
			@Override
			public void overlayDone() {

			}
		});
		overlayPager.setAdapter(adapter);
		overlayPager.setOffscreenPageLimit(1);
	}

	public void showGameTips() {
		Blurry.with(this)
				.radius(25)
				.sampling(2)
				.onto(fragmentView);
		overlayView.setVisibility(View.VISIBLE);
		// With the close button hidden, this overlay ends only through the adapter's callback.
		overlayCloseButton.setVisibility(View.INVISIBLE);
		overlayBackground.setImageDrawable(null);
		overlayBackground.setBackgroundResource(R.drawable.tutorial_background);
		overlayPageIndicator.setImageResource(R.drawable.indicator1_6);
		GameTipsAdapter adapter = new GameTipsAdapter(getSupportFragmentManager(), this, new HideOverlayCallback() {
			@Override
			public void overlayDone() {
				hideOverlay();
				PreferenceCenter.setGameTipsViewed(context, true);
				// After the tips, up to week 3 the stack is reset to the first-level fragment and
				// the shake fragment is opened.
				if(PreferenceCenter.getEventWeek(EventActivity.this) <= 3) {
					AppFlowController.getInstance().backToFirstLevelFragment();
					AppFlowController.getInstance().nextFragmentReplace(EventShakeFragment.newInstance());
				}
			}
		});
		overlayPager.setAdapter(adapter);
		overlayPager.setOffscreenPageLimit(1);

		overlayPager.clearOnPageChangeListeners();

		overlayPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// One indicator for each of positions 0 to 5, and any other position keeps the
				// previous image.
				if(position == 0) {
					overlayPageIndicator.setImageResource(R.drawable.indicator1_6);
				} else if(position == 1){
					overlayPageIndicator.setImageResource(R.drawable.indicator2_6);
				} else if(position == 2){
					overlayPageIndicator.setImageResource(R.drawable.indicator3_6);
				} else if(position == 3){
					overlayPageIndicator.setImageResource(R.drawable.indicator4_6);
				} else if(position == 4){
					overlayPageIndicator.setImageResource(R.drawable.indicator5_6);
				} else if(position == 5){
					overlayPageIndicator.setImageResource(R.drawable.indicator6_6);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void showMiniGameTips(final HideOverlayCallback playCallback) {
		Blurry.with(this)
				.radius(25)
				.sampling(2)
				.onto(fragmentView);
		overlayView.setVisibility(View.VISIBLE);
		overlayCloseButton.setVisibility(View.INVISIBLE);
		overlayBackground.setImageDrawable(null);
		overlayBackground.setBackgroundResource(R.drawable.login_popup_background);
		overlayPageIndicator.setImageResource(R.drawable.minigame_dot1);
		// Hides the overlay and records that the tips were seen before handing control to the
		// caller's callback.
		MiniGameTipsAdapter adapter = new MiniGameTipsAdapter(getSupportFragmentManager(), this, new HideOverlayCallback() {
			@Override
			public void overlayDone() {
				hideOverlay();
				PreferenceCenter.setMiniGameTipsViewed(context, true);
				playCallback.overlayDone();
			}
		});
		// Drops the page views left by the previous overlay before the new adapter is set.
		overlayPager.removeAllViews();
		overlayPager.setAdapter(adapter);
		overlayPager.setOffscreenPageLimit(1);

		overlayPager.clearOnPageChangeListeners();

		overlayPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if(position == 0) {
					overlayPageIndicator.setImageResource(R.drawable.minigame_dot1);
				} else if(position == 1){
					overlayPageIndicator.setImageResource(R.drawable.minigame_dot2);
				} else if(position == 2){
					overlayPageIndicator.setImageResource(R.drawable.minigame_dot3);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	public void showCouponDetail(String couponCode) {
		Blurry.with(this)
				.radius(25)
				.sampling(2)
				.onto(fragmentView);
		overlayView.setVisibility(View.VISIBLE);
		overlayCloseButton.setVisibility(View.VISIBLE);
		overlayBackground.setBackground(null);
		overlayBackground.setImageResource(R.drawable.login_popup_background);
		overlayPageIndicator.setImageDrawable(null);

		overlayPager.removeAllViews();
		CouponDetailAdapter adapter = new CouponDetailAdapter(getSupportFragmentManager(), this, couponCode);
		overlayPager.setAdapter(adapter);
		overlayPager.setOffscreenPageLimit(1);
		// Coupon detail has no page indicator, so the previous overlay's listener is removed
		// without a replacement.
		overlayPager.clearOnPageChangeListeners();
	}

	/**
	 * Makes the overlay invisible, detaches its listeners and page views, and removes the blur
	 * from the fragment frame.
	 */
	public void hideOverlay() {
		overlayView.setVisibility(View.INVISIBLE);
		overlayPager.clearOnPageChangeListeners();
		overlayPager.removeAllViews();
		Blurry.delete(fragmentView);
	}

	public void showTreasureRoomFromOverlay() {
		// Closes the overlay first so the blur and overlay do not cover the treasure room
		// fragment.
		hideOverlay();
		AppFlowController.getInstance().nextFragment(TreasureRoomFragment.newInstance());
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		Sensor mySensor = sensorEvent.sensor;

		if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = sensorEvent.values[0];
			float y = sensorEvent.values[1];
			float z = sensorEvent.values[2];

			mAccelLast = mAccelCurrent;
			// Magnitude of the acceleration vector, about 9.8 for a device at rest.
			mAccelCurrent = (float) Math.sqrt(x*x + y*y + z*z);
			float delta = mAccelCurrent - mAccelLast;
			// Old values decay by 0.9 per event. For example, a jump from 9.8 to 19.8 with mAccel
			// 0 gives 10, which is a shake; dropping back to 9.8 then gives 9 - 10 = -1.
			mAccel = mAccel * 0.9f + delta; // perform low-cut filter

			// A strong movement can keep mAccel above 8 for several events (10, then 9 if the
			// magnitude holds), so didShake may run more than once per movement.
			if (mAccel > 8) {
				didShake();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {

	}

	private void didShake() {
		// The action depends on the fragment on screen: the shake fragment starts shaking, the
		// home fragment moves to the shake fragment, and any other fragment is ignored. Each
		// action sends its own analytics event labelled with the region name.
		Fragment currentFragment = AppFlowController.getInstance().getCurrentFragment();
		if(currentFragment instanceof EventShakeFragment) {
			Debug.log("player");
			EventShakeFragment shakeFragment = (EventShakeFragment) currentFragment;
			shakeFragment.startShaking();

			MyApplication application = (MyApplication) getApplication();
			Tracker mTracker = application.getDefaultTracker();
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ShakeALuggage")
					.setAction("Android")
					.setLabel(PreferenceCenter.getRegionName(this))
					.setValue(1)
					.build());

		} else if (currentFragment instanceof EventHomeFragment) {
			Debug.log("overview");
			EventHomeFragment homeFragment = (EventHomeFragment) currentFragment;
			homeFragment.enterShakeFragment();

			MyApplication application = (MyApplication) getApplication();
			Tracker mTracker = application.getDefaultTracker();
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("ShakeALuggageToStartGame")
					.setAction("Android")
					.setLabel(PreferenceCenter.getRegionName(this))
					.setValue(1)
					.build());
		}
	}
}
