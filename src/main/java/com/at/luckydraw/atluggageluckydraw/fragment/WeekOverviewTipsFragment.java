/*
 * Shows one page of the weekly overview tips, chosen by the page number passed through the
 * fragment arguments. Page 0 shows the step banner for event week 1 to 3, with later weeks treated
 * as week 3. Every other page shows a model banner chosen by region. The banner's treasure button
 * opens the treasure room through the host activity only on page 1.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.at.luckydraw.atluggageluckydraw.EventActivity;
import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.util.Debug;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;

public class WeekOverviewTipsFragment extends BaseFragment implements
		View.OnClickListener {

	private View mView;
	private WeekOverviewTipsFragment thisFragment;

	private MyApplication myApplication;
	private EventActivity activity;
	
	private int pageNum;
	/**
	 * Argument key for the page number; newInstance writes it and onCreate reads it back.
	 */
	private static String ARG_PAGE_NO = "page_num";

	public static WeekOverviewTipsFragment newInstance(int page) {
		WeekOverviewTipsFragment fragment = new WeekOverviewTipsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE_NO, page);
		// Keeping the page in the arguments lets the framework restore it when the fragment is
		// recreated.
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

		Debug.log("WeekOverviewTipsFragment : onCreate");
		thisFragment = this;
		activity = (EventActivity) getActivity();
		// Without arguments pageNum keeps its default of 0, which is the first page.
		if(getArguments() != null) {
		    pageNum = getArguments().getInt(ARG_PAGE_NO);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is created once and then reused; a reused view is detached from its old parent
		// first, because adding a view that already has a parent throws IllegalStateException.
		if (null == mView) {
			mView = inflater.inflate(R.layout.fragment_overview_tips, container,
					false);
			initViews(mView);
		} else if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
		// The listener makes the root clickable, so taps on it are consumed by the empty switch in
		// onClick and do not reach views behind the page.
		mView.setOnClickListener(this);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initViews(View view) {
		ImageView banner = (ImageView) view.findViewById(R.id.overview_tips_banner_image_view);
		
		Button treasureRoomBtn = (Button) view.findViewById(R.id.overview_tips_banner_treasure_btn);
		treasureRoomBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps on this button do nothing on any page other than page 1.
				if (pageNum == 1) {
				    activity.showTreasureRoomFromOverlay();
				}
			}
			
		});
		
		int currentWeek = PreferenceCenter.getEventWeek(getActivity());
		
		// Weeks beyond 3 are clamped to 3, while a week below 1 matches no branch and leaves the
		// banner at its layout default.
		if (currentWeek > 3) {
		    currentWeek = 3;
		}
		
		int region = PreferenceCenter.getRegion(getActivity());
		
		if (pageNum == 0) { // first page
		    if (currentWeek == 1) {
                banner.setImageResource(R.drawable.popup_event0_step0);
			    
	        } else if (currentWeek == 2) {
	            banner.setImageResource(R.drawable.popup_event1_step0);
	            
	        } else if (currentWeek == 3) {
	            banner.setImageResource(R.drawable.popup_event2_step0);
	        }
		} else {
		    // Region 3 and region 2 have their own banners; every other value, including 1, gets
		    // the China banner.
		    if (region == 3) {    //Taiwan
		        banner.setImageResource(R.drawable.popup_allevent_model0_tw);
		        
		    } else if (region == 2) { //Korea
		        banner.setImageResource(R.drawable.popup_allevent_model1_kr);
		        
		    } else { //China
		        banner.setImageResource(R.drawable.popup_allevent_model1_cn);
		        
		    }
		    
		}
		
		
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {

		default:
			break;
		}
	}

}
