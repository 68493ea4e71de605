/*
 * Runs the luggage draw screen: the user shakes to slide in a randomly colored luggage and taps it
 * to draw one of five outcomes, which are a treasure of the current event week, a quote memo, an
 * item of another week, a locked luggage, or a three-shell mini game that may award a coupon.
 * onCreate picks the week-themed shell drawables and loads the luggage frame arrays. initViews
 * binds the views, places the overlay items once layout is known and loads the treasure and
 * other-week item lists from ApiCenter. A tap flows through onClick, startTapping, drawACase and
 * showInnerItem, which shows the result and then, after a delay, calls showRevealLayer over a
 * blurred background; one Handler drives every animation step. The readyToTap and readyToShift
 * flags decide which gesture is accepted at each stage.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.at.luckydraw.atluggageluckydraw.EventActivity;
import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.callback.ApiCallback;
import com.at.luckydraw.atluggageluckydraw.callback.DialogCallback;
import com.at.luckydraw.atluggageluckydraw.callback.HideOverlayCallback;
import com.at.luckydraw.atluggageluckydraw.util.ApiCenter;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.Debug;
import com.at.luckydraw.atluggageluckydraw.util.MyRandomGenerator;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.UIConfig;
import com.at.luckydraw.atluggageluckydraw.util.Util;
import com.at.luckydraw.atluggageluckydraw.view.ConfettiExplosion;
import com.at.luckydraw.atluggageluckydraw.view.StatedImageButton;
import com.at.luckydraw.atluggageluckydraw.view.TypeFaceTextView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

public class EventShakeFragment extends BaseFragment implements View.OnClickListener
{
	private Tracker mTracker;
	/**
	 * Screen name sent with each screen view hit in onResume.
	 */
	private static String SCREEN_NAME = "Game";

	/**
	 * Constants For Particles
	 */
	private static final int FRAME_RATE = 35;
	/**
	 * Confetti pieces per ConfettiExplosion; the FRAME_RATE above is the delay in ms between
	 * redraws of mFX, about 28 frames per second (1000 / 35).
	 */
	private static final int NUM_PARTICLES = 300;
	private static final int LIFETIME = 300;

	/**
	 * drawACase and showInnerItem compare the draw result against these values. In showInnerItem
	 * any value other than treasure, quote or rubbish falls to the mini game branch; a locked draw
	 * never gets there because it does not play the opening animation.
	 */
	public static int CASE_TREASURE = 0;
	public static int CASE_QUOTE = 1;
	public static int CASE_RUBBISH = 2;
	public static int CASE_LOCKED = 3;
	public static int CASE_GAME = 4;
	/**
	 * Milliseconds between opening frames: playOpenAnimation posts the first frame after 50 ms and
	 * each of the next three follows 40 ms later.
	 */
	public static int GIP_OPEN_RATE = 40;

	/**
	 * Created on the fragment's thread, so every animation step and delayed reveal runs on the
	 * main thread; onDestroy clears all its pending callbacks at once.
	 */
	private Handler gipHandler = new Handler();

	private View mView;

	private MyApplication myApplication;

	private TypedArray gipBlueGrey;
	private TypedArray gipBlueGreen;
	private TypedArray gipPurple;
	private TypedArray gipRed;
	private TypedArray gipYellow;

	/**
	 * Five frame arrays, one per luggage color, filled in a fixed order in onCreate; entry 0 is
	 * the closed luggage and entries 1 to 3 are the later opening frames.
	 */
	private ArrayList<TypedArray> gips;
	private StatedImageButton shakeButton;
	/**
	 * Second luggage image that ShiftAnimation slides in from the right, showing the next luggage
	 * while the main button slides out beside it.
	 */
	private StatedImageButton shakeButtonClone;
	private StatedImageButton homeButton;
	private StatedImageButton shareButton;
	private ImageView tapImage;
	private ImageView tapOverlay;

	private RelativeLayout underLayer;
	private RelativeLayout gipFrame;
	/**
	 * Loading overlay; it also receives clicks, which onClick ignores, so taps don't reach the
	 * views beneath it while it is shown.
	 */
	private RelativeLayout pb;
	private ImageView revealItem;
	private RelativeLayout revealLayer;
	private ImageView revealItemBig;
	private ImageView memoBg;
	private TypeFaceTextView revealTextView;
	private TypeFaceTextView revealLockedTextView;
	private TypeFaceTextView memoTextView;
	private StatedImageButton closeRevealButton;

	/**
	 * Index into gips of the luggage on screen, rolled anew in initViews and loadNewGip.
	 */
	private int currentGipIndex;
	/**
	 * Frame counter of openGipAnimation, reset to 0 before each opening.
	 */
	private int currentStep;
	/**
	 * CASE_ value of the last draw, read later by showRevealLayer and by the share button.
	 */
	private int currentDrawCase;

	/**
	 * Object ids of the drawn treasure and other-week item, taken from the lists loaded in
	 * initViews; currentTreasureId stays null until a roll hits a loaded list.
	 */
	private String currentTreasureId;
	private String currentRubbishId;

	/**
	 * Rest X of the main luggage, read once in the layout listener; ShiftAnimation snaps the
	 * button back to it.
	 */
	private int gipOriginalX;
	private int screenWidth;
	private EventShakeFragment thisFragment;

	/**
	 * Week-themed mini game shell images chosen in onCreate: closed, glowing while the shells can
	 * be tapped, and open after a tap.
	 */
	private int rscShellClosed;
	private int rscShellGlow;
	private int rscShellOpen;

	// Drawing Property
	private ConfettiExplosion mExplosion;
	/**
	 * Full-size overlay added to underLayer whose onDraw advances mExplosion one frame per draw.
	 */
	private View mFX;

	// Memos
	private String[] quotes;

	/**
	 * Opening Animation
	 */

	private Runnable openGipAnimation = new Runnable()
	{
		// Each run advances one frame: step 1 shows frame 0, step 2 frame 1, step 3 frame 2 and
		// reveals the inner item, step 4 shows frame 3 and stops reposting. The item therefore
		// appears while the luggage is on its second-to-last frame.
		@Override
		public void run()
		{
			currentStep++;
			Debug.log("" + currentStep);
			shakeButton.setImageResource(gips.get(currentGipIndex).getResourceId(currentStep - 1, -1));
			if (currentStep == 3)
			{
				showInnerItem();
			}
			if (currentStep < 4)
			{
				gipHandler.postDelayed(this, GIP_OPEN_RATE);
			}
		}
	};

	/**
	 * Redraw tick for the confetti: it drops any pending copy of itself and invalidates mFX, whose
	 * onDraw reposts it after FRAME_RATE ms while the explosion lives, so the loop ends by itself
	 * once the explosion is dead.
	 */
	private Runnable mRunner = new Runnable()
	{
		@Override
		public void run()
		{
			gipHandler.removeCallbacks(mRunner);
			mFX.invalidate();
		}
	};

	// Inner Item
	private int currentWeek;
	/**
	 * One-based indices from getTreasureIndex; the roll methods read element index - 1 of the
	 * loaded arrays.
	 */
	private int currentTreasureIndex;
	private int currentRubbishIndex;
	/**
	 * Drawable names looked up with getIdentifier; they start as sample and keep the last rolled
	 * name when a roll can't use the loaded list.
	 */
	private String currentTreasureImgPath = "sample";
	private String currentRubbishImgPath = "sample";
	private String[] treasureImgPaths;
	private String[] treasureImgIds;
	private String[] rubbishImgPaths;
	private String[] rubbishImgIds;

	// Game
	private int gamePrizeIndex;
	/**
	 * True when the mini game shows a coupon under the tapped shell; it is settled before any
	 * shell is tapped, set ahead of the cloud claim and cleared if the claim fails.
	 */
	private boolean gamePrizeObtained;
	private ImageView coupon;
	private ImageView light;
	private StatedImageButton gameShell1;
	private StatedImageButton gameShell2;
	private StatedImageButton gameShell3;

	private int shuffleTimes1;
	private int shuffleTimes2;

	/**
	 * Gesture gates: readyToTap allows a draw and readyToShift allows a new luggage to slide in. A
	 * draw clears both; the reveal's reset button sets only readyToShift, and ShiftAnimation sets
	 * both once the new luggage is in place, so after each draw the user must shake before tapping
	 * again. A locked draw ends with readyToTap false and readyToShift true.
	 */
	private boolean readyToTap = true;
	private boolean readyToShift = true;

	//################# Basic #################
	private EventActivity activity;

	public static EventShakeFragment newInstance()
	{
		EventShakeFragment fragment = new EventShakeFragment();
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Reads the event week once: weeks 1 and 2 get their own shell images and any other value gets
	 * the third set. The five color arrays go into gips in a fixed order, so the random index in
	 * initViews and loadNewGip ranges over 0 to 4.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Debug.log("EventShakeFragment : onCreate");

		MyApplication application = (MyApplication) getActivity().getApplication();
		mTracker = application.getDefaultTracker();

		thisFragment = this;
		activity = (EventActivity) getActivity();
		currentWeek = PreferenceCenter.getEventWeek(getActivity());

		if (currentWeek == 1)
		{
			rscShellClosed = R.drawable.shell_close;
			rscShellGlow = R.drawable.shell_close_glow;
			rscShellOpen = R.drawable.shell_open;
		}
		else if (currentWeek == 2)
		{
			rscShellClosed = R.drawable.safariegg_close;
			rscShellGlow = R.drawable.safariegg_close_glow;
			rscShellOpen = R.drawable.safariegg_open;
		}
		else
		{
			rscShellClosed = R.drawable.skicablecar_close;
			rscShellGlow = R.drawable.skicablecar_close_glow;
			rscShellOpen = R.drawable.skicablecar_open;
		}

		gips = new ArrayList<TypedArray>();
		gipBlueGrey = getResources().obtainTypedArray(R.array.luggages_2_bluegery);
		gipBlueGreen = getResources().obtainTypedArray(R.array.luggages_2_bluegreen);
		gipPurple = getResources().obtainTypedArray(R.array.luggages_2_purple);
		gipRed = getResources().obtainTypedArray(R.array.luggages_2_red);
		gipYellow = getResources().obtainTypedArray(R.array.luggages_2_yellow);
		gips.add(gipBlueGrey);
		gips.add(gipBlueGreen);
		gips.add(gipPurple);
		gips.add(gipRed);
		gips.add(gipYellow);

		quotes = getActivity().getResources().getStringArray(R.array.quotes_array);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The inflated view is kept across view recreation so its state survives. It must first be
		// detached from any previous parent, because a view that has a parent cannot be added to
		// another.
		if (mView == null)
		{
			mView = inflater.inflate(R.layout.fragment_event_shake, container, false);
			initViews(mView);
		}
		else if (mView.getParent() != null)
		{
			((ViewGroup) mView.getParent()).removeView(mView);
		}

		// Clicks on empty parts of the root also reach onClick and fall to its default branch.
		mView.setOnClickListener(this);

		return mView;
	}

	@Override
	public void onResume()
	{
		super.onResume();

		/**
		 * Google Analytics
		 */
		mTracker.setScreenName(SCREEN_NAME);
		// A screen view is sent on every resume, not only on first display.
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());

	}

	@Override
	public void onPause()
	{
		super.onPause();

	}

	@Override
	public void onStop()
	{
		super.onStop();

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops every pending animation step and delayed reveal so none runs against the views of
		// a destroyed fragment.
		gipHandler.removeCallbacksAndMessages(null);
		// The typed arrays were obtained in onCreate and are recycled here once nothing reads
		// them.
		for (TypedArray gip : gips)
		{
			gip.recycle();
		}
	}

	/**
	 * Binds and styles views, places the overlay items once layout is known and starts two
	 * background loads. It reads currentWeek, the shell resources and gips, so it depends on
	 * onCreate having run first.
	 */
	private void initViews(View view)
	{
		shakeButton = (StatedImageButton) view.findViewById(R.id.event_shake_main_luggage_button);
		shakeButtonClone = (StatedImageButton) view.findViewById(R.id.event_shake_main_luggage_button_clone);
		shakeButton.setOnClickListener(this);

		// Load Initial IMG
		currentGipIndex = MyRandomGenerator.getInstance().getRandomWithMax(gips.size() - 1);
		// Button and clone both start on frame 0, the closed luggage, of the same random color.
		shakeButton.setImageResource(gips.get(currentGipIndex).getResourceId(0, -1));
		shakeButtonClone.setImageResource(gips.get(currentGipIndex).getResourceId(0, -1));

		tapImage = (ImageView) view.findViewById(R.id.event_shake_main_luggage_button_tap_image);
		tapOverlay = (ImageView) view.findViewById(R.id.event_shake_main_luggage_button_overlay);
		gipFrame = (RelativeLayout) view.findViewById(R.id.event_shake_main_luggage_button_frame);

		revealItem = (ImageView) view.findViewById(R.id.event_shake_reveal_item);
		homeButton = (StatedImageButton) view.findViewById(R.id.event_shake_home_btn);
		shareButton = (StatedImageButton) view.findViewById(R.id.event_shake_share_btn);
		// Sharing is offered only once a result is on screen.
		shareButton.setVisibility(View.INVISIBLE);

		underLayer = (RelativeLayout) view.findViewById(R.id.event_shake_under_layer);
		pb = (RelativeLayout) view.findViewById(R.id.shake_progress_layer);
		pb.setOnClickListener(this);

		revealLayer = (RelativeLayout) view.findViewById(R.id.event_shake_reveal_layer);
		revealItemBig = (ImageView) view.findViewById(R.id.event_shake_reveal_item_big);
		revealTextView = (TypeFaceTextView) view.findViewById(R.id.event_shake_reveal_text);
		revealLockedTextView = (TypeFaceTextView) view.findViewById(R.id.event_shake_reveal_text_locked);
		memoBg = (ImageView) view.findViewById(R.id.event_shake_memo_bg);
		memoTextView = (TypeFaceTextView) view.findViewById(R.id.event_shake_memo_text);

		// Any language other than English enlarges the memo text: getDimension returns pixels,
		// dividing by density gives the dp value, and setTextSize takes it as sp. A 20dp dimension
		// becomes 26 sp for most languages (×1.3) and 24 sp for Korean (×1.2).
		if (SettingsManager.getInstance(activity).getCurrentLanguage() != SettingsManager.LanguageType.ENG) {
			float density = getResources().getDisplayMetrics().density;
			if (SettingsManager.getInstance(activity).getCurrentLanguage() != SettingsManager.LanguageType.KR)
				memoTextView.setTextSize(getResources().getDimension(R.dimen.text_size_memo) / density * 1.3f);
			else
				memoTextView.setTextSize(getResources().getDimension(R.dimen.text_size_memo) / density * 1.2f);
		}

		closeRevealButton = (StatedImageButton) view.findViewById(R.id.event_shake_reset_btn);
		closeRevealButton.setOnClickListener(this);

		homeButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);

		// Game
		gameShell1 = (StatedImageButton) view.findViewById(R.id.event_game_shell_1);
		gameShell2 = (StatedImageButton) view.findViewById(R.id.event_game_shell_2);
		gameShell3 = (StatedImageButton) view.findViewById(R.id.event_game_shell_3);

		gameShell1.setImageResource(rscShellClosed);
		gameShell2.setImageResource(rscShellClosed);
		gameShell3.setImageResource(rscShellClosed);

		coupon = (ImageView) view.findViewById(R.id.event_game_coupon);
		light = (ImageView) view.findViewById(R.id.event_game_shell_light);

		ImageView bgView = (ImageView) view.findViewById(R.id.event_shake_background);
		// Only weeks 1 to 3 set a background; other values keep the layout's image.
		if (currentWeek == 1)
		{
			bgView.setImageResource(R.drawable.bg_diving);
		}
		else if (currentWeek == 2)
		{
			bgView.setImageResource(R.drawable.bg_safari);
		}
		else if (currentWeek == 3)
		{
			bgView.setImageResource(R.drawable.bg_skiing);
		}
		// While mExplosion is alive each draw of mFX updates it and schedules mRunner, which
		// invalidates the view again after FRAME_RATE ms.
		mFX = new View(getActivity())
		{
			protected void onDraw(Canvas c)
			{
				if (mExplosion != null && !mExplosion.isDead())
				{
					mExplosion.update(c);

					gipHandler.removeCallbacks(mRunner);
					gipHandler.postDelayed(mRunner, FRAME_RATE);

				}
				super.onDraw(c);
			}
		};
		mFX.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		underLayer.addView(mFX);

		// Load View Positions
		ViewTreeObserver obs = shakeButton.getViewTreeObserver();

		// Sizes and places the reveal item, the three shells, the light and the coupon over the
		// luggage once the luggage has been measured.
		obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				int targetHeight = shakeButton.getHeight();
				int targetWidth = shakeButton.getWidth();
				gipOriginalX = (int) shakeButton.getX();
				int[] loc = new int[2];
				shakeButton.getLocationOnScreen(loc);

				// Ratios of the luggage size that place the overlay box over its opening; region 3
				// uses a slightly narrower box further left.
				float xRatio = 0.38f;
				float wRatio = 0.36f;
				double yRatio = 0.135;

				if (PreferenceCenter.getRegion(getActivity()) == 3)
				{
					xRatio = 0.353f;
					wRatio = 0.33f;
				}

				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
				// Screen height outside underLayer; subtracting it turns the screen Y from
				// getLocationOnScreen into a Y inside the layout when that space lies above it.
				// Example: a luggage of 1000×800 at screen (40, 300) with offset 120 gives items
				// of 360×480 at x 40 + 380 = 420 and y 300 + 108 − 120 = 288.
				int offset = dm.heightPixels - underLayer.getMeasuredHeight();
				screenWidth = dm.widthPixels;

				revealItem.getLayoutParams().height = (int) (targetHeight * .6);
				revealItem.getLayoutParams().width = (int) (targetWidth * wRatio);
				revealItem.setX(loc[0] + (int) (targetWidth * xRatio));
				revealItem.setY(loc[1] + (int) (targetHeight * yRatio) - offset);

				// All three shells start stacked on one spot; ShuffleAnimation spreads shells 1
				// and 3 sideways and closeOldGip stacks them on shell 2 again.
				gameShell1.getLayoutParams().height = (int) (targetHeight * .6);
				gameShell1.getLayoutParams().width = (int) (targetWidth * wRatio);
				gameShell1.setX(loc[0] + (int) (targetWidth * xRatio));
				gameShell1.setY(loc[1] + (int) (targetHeight * yRatio) - offset);

				gameShell2.getLayoutParams().height = (int) (targetHeight * .6);
				gameShell2.getLayoutParams().width = (int) (targetWidth * wRatio);
				gameShell2.setX(loc[0] + (int) (targetWidth * xRatio));
				gameShell2.setY(loc[1] + (int) (targetHeight * yRatio) - offset);

				gameShell3.getLayoutParams().height = (int) (targetHeight * .6);
				gameShell3.getLayoutParams().width = (int) (targetWidth * wRatio);
				gameShell3.setX(loc[0] + (int) (targetWidth * xRatio));
				gameShell3.setY(loc[1] + (int) (targetHeight * yRatio) - offset);

				light.getLayoutParams().height = (int) (targetHeight * .6);
				light.getLayoutParams().width = (int) (targetWidth * wRatio);
				light.setX(loc[0] + (int) (targetWidth * xRatio));
				light.setY(loc[1] + (int) (targetHeight * yRatio) - offset);
				// Scaled about its center to twice the item box.
				light.setScaleX(2.0f);
				light.setScaleY(2.0f);

				coupon.getLayoutParams().height = (int) (targetHeight * .6);
				coupon.getLayoutParams().width = (int) (targetWidth * wRatio);
				coupon.setX(loc[0] + (int) (targetWidth * xRatio));
				coupon.setY(loc[1] + (int) (targetHeight * yRatio) - offset);

				// Removed after the first pass so gipOriginalX and the item positions come from
				// the resting layout and are not read again while the luggage slides.
				shakeButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});

		String text = "<font color=#ffffff>" + getResources().getString(R.string.shake_message_locked_1)
				+ " </font>"
				+ "<font color=#d31145>" + getResources().getString(R.string.shake_message_locked_2) + "<br />"
				+ getResources().getString(R.string.shake_message_locked_3)
				+ "</font>";
		revealLockedTextView.setText(Html.fromHtml(text));

		// One overlay covers both loads below, and the first of the two to finish hides it.
		startLoading();
		// Weeks are 1-based here and passed 0-based. Ids and image paths are copied into parallel
		// arrays in list order, which rollTreasure indexes; a null or empty list leaves the arrays
		// null.
		ApiCenter.getLocalTreasuresInWeek(getActivity(), currentWeek - 1, new ApiCallback()
		{
			@Override
			public void apiReturn(ParseObject obj, List<ParseObject> objList, Date time)
			{
				if (objList != null && objList.size() > 0)
				{
					treasureImgPaths = new String[objList.size()];
					treasureImgIds = new String[objList.size()];
					int counter = 0;
					for (ParseObject treasureObj : objList)
					{
						treasureImgIds[counter] = treasureObj.getObjectId();
						treasureImgPaths[counter] = treasureObj.getString("activeImagePath");
						counter++;
					}
				}
				stopLoading();
			}

			@Override
			public void apiError(ParseException error)
			{
				stopLoading();
			}

		});

		// Items of another week are shown as incorrect items
		int fakeWeek;
		// Week 1 uses week 2's items, week 2 uses week 3's, and any other week uses week 1's.
		if (currentWeek == 1)
		{
			fakeWeek = 2;
		}
		else if (currentWeek == 2)
		{
			fakeWeek = 3;
		}
		else
		{
			fakeWeek = 1;
		}

		ApiCenter.getLocalTreasuresInWeek(getActivity(), fakeWeek - 1, new ApiCallback()
		{
			@Override
			public void apiReturn(ParseObject obj, List<ParseObject> objList, Date time)
			{
				if (objList != null && objList.size() > 0)
				{
					rubbishImgPaths = new String[objList.size()];
					rubbishImgIds = new String[objList.size()];
					int counter = 0;
					for (ParseObject treasureObj : objList)
					{
						rubbishImgIds[counter] = treasureObj.getObjectId();
						rubbishImgPaths[counter] = treasureObj.getString("activeImagePath");
						counter++;
					}
				}
				stopLoading();
			}

			@Override
			public void apiError(ParseException error)
			{
				stopLoading();
			}

		});

	}

	// Reset the mini game state
	private void closeOldGip()
	{
		gameShell1.setImageResource(rscShellClosed);
		gameShell2.setImageResource(rscShellClosed);
		gameShell3.setImageResource(rscShellClosed);

		// Shells 1 and 3 go back onto shell 2, where all three started, so the next game shuffles
		// from a stack.
		gameShell1.setX(gameShell2.getX());
		gameShell3.setX(gameShell2.getX());

		light.setVisibility(View.INVISIBLE);
		coupon.setVisibility(View.INVISIBLE);

		// Only shifting is enabled again; tapping waits until a new luggage has slid in.
		readyToShift = true;
		shareButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Rolls a new color, which may repeat the old one, onto the clone and starts ShiftAnimation;
	 * its constructor puts the clone off screen to the right before the first step runs 20 ms
	 * later.
	 */
	private void loadNewGip()
	{
		currentGipIndex = MyRandomGenerator.getInstance().getRandomWithMax(gips.size() - 1);
		shakeButtonClone.setImageResource(gips.get(currentGipIndex).getResourceId(0, -1));
		gipHandler.postDelayed(new ShiftAnimation(), 20);
		shareButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Decides the outcome before any animation: a locked draw only shakes and vibrates the closed
	 * luggage and offers sharing, while every other case opens the luggage and shows its content
	 * from openGipAnimation.
	 */
	private void drawACase()
	{
		currentDrawCase = MyRandomGenerator.getInstance().getRandomDrawCase();
		if (currentDrawCase == CASE_LOCKED)
		{
			revealLockedTextView.setVisibility(View.VISIBLE);
			readyToTap = false;
			playLockedAnimation();
			shareButton.setVisibility(View.VISIBLE);

			// Each outcome sends one analytics event labelled with the region name.
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("DrawLockedLuggage")
					.setAction("Android")
					.setLabel(PreferenceCenter.getRegionName(getActivity()))
					.setValue(1)
					.build());
		}
		else
		{
			revealLockedTextView.setVisibility(View.INVISIBLE);
			playOpenAnimation();
		}
	}

	private void playOpenAnimation()
	{
		// openGipAnimation counts up from this value, so it must be 0 before each opening.
		currentStep = 0;
		gipHandler.postDelayed(openGipAnimation, 50);
	}

	private void playLockedAnimation()
	{
		// The shake starts from the button's current X, captured when VibrationAnimation is
		// constructed.
		gipHandler.postDelayed(new VibrationAnimation(shakeButton), 20);

		// 500 milliseconds
		((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
	}

	/**
	 * Fills the reveal item for the drawn case and, outside the mini game, schedules
	 * showRevealLayer 1200 ms later so the small item is seen first; for the mini game
	 * startDrawingCoupon schedules it instead. Only the treasure case starts confetti.
	 */
	private void showInnerItem()
	{
		if (currentDrawCase == CASE_TREASURE)
		{
			showParticleEffect();
			// rollTreasure must run before the lookup below because it sets
			// currentTreasureImgPath.
			rollTreasure();
			int resourceId = getActivity().getResources().getIdentifier(currentTreasureImgPath, "drawable",
					getActivity().getPackageName());
			// getIdentifier returns 0 when no drawable has that name, so the sample image is shown
			// instead.
			if (resourceId == 0)
			{
				revealItem.setImageResource(R.drawable.sample);
				revealItemBig.setImageResource(R.drawable.sample);
			}
			else
			{
				revealItem.setImageResource(resourceId);
				revealItemBig.setImageResource(resourceId);
			}
			String text = "<font color=#d31145>" + getResources().getString(R.string.shake_message_correct_1)
					+ " </font>"
					+ "<font color=#ffffff>" + getResources().getString(R.string.shake_message_correct_2)
					+ "</font>";
			revealTextView.setText(Html.fromHtml(text));
			UIConfig.animateShow(revealItem, 500);
			gipHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showRevealLayer();
				}
			}, 1200);

			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("DrawUsefulLuggage")
					.setAction("Android")
					.setLabel(PreferenceCenter.getRegionName(getActivity()))
					.setValue(1)
					.build());
		}
		else if (currentDrawCase == CASE_QUOTE)
		{
			// Any week other than 1 to 3 leaves the item images unchanged.
			int week = PreferenceCenter.getEventWeek(getActivity());
			if (week == 1)
			{
				revealItem.setImageResource(R.drawable.memo_postcard);
				revealItemBig.setImageResource(R.drawable.memo_postcard);
			}
			else if (week == 2)
			{
				revealItem.setImageResource(R.drawable.memo_postcard_safari);
				revealItemBig.setImageResource(R.drawable.memo_postcard_safari);
			}
			else if (week == 3)
			{
				revealItem.setImageResource(R.drawable.memo_postcard_skiing);
				revealItemBig.setImageResource(R.drawable.memo_postcard_skiing);
			}
			// The quote goes into memoTextView; revealTextView is cleared so no earlier message
			// shows.
			revealTextView.setText("");
			UIConfig.animateShow(revealItem, 0);

			int numOfQuotes = quotes.length;
			int quoteIndex = MyRandomGenerator.getInstance().getRandomWithMax(numOfQuotes - 1);
			String memoText = quotes[quoteIndex];
			// Put the citation on its own line
			int citeIndex = memoText.lastIndexOf("-");
			// A hyphen is searched first, then an em dash, each from the end so a dash inside the
			// quote isn't taken for the citation.
			if (citeIndex == -1) {
				citeIndex = memoText.lastIndexOf("\u2014");
			}
			// Index 0 is skipped so a text starting with a dash isn't split into an empty first
			// line. Example: "Go far - Anon" becomes "Go far " and "- Anon" on two lines.
			if (citeIndex > 0)
			{
				memoText = memoText.substring(0, citeIndex) + "\n" + memoText.substring(citeIndex, memoText.length());
			}
			memoTextView.setText(memoText);
			gipHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showRevealLayer();
				}
			}, 1200);

			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("DrawTextLuggage")
					.setAction("Android")
					.setLabel(PreferenceCenter.getRegionName(getActivity()))
					.setValue(1)
					.build());
		}
		else if (currentDrawCase == CASE_RUBBISH)
		{
			// Picks an item of the other week the same way rollTreasure picks a treasure.
			rollRubbish();
			int resourceId = getActivity().getResources().getIdentifier(currentRubbishImgPath, "drawable",
					getActivity().getPackageName());
			// As for a treasure, the sample image stands in for a missing drawable.
			if (resourceId == 0) resourceId = R.drawable.sample;
			revealItem.setImageResource(resourceId);
			revealItemBig.setImageResource(resourceId);

			String text = "<font color=#d31145>" + getResources().getString(R.string.shake_message_incorrect_1)
					+ " </font>"
					+ "<font color=#ffffff>" + getResources().getString(R.string.shake_message_incorrect_2)
					+ "</font><br />"
					+ "<font color=#d31145>" + getResources().getString(R.string.shake_message_incorrect_3)
					+ "</font>";
			revealTextView.setText(Html.fromHtml(text));
			UIConfig.animateShow(revealItem, 0);
			gipHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showRevealLayer();
				}
			}, 1200);

			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("DrawIncorrectLuggage")
					.setAction("Android")
					.setLabel(PreferenceCenter.getRegionName(getActivity()))
					.setValue(1)
					.build());
		}
		else
		{
			// On first use the tips overlay is shown, and the game starts when it is dismissed
			// only if isActive is then true.
			if (!PreferenceCenter.getMiniGameTipsViewed(getActivity()))
			{
				activity.showMiniGameTips(new HideOverlayCallback()
				{
					@Override
					public void overlayDone()
					{
						if (isActive)
						{
							startDrawingCoupon();
						}
					}

				});
			}
			else
			{
				startDrawingCoupon();
			}

			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("DrawMiniGame")
					.setAction("Android")
					.setLabel(PreferenceCenter.getRegionName(getActivity()))
					.setValue(1)
					.build());
		}
	}

	private void startDrawingCoupon()
	{
		// A prize is attempted only when this roll is 0 and the user holds no earnedCoupon for the
		// week; every other case goes straight to a game without a prize.
		gamePrizeIndex = MyRandomGenerator.getInstance().getRandomWithMax(2);

		// Region index 1, 2 and 3 map to cn, kr and tw; any other value is sent as invalid.
		String region = "invalid";
		int regionIndex = PreferenceCenter.getRegion(getActivity());
		if (regionIndex == 1)
		{
			region = "cn";
		}
		else if (regionIndex == 2)
		{
			region = "kr";
		}
		else if (regionIndex == 3)
		{
			region = "tw";
		}

		int week = PreferenceCenter.getEventWeek(getActivity());

		// Each week's coupon is read from its own field, the name plus the week number, e.g.
		// earnedCoupon2 in week 2.
		ParseObject earnedCoupon = ParseUser.getCurrentUser().getParseObject("earnedCoupon" + week);

		if (gamePrizeIndex == 0 && earnedCoupon == null)
		{
			// Set before the claim so the outcome is fixed when the shells are opened; the
			// callback clears it if the claim fails.
			gamePrizeObtained = true;

			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("week", week);
			params.put("region", region);

			startLoading();

			ParseCloud.callFunctionInBackground("ClaimCoupon", params, new FunctionCallback<ParseObject>()
			{
				public void done(ParseObject result, ParseException e)
				{
					// The overlay is hidden whatever the result, before the early return below.
					stopLoading();
					// A screen that was left shows no game.
					if (getActivity() == null) return;
					if (e != null)
					{
						gamePrizeObtained = false;
						Debug.log(e.getLocalizedMessage());
					}
					else
					{
						try
						{
							// Refreshes the cached current user from the server before the game
							// starts; a failed refresh is only printed and the win stands.
							ParseUser.getCurrentUser().fetch();
						}
						catch (ParseException e1)
						{
							e1.printStackTrace();
						}

						mTracker.send(new HitBuilders.EventBuilder()
								.setCategory("DrawCoupon")
								.setAction("Android")
								.setLabel(PreferenceCenter.getRegionName(getActivity()))
								.setValue(1)
								.build());

					}
					// Win or fail, the same game follows, showing the closed shell before the
					// reveal layer opens.
					revealItem.setImageResource(rscShellClosed);
					revealItemBig.setImageResource(rscShellClosed);
					revealTextView.setText("");
					UIConfig.animateShow(revealItem, 0);
					gipHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							showRevealLayer();
						}
					}, 1200);
				}
			});
		}
		else
		{
			gamePrizeObtained = false;
			revealItem.setImageResource(rscShellClosed);
			revealItemBig.setImageResource(rscShellClosed);
			revealTextView.setText("");
			UIConfig.animateShow(revealItem, 0);
			gipHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					showRevealLayer();
				}
			}, 1200);
		}
	}

	/**
	 * Swaps the small item for the full-screen reveal over a blurred underLayer, which the reset
	 * button unblurs. The mini game hides the big item, memo and close button until a shell is
	 * tapped; other cases hide the shells and show close and share, and a treasure is also saved
	 * for the user.
	 */
	private void showRevealLayer()
	{
		UIConfig.animateHide(revealItem);
		Blurry.with(getActivity()).radius(25).sampling(2).onto(underLayer);
		UIConfig.animateShow(revealLayer, 0);

		if (currentDrawCase == CASE_GAME)
		{
			revealItemBig.setVisibility(View.INVISIBLE);
			memoBg.setVisibility(View.INVISIBLE);
			memoTextView.setVisibility(View.INVISIBLE);

			closeRevealButton.setVisibility(View.INVISIBLE);
			startGame();
		}
		else
		{
			gameShell1.setVisibility(View.INVISIBLE);
			gameShell2.setVisibility(View.INVISIBLE);
			gameShell3.setVisibility(View.INVISIBLE);

			closeRevealButton.setVisibility(View.VISIBLE);
			if (currentDrawCase == CASE_QUOTE)
			{
				revealItemBig.setVisibility(View.INVISIBLE);
				memoBg.setVisibility(View.VISIBLE);
				memoTextView.setVisibility(View.VISIBLE);
			}
			else
			{
				revealItemBig.setVisibility(View.VISIBLE);
				memoBg.setVisibility(View.INVISIBLE);
				memoTextView.setVisibility(View.INVISIBLE);

				if (currentDrawCase == CASE_TREASURE)
				{
					uploadTreasure();
				}
			}

			shareButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shell 1 moves left first and shell 3 right first while shell 2 stays put; the shells become
	 * tappable only when a shuffle ends.
	 */
	private void startGame()
	{
		gameShell1.setVisibility(View.VISIBLE);
		gameShell2.setVisibility(View.VISIBLE);
		gameShell3.setVisibility(View.VISIBLE);
		shuffleView(gameShell1, -1);
		shuffleView(gameShell3, 1);
	}

	/**
	 * Removing the listeners allows one opened shell per game; the close button then ends the
	 * reveal.
	 */
	private void endGame()
	{
		gameShell1.setOnClickListener(null);
		gameShell2.setOnClickListener(null);
		gameShell3.setOnClickListener(null);
		closeRevealButton.setVisibility(View.VISIBLE);
	}

	private void shuffleView(StatedImageButton v, int toRight)
	{
		gipHandler.postDelayed(new ShuffleAnimation(v, toRight), 50);
	}

	/**
	 * Starts a new explosion only when none is running, so a second treasure during confetti
	 * doesn't restart it. The burst sits 55% across (50% in region 3) and a third down the luggage
	 * frame, in screen coordinates.
	 */
	private void showParticleEffect()
	{
		if (mExplosion == null || mExplosion.isDead())
		{
			int[] loc = new int[2];
			gipFrame.getLocationOnScreen(loc);

			int offsetX = loc[0] + (int) (gipFrame.getWidth() * 0.55);
			if (PreferenceCenter.getRegion(getActivity()) == 3)
			{
				offsetX = loc[0] + (int) (gipFrame.getWidth() * 0.5);
			}

			int offsetY = loc[1] + (int) (gipFrame.getHeight() * 0.33);

			mExplosion = new ConfettiExplosion(NUM_PARTICLES, offsetX, offsetY, getActivity());

			// Cancels any pending tick before posting so only one redraw loop runs.
			gipHandler.removeCallbacks(mRunner);
			gipHandler.post(mRunner);
		}

	}

	/**
	 * Public entry for the shake gesture; ignored from a draw until its reveal is reset, and while
	 * a luggage is still sliding in.
	 */
	public void startShaking()
	{
		if (readyToShift)
		{
			readyToShift = false;
			readyToTap = false;
			loadNewGip();
		}
	}

	/**
	 * The first tap only removes the tap hint layers and draws nothing; later taps draw when
	 * readyToTap is set.
	 */
	public void startTapping()
	{
		// For the First Time, Close Tap Layers
		if (tapImage.getVisibility() == View.VISIBLE || tapOverlay.getVisibility() == View.VISIBLE)
		{
			tapImage.setVisibility(View.GONE);
			tapOverlay.setVisibility(View.GONE);
		}
		else
		{
			if (readyToTap)
			{
				readyToTap = false;
				readyToShift = false;
				drawACase();
			}
		}
	}

	/**
	 * getTreasureIndex is read as one-based, so index n selects element n - 1. When the list isn't
	 * loaded or has fewer than n entries, the previous path and id are kept, so the first such
	 * roll shows the sample image and nothing is uploaded.
	 */
	private void rollTreasure()
	{

		currentTreasureIndex = MyRandomGenerator.getInstance().getTreasureIndex(10);
		if (treasureImgPaths != null && treasureImgPaths.length >= currentTreasureIndex)
		{
			currentTreasureImgPath = treasureImgPaths[currentTreasureIndex - 1];
			currentTreasureId = treasureImgIds[currentTreasureIndex - 1];
		}
	}

	private void rollRubbish()
	{

		currentRubbishIndex = MyRandomGenerator.getInstance().getTreasureIndex(10);
		if (rubbishImgPaths != null && rubbishImgPaths.length >= currentRubbishIndex)
		{
			currentRubbishImgPath = rubbishImgPaths[currentRubbishIndex - 1];
			currentRubbishId = rubbishImgIds[currentRubbishIndex - 1];
		}
	}

	/**
	 * Looks up the user's treasure at currentTreasureIndex for this week. The save runs only when
	 * the lookup answers through apiError with a null error; a normal return or a real error saves
	 * nothing. A failed save offers a retry dialog whose positive answer repeats the whole lookup.
	 */
	private void uploadTreasure()
	{
		ApiCenter.getUserTreasuresInWeekWithIndex(getActivity(), currentWeek - 1, currentTreasureIndex,
				new ApiCallback()
				{
					@Override
					public void apiReturn(ParseObject obj, List<ParseObject> objList, Date time)
					{

					}

					@Override
					public void apiError(ParseException error)
					{
						if (error == null)
						{
							// Nothing is saved when the drawn treasure's id never came from a
							// loaded list.
							if (currentTreasureId != null)
							{
								startLoading();
								// Holds only the id, enough for the save to point at the Treasure
								// row.
								ParseObject treasureObj = ParseObject.createWithoutData("Treasure", currentTreasureId);
								ApiCenter.saveUserTreasure(getActivity(), treasureObj, new ApiCallback()
								{
									@Override
									public void apiReturn(ParseObject obj, List<ParseObject> objList, Date time)
									{
										stopLoading();
									}

									@Override
									public void apiError(ParseException error)
									{
										stopLoading();
										UIConfig.showYesNoDialog(getActivity(), "",
												getResources().getString(R.string.error_server),
												getResources().getString(R.string.error_retry),
												getResources().getString(R.string.cancel), new DialogCallback()
												{

													@Override
													public void positiveReturn()
													{
														uploadTreasure();

													}

													@Override
													public void negativeReturn()
													{

													}
												});

									}
								});
							}
						}

					}
				});
	}

	private void uploadCoupon()
	{
		startLoading();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	/**
	 * OnClick Method
	 *
	 * @param view
	 */
	@Override
	public void onClick(View view)
	{
		// All buttons of this screen share one listener and are told apart by view id; other ids,
		// such as the loading overlay and the root, do nothing.
		int id = view.getId();

		switch (id)
		{
			case R.id.event_shake_main_luggage_button:
				startTapping();
				break;
			case R.id.event_shake_home_btn:
				AppFlowController.getInstance().backTransaction();
				break;
			case R.id.event_shake_share_btn:
				// The share text follows the last outcome; for the mini game it depends on whether
				// a coupon was won.
				if (currentDrawCase == CASE_TREASURE)
				{
					Util.shareTextNatively(activity, activity.getResources().getString(R.string.share_correct_item));
				}
				else if (currentDrawCase == CASE_RUBBISH)
				{
					Util.shareTextNatively(activity, activity.getResources().getString(R.string.share_incorrect_item));
				}
				else if (currentDrawCase == CASE_LOCKED)
				{
					Util.shareTextNatively(activity, activity.getResources().getString(R.string.share_locked_item));
				}
				else if (currentDrawCase == CASE_QUOTE) {
					Util.shareTextNatively(activity, activity.getResources().getString(R.string.share_quote));
				}
				else if (currentDrawCase == CASE_GAME)
				{
					if (gamePrizeObtained)
					{
						Util.shareTextNatively(activity, activity.getResources().getString(R.string.share_coupon));
					}
					else
					{
						Util.shareTextNatively(activity, activity.getResources().getString(R.string.share_lose_mini_game));
					}
				}
				break;
			// Hides the reveal, removes the blur added in showRevealLayer and resets the game
			// views; a new luggage must then be shaken in before the next tap.
			case R.id.event_shake_reset_btn:
				UIConfig.animateHide(revealLayer);
				Blurry.delete(underLayer);
				closeOldGip();
				break;
			// Tapping any shell opens it; the prize was settled in startDrawingCoupon, so the
			// chosen shell only decides where the light and coupon appear.
			case R.id.event_game_shell_1:
				shareButton.setVisibility(View.VISIBLE);
				gameShell1.setImageResource(rscShellOpen);
				if (gamePrizeObtained)
				{
					light.setX(gameShell1.getX());
					light.setY(gameShell1.getY());
					coupon.setX(gameShell1.getX());
					coupon.setY(gameShell1.getY());
					light.setVisibility(View.VISIBLE);
					coupon.setVisibility(View.VISIBLE);
					String text = "<font color=#ffffff>" + getResources().getString(R.string.game_message_win_1)
							+ " </font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_win_2)
							+ "</font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_win_3)
							+ "</font>";
					revealTextView.setText(Html.fromHtml(text));
				}
				else
				{
					String text = "<font color=#ffffff>" + getResources().getString(R.string.game_message_fail_1)
							+ " </font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_fail_2)
							+ "</font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_fail_3)
							+ "</font>";
					revealTextView.setText(Html.fromHtml(text));

				}
				endGame();
				break;
			// Same handling as shell 1, at shell 2's position.
			case R.id.event_game_shell_2:
				shareButton.setVisibility(View.VISIBLE);
				gameShell2.setImageResource(rscShellOpen);
				if (gamePrizeObtained)
				{
					light.setX(gameShell2.getX());
					light.setY(gameShell2.getY());
					coupon.setX(gameShell2.getX());
					coupon.setY(gameShell2.getY());
					light.setVisibility(View.VISIBLE);
					coupon.setVisibility(View.VISIBLE);
					String text = "<font color=#ffffff>" + getResources().getString(R.string.game_message_win_1)
							+ " </font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_win_2)
							+ "</font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_win_3)
							+ "</font>";
					revealTextView.setText(Html.fromHtml(text));
				}
				else
				{
					String text = "<font color=#ffffff>" + getResources().getString(R.string.game_message_fail_1)
							+ " </font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_fail_2)
							+ "</font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_fail_3)
							+ "</font>";
					revealTextView.setText(Html.fromHtml(text));

				}
				endGame();
				break;
			// Same handling as shell 1, at shell 3's position.
			case R.id.event_game_shell_3:
				shareButton.setVisibility(View.VISIBLE);
				gameShell3.setImageResource(rscShellOpen);
				if (gamePrizeObtained)
				{
					light.setX(gameShell3.getX());
					light.setY(gameShell3.getY());
					coupon.setX(gameShell3.getX());
					coupon.setY(gameShell3.getY());
					light.setVisibility(View.VISIBLE);
					coupon.setVisibility(View.VISIBLE);
					String text = "<font color=#ffffff>" + getResources().getString(R.string.game_message_win_1)
							+ " </font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_win_2)
							+ "</font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_win_3)
							+ "</font>";
					revealTextView.setText(Html.fromHtml(text));
				}
				else
				{
					String text = "<font color=#ffffff>" + getResources().getString(R.string.game_message_fail_1)
							+ " </font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_fail_2)
							+ "</font>"
							+ "<br />"
							+ "<font color=#ffffff>" + getResources().getString(R.string.game_message_fail_3)
							+ "</font>";
					revealTextView.setText(Html.fromHtml(text));

				}
				endGame();
				break;
			default:
				break;
		}
	}

	// ################# Loading #################

	private void startLoading()
	{
		pb.setVisibility(View.VISIBLE);
	}

	private void stopLoading()
	{
		pb.setVisibility(View.INVISIBLE);
	}

	/**
	 * Slides the main luggage out to the left while the clone comes in from the right, both by
	 * speed px every 20 ms, until the clone reaches gipOriginalX. The main button then takes the
	 * new image and returns to its rest X, and the clone hides off screen again.
	 */
	class ShiftAnimation implements Runnable
	{
		private int speed;
		private boolean accelerate;

		public ShiftAnimation()
		{
			speed = 30;
			accelerate = true;
			shakeButtonClone.setX(screenWidth + 20);
			shakeButtonClone.setVisibility(View.VISIBLE);
		}

		public void run()
		{
			int xClone = (int) shakeButtonClone.getX();
			int xMain = (int) shakeButton.getX();

			if (xClone > gipOriginalX)
			{
				shakeButton.setX(xMain - speed);
				shakeButtonClone.setX(xClone - speed);
				gipHandler.postDelayed(this, 20);
			}
			else
			{
				shakeButton.setImageResource(gips.get(currentGipIndex).getResourceId(0, -1));
				shakeButton.setX(gipOriginalX);
				shakeButtonClone.setVisibility(View.INVISIBLE);
				shakeButtonClone.setX(screenWidth + 20);

				readyToTap = true;
				readyToShift = true;
			}
			// Speed climbs by 2 from 30 to 60 over 15 steps, then falls by 2 while it is at least
			// 30, settling at 28: 60, 58, ..., 30, 28. The == 60 check holds because 30 plus steps
			// of 2 reaches 60 exactly.
			if (speed == 60)
			{
				accelerate = false;
			}
			if (accelerate)
			{
				speed += 2;
			}
			else
			{
				if (speed >= 30)
				{
					speed -= 2;
				}

			}
		}
	}

	/**
	 * Shakes a view 8 px per 20 ms step around its start, reversing whenever its center is 8 px or
	 * more away. Reversals come every second step, so 15 of them take about 30 steps, near 600 ms;
	 * the view then returns to its exact start X.
	 */
	class VibrationAnimation implements Runnable
	{
		private int direction;
		private int shuffleTime;
		private float speed;
		private int margin;
		private float width;
		private float originalX;
		private float realX;
		private View targetView;

		public VibrationAnimation(View view)
		{
			direction = -1;
			shuffleTime = 0;
			speed = 8;
			margin = 8;
			width = view.getWidth();
			// Center at the start, from which each step's distance is measured.
			originalX = view.getX() + width / 2;
			realX = view.getX();
			targetView = view;
		}

		public void run()
		{
			if (shuffleTime < 15)
			{
				int distance = Math.abs((int) (targetView.getX() + width / 2 - originalX));
				if (distance >= margin)
				{
					direction *= -1;
					shuffleTime++;
				}
				targetView.setX(targetView.getX() + speed * direction);
				gipHandler.postDelayed(this, 20);
			}
			else
			{
				targetView.setX(realX);
				readyToTap = false;
				readyToShift = true;
			}
		}
	}

	/**
	 * Moves a shell 25 px every 35 ms, reversing when its center is 350 px or more from where it
	 * began. Starting rightward it goes out to +350, across to −350, back to +350 and one step in,
	 * so after three reversals it rests 325 px from shell 2 on the side it first moved toward,
	 * about 72 steps or 2.5 s later.
	 */
	class ShuffleAnimation implements Runnable
	{
		private int direction;
		private int shuffleTime;
		private float speed;
		private int margin;
		private float width;
		private float originalX;
		private View targetView;

		public ShuffleAnimation(View view, int toRight)
		{
			shuffleTime = 0;
			speed = 25;
			margin = 350;
			direction = toRight;
			width = view.getWidth();
			originalX = view.getX() + width / 2;
			targetView = view;
		}

		public void run()
		{
			if (shuffleTime < 3)
			{
				int distance = Math.abs((int) (targetView.getX() + width / 2 - originalX));
				if (distance >= margin)
				{
					direction *= -1;
					shuffleTime++;
				}
				targetView.setX(targetView.getX() + speed * direction);
				gipHandler.postDelayed(this, 35);
			}
			else
			{
				// Each shell becomes tappable when its own shuffle ends; shell 2 is enabled by
				// both shuffles, and all three show the glowing image to mark them as tappable.
				targetView.setOnClickListener(thisFragment);
				gameShell2.setOnClickListener(thisFragment);
				gameShell1.setImageResource(rscShellGlow);
				gameShell2.setImageResource(rscShellGlow);
				gameShell3.setImageResource(rscShellGlow);
			}
		}
	}

}
