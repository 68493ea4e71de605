/*
 * Shows one page of a mini game help overlay. The page number passed to newInstance is stored in
 * the arguments, read back in onCreate, and used once by initViews to pick the title, subtitle,
 * white message text and picture. Only the third page shows a start button, and its "finish" tag
 * makes onClick call the overlayDone callback. setmCallback has to be called before that click, or
 * the click does nothing. The inflated view is kept and reused when the view is recreated.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.callback.HideOverlayCallback;
import com.at.luckydraw.atluggageluckydraw.util.Debug;
import com.at.luckydraw.atluggageluckydraw.view.StatedImageButton;
import com.at.luckydraw.atluggageluckydraw.view.TypeFaceTextView;

public class MiniGameTipsFragment extends BaseFragment implements View.OnClickListener {

	private MiniGameTipsFragment thisFragment;

	/**
	 * Key under which the page number travels in the arguments bundle, so it survives when the
	 * framework recreates the fragment.
	 */
	private static String ARG_PAGE_NO = "page_num";
	private int pageNum;
	
	//view
	private View mView;
	
	//vars
	private MyApplication myApplication;
	private HideOverlayCallback mCallback;
	
	/**
	 * The page number goes into the arguments rather than a field, because the system rebuilds
	 * fragments through the empty constructor and hands back only the arguments.
	 */
	public static MiniGameTipsFragment newInstance(int pageNum) {
		
		MiniGameTipsFragment fragment = new MiniGameTipsFragment();
		
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE_NO, pageNum);

		fragment.setArguments(args);
		
		return fragment;
		
	}
	
	public MiniGameTipsFragment() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Debug.log("MiniGameTipsFragment : onCreate");
		
		thisFragment = this;
		
		// Without arguments, pageNum keeps its default of 0, so the first page is shown.
		if (getArguments() != null) {
			pageNum = getArguments().getInt(ARG_PAGE_NO);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The inflated view is kept for later view recreation. A reused view must first be removed
		// from any old parent, because a view can have only one parent.
		if(mView == null) {
			mView =  inflater.inflate(R.layout.fragment_mini_game_tips, container, false);
			// initViews runs after mView is assigned because the third page looks up its start
			// button through mView.
			initViews(mView);
		} else if (mView.getParent() != null) {
			((ViewGroup)mView.getParent()).removeView(mView);
		}
		
		// Clicks on the root view also reach onClick, and they act only if that view carries the
		// finish tag.
		mView.setOnClickListener(this);
		
        return mView;

	}
	
	@Override
	public void onResume(){
		
		super.onResume();
	
	}
	
	public void setmCallback(HideOverlayCallback callback) {
		
		this.mCallback = callback;
		
	}

	private void initViews(View view) {
		
        ImageView tipsIcon = (ImageView) view.findViewById(R.id.mini_game_tips_image);
        
        TypeFaceTextView tipsTitle = (TypeFaceTextView) view.findViewById(R.id.mini_game_tips_title);
        
        TypeFaceTextView tipsSubTitle = (TypeFaceTextView) view.findViewById(R.id.mini_game_tips_subtitle);
        
        TypeFaceTextView tipsMessage = (TypeFaceTextView) view.findViewById(R.id.mini_game_tips_message);

		// Pages 0 to 2 each set their own strings and picture; any other number leaves the
		// layout's content untouched.
		if (pageNum == 0) {
			
			tipsTitle.setText(getResources().getString(R.string.game_tips_how_to_play));
			
			tipsSubTitle.setText(getResources().getString(R.string.mini_game_tips_1_1));

			// The message is wrapped in a white font tag and parsed by Html.fromHtml, so its
			// colour comes from the markup instead of the view's text colour.
			String white = "<font color=#ffffff>" + getResources().getString(R.string.mini_game_tips_1_2) + "</font>";
			
			tipsMessage.setText(Html.fromHtml(white));
			
			tipsIcon.setImageResource(R.drawable.minigame_popup01);

			
		}
		else if (pageNum == 1) {
			
			tipsTitle.setText(getResources().getString(R.string.game_tips_how_to_play));
			
			tipsSubTitle.setText(getResources().getString(R.string.mini_game_tips_2_1));

			String white = "<font color=#ffffff>" + getResources().getString(R.string.mini_game_tips_2_2) + "</font>";
			
			tipsMessage.setText(Html.fromHtml(white));
			
			tipsIcon.setImageResource(R.drawable.minigame_popup02);
			
		}
		else if (pageNum == 2) {

			tipsTitle.setText(getResources().getString(R.string.game_tips_how_to_play));
			
			tipsSubTitle.setText(getResources().getString(R.string.mini_game_tips_3_1));

			String white = "<font color=#ffffff>" + getResources().getString(R.string.mini_game_tips_3_2) + "</font>";
			
			tipsMessage.setText(Html.fromHtml(white));
			
			tipsIcon.setImageResource(R.drawable.minigame_popup03);
			
	        StatedImageButton startBtn = (StatedImageButton) mView.findViewById(R.id.mini_game_start_btn);
	        // The tag, not the view id, is what onClick checks before ending the overlay.
	        startBtn.setTag("finish");
	        startBtn.setOnClickListener(this);
	        startBtn.setVisibility(View.VISIBLE);
			
		}
			
	}
	
	@Override
	public void onDetach() {
		
		super.onDetach();

	}

	@Override
	public void onClick(View view) {
		
		// A click ends the overlay only when the view is tagged "finish" and a callback has been
		// set; otherwise nothing happens.
		String tag = (String) view.getTag();
		if ( tag != null) {
		
			if (tag.equals("finish") && mCallback != null) {
				
				mCallback.overlayDone();
			
			}
			
		}
		
	}

}
