package com.at.luckydraw.atluggageluckydraw.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.at.luckydraw.atluggageluckydraw.MyApplication;
import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.callback.HideOverlayCallback;
import com.at.luckydraw.atluggageluckydraw.util.Debug;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.Util;
import com.at.luckydraw.atluggageluckydraw.view.StatedImageButton;
import com.at.luckydraw.atluggageluckydraw.view.TypeFaceTextView;

/**
 * Overlay showing the terms and conditions. The text file is chosen by region and language and
 * read with Util.readRawTextFile.
 */
public class TACFragment extends BaseFragment implements View.OnClickListener {

	private TACFragment thisFragment;

	private static String ARG_PAGE_NO = "page_num";
	private int pageNum;
	
	//view
	private View mView;
	
	//vars
	private MyApplication myApplication;
	private HideOverlayCallback mCallback;
	
	public static TACFragment newInstance() {
		
		TACFragment fragment = new TACFragment();
		
		return fragment;
		
	}
	
	public TACFragment() {
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);	
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Debug.log("TACFragment : onCreate");
		
		thisFragment = this;
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is reused the same way as in the tips overlay. A kept view is removed from any
		// old parent before it is returned again.
		if(mView == null) {
			mView =  inflater.inflate(R.layout.fragment_tac, container, false);
			initViews(mView);
		} else if (mView.getParent() != null) {
			((ViewGroup)mView.getParent()).removeView(mView);
		}
		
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
		
		StatedImageButton closeButton = (StatedImageButton) view.findViewById(R.id.dialog_terms_close_btn);
		closeButton.setOnClickListener(this);
		
		//set content by region and language
		TypeFaceTextView tcTextView = (TypeFaceTextView) view.findViewById(R.id.dialog_terms);
		// Region 1 has a single file. Region 2 uses the Korean file only for Korean and English
		// otherwise. Region 3 uses the Tw file only for Traditional Chinese and English otherwise.
		// Any other region leaves the text as in the layout.
		if (PreferenceCenter.getRegion(getActivity()) == 1) {
			
			tcTextView.setText(Util.readRawTextFile(getActivity(), "cn_Cn.txt"));
			
		} else if (PreferenceCenter.getRegion(getActivity()) == 2) {
			
			if (PreferenceCenter.getLanguage(getActivity()) == SettingsManager.LanguageType.KR.ordinal()) {
				
				tcTextView.setText(Util.readRawTextFile(getActivity(), "kr_Kr.txt"));
				
			} else {
			
				tcTextView.setText(Util.readRawTextFile(getActivity(), "kr_En.txt"));
				
			}
			
		} else if (PreferenceCenter.getRegion(getActivity()) == 3) {
			
			if (PreferenceCenter.getLanguage(getActivity()) == SettingsManager.LanguageType.TW.ordinal()) {
				
				tcTextView.setText(Util.readRawTextFile(getActivity(), "tw_Tw.txt"));
				
			} else {
				
				tcTextView.setText(Util.readRawTextFile(getActivity(), "tw_En.txt"));
				
			}
			
		}
		
	}
	
	@Override
	public void onDetach() {
		
		super.onDetach();

	}

	@Override
	public void onClick(View view) {
		
		// A click on either the close button or the root view closes the overlay, if a callback
		// has been set.
		if (mCallback != null) {
			
			mCallback.overlayDone();
		
		}
		
	}

}
