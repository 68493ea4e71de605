/*
 * Shows a coupon's offer title, optional code, terms lines and a use button, with the contents
 * chosen by the stored region. onCreate reads the coupon code argument and the region once, then
 * fills the title, terms array, link and hide flags. initViews applies these to the layout on
 * every onResume, along with a font picked from the current language. Clicking the use button
 * opens the region's shop link in a browser for regions 1 and 2 and sends an analytics event.
 * newInstance should be used so that the code argument is present.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.util.Debug;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.view.AutoResizeTextView;
import com.at.luckydraw.atluggageluckydraw.view.StatedImageButton;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class CouponDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Screen name reported to the tracker on every resume.
     */
    private static String SCREEN_NAME = "Coupon";
    /**
     * Bundle key under which newInstance stores the code and onCreate reads it back.
     */
    private static String ARG_COUPON_CODE = "code_coupon";

    private static String KR_LINK = "http://shop-kr.example";
    private static String TW_LINK = "http://shop-tw.example/web/sale/201307030142089194";
    private static String CN_LINK = "https://taoquan.taobao.com/coupon/unify_apply.htm?sellerId=667336302&activityId=92d1a6ab99fa4d229bee9d49d514be12";

    private Tracker mTracker;

    private View mView;
    private CouponDetailFragment thisFragment;

    // Params
    private String couponCode, offerTitle;
    /**
     * Both are set only in onCreate: hideCouponCode for region 1 and hideUse for region 3.
     * Otherwise they keep the default false.
     */
    private boolean hideCouponCode, hideUse;
    private String[] tacMessages;
    /**
     * Starts empty and stays empty unless region is 1, 2 or 3. onClick uses the link constants
     * directly, not this field.
     */
    private String hyperlink = "";

    private int region;

    // Application
    private MyApplication myApplication;

    /**
     * Puts the code into the arguments bundle, which the framework keeps when it recreates the
     * fragment, unlike plain constructor fields.
     */
    public static CouponDetailFragment newInstance(String code) {
        CouponDetailFragment fragment = new CouponDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_COUPON_CODE, code);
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
        Debug.log("CouponDetailFragment : onCreate");
        // The tracker comes from the hosting activity's application, so the fragment must already
        // be attached when this runs.
        MyApplication application = (MyApplication) getActivity().getApplication();
        mTracker = application.getDefaultTracker();
        thisFragment = this;

        // Without arguments, couponCode stays null and initViews leaves the code view's text
        // untouched.
        if (getArguments() != null) {
            couponCode = getArguments().getString(ARG_COUPON_CODE);
        }

        // The region picks the resource set. Region 1 uses the _cn terms and title with CN_LINK
        // and hides the code. Region 2 uses _kr with KR_LINK. Region 3 uses _tw with TW_LINK and
        // hides the use button.
        region = PreferenceCenter.getRegion(getActivity());

        if (region == 1) {
            tacMessages = getActivity().getResources().getStringArray(R.array.coupon_tac_cn);
            offerTitle = getActivity().getResources().getString(R.string.tac_coupon_offer_title_cn);
            hyperlink = CN_LINK;
            hideCouponCode = true;
        } else if (region == 2) {
            tacMessages = getActivity().getResources().getStringArray(R.array.coupon_tac_kr);
            offerTitle = getActivity().getResources().getString(R.string.tac_coupon_offer_title_kr);
            hyperlink = KR_LINK;
        } else if (region == 3) {
            tacMessages = getActivity().getResources().getStringArray(R.array.coupon_tac_tw);
            offerTitle = getActivity().getResources().getString(R.string.tac_coupon_offer_title_tw);
            hyperlink = TW_LINK;

            hideUse = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mView, so a later call after the view was torn down returns
        // the same view instead of inflating a new one.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_coupon_detail, container, false);
        }
        // The root view also sends its clicks to onClick, which ignores every id other than the
        // use button.
        mView.setOnClickListener(this);

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        // Views are refilled on every resume, so each step in initViews must be repeatable without
        // piling up text.
        initViews(mView);
    }

    private void initViews(View view) {
        AutoResizeTextView titleView = (AutoResizeTextView) view.findViewById(R.id.coupon_detail_title);
        TextView offerTextView = (TextView) view.findViewById(R.id.coupon_detail_offer);
        TextView couponTextView = (TextView) view.findViewById(R.id.coupon_detail_code);
        TextView messageTextView = (TextView) view.findViewById(R.id.coupon_detail_message);
        StatedImageButton useButton = (StatedImageButton) view.findViewById(R.id.coupon_detail_use_button);

        // Coupon Offer
        offerTextView.setText(offerTitle);

        // if hide coupon code
        if (hideCouponCode) {
            couponTextView.setVisibility(View.GONE);
        } else {
            if (couponCode != null) {
                couponTextView.setText(getResources().getString(R.string.tac_coupon_code_title) + ": " + couponCode);
            }
        }

        // Coupon Messages, written anew on each resume
        messageTextView.setText("");
        // Each message is appended after a newline, so the text starts with a newline. For
        // messages "A" and "B" the result is "\nA\nB".
        for (String msg : tacMessages) {
            messageTextView.setText(messageTextView.getText() + "\n" + msg);
        }

        // With hideUse the button is gone; otherwise its clicks reach onClick.
        if (hideUse) {
            useButton.setVisibility(View.GONE);
        } else {
            useButton.setOnClickListener(this);
        }

        // Set Font
        if (SettingsManager.getInstance(getActivity()).getCurrentLanguage()
                == SettingsManager.LanguageType.KR) {
            // Korean uses this asset font for all four text views. The font is loaded from assets
            // again on each resume.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "apple_sd_gothic.otf");
            titleView.setTypeface(font);
            offerTextView.setTypeface(font);
            couponTextView.setTypeface(font);
            messageTextView.setTypeface(font);
        } else if (SettingsManager.getInstance(getActivity()).getCurrentLanguage()
                == SettingsManager.LanguageType.ENG) {
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "dk_yellow_lemon_sun.otf");
            titleView.setTypeface(font);
            offerTextView.setTypeface(font);
            couponTextView.setTypeface(font);
            messageTextView.setTypeface(font);
            // Only English widens the terms line spacing, to 1.5 times the font's normal spacing.
            messageTextView.setLineSpacing(0, 1.5f);
        } else {
            // Any other language gets the third font.
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "st_heiti_medium.ttf");
            titleView.setTypeface(font);
            offerTextView.setTypeface(font);
            couponTextView.setTypeface(font);
            messageTextView.setTypeface(font);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // This id check is needed because the root view and the use button share this listener.
        if (id == R.id.coupon_detail_use_button) {
            // Regions 1 and 2 open their shop link in a browser. Any other region opens nothing
            // but still logs the event.
            if (region == 1) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(CN_LINK));
                startActivity(browserIntent);
            } else if (region == 2) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(KR_LINK));
                startActivity(browserIntent);
            }
            // The event's label is the region name, with a value of 1 per click.
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("ClickUseCouponButton")
                    .setAction("Android")
                    .setLabel(PreferenceCenter.getRegionName(getActivity()))
                    .setValue(1)
                    .build());
        }
    }
}
