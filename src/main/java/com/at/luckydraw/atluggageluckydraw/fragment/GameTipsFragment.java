/*
 * Shows one page of the game tips, chosen by a page number passed as a fragment argument.
 * initViews fills the title, subtitle, a two-colour HTML message and an image for pages 0 to 5.
 * Only page 5 makes its image clickable: the image plays a frame animation and is tagged "finish".
 * A tap on it calls the HideOverlayCallback given through setmCallback. The view is built once and
 * reused across onCreateView calls.
 */
package com.at.luckydraw.atluggageluckydraw.fragment;

import android.graphics.drawable.AnimationDrawable;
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
import com.at.luckydraw.atluggageluckydraw.view.TypeFaceTextView;

public class GameTipsFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the page number and onCreate reads it back.
     */
    private static String ARG_PAGE_NO = "page_num";

    private View mView;
    private GameTipsFragment thisFragment;
    private MyApplication myApplication;

    /**
     * Page to show, 0 to 5; stays 0, the first page, when no arguments are set.
     */
    private int pageNum;

    /**
     * May be null; onClick then ignores the finish tap.
     */
    private HideOverlayCallback mCallback;

    //newInstance constructor for creating fragment with arguments
    public static GameTipsFragment newInstance(int page) {
        // Storing the page in the arguments bundle lets Android hand it back when it recreates the
        // fragment.
        GameTipsFragment fragmentFirst = new GameTipsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE_NO, page);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Debug.log("GameTipsFragment : onCreate");

        thisFragment = this;

        // Without arguments pageNum keeps its default of 0.
        if (getArguments() != null) {
            pageNum = getArguments().getInt(ARG_PAGE_NO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        // The view is built once and reused. Page content is set only on that first inflation. On
        // reuse, the view is removed from any old parent, because Android refuses to add a view
        // that already has a parent.
        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_game_tips, container, false);
            initViews(mView);
        } else if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        // Setting a listener makes the root clickable, so taps on empty areas are consumed here.
        // onClick ignores them because the root has no tag.
        mView.setOnClickListener(this);
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must be set before the user taps the page 5 image for the finish tap to do anything.
     */
    public void setmCallback(HideOverlayCallback callback) {
        this.mCallback = callback;
    }

    /**
     * Runs only on first inflation, so the page's content is fixed for the view's lifetime. A page
     * number outside 0 to 5 leaves the layout's own content.
     */
    private void initViews(View view) {
        ImageView image = (ImageView) view.findViewById(R.id.game_tips_image);
        TypeFaceTextView tipsTitle = (TypeFaceTextView) view.findViewById(R.id.game_tips_title);
        TypeFaceTextView tipsSubTitle = (TypeFaceTextView) view.findViewById(R.id.game_tips_subtitle);
        TypeFaceTextView tipsMessage = (TypeFaceTextView) view.findViewById(R.id.game_tips_message);

        if (pageNum == 0) {
            tipsTitle.setText(getResources().getString(R.string.game_tips_how_to_play));
            tipsSubTitle.setText(getResources().getString(R.string.game_tips_1_1));
            // The first font tag is left open and is closed at the start of color2. The second
            // string therefore shows in #D21145 and the third in white. Page 0 breaks the line
            // between them; later pages use a space.
            String color1 = "<font color=#D21145>" + getResources().getString(R.string.game_tips_1_2) + " <br />";
            String color2 = "</font><font color=#ffffff>" + getResources().getString(R.string.game_tips_1_3) + "</font>";
            tipsMessage.setText(Html.fromHtml(color1 + color2));
            image.setImageResource(R.drawable.shake_icon);

        } else if (pageNum == 1) {

            tipsTitle.setText(getResources().getString(R.string.game_tips_how_to_play));

            tipsSubTitle.setText(getResources().getString(R.string.game_tips_2_1));

            String color1 = "<font color=#D21145>" + getResources().getString(R.string.game_tips_2_2) + " ";
            String color2 = "</font><font color=#ffffff>" + getResources().getString(R.string.game_tips_2_3) + "</font>";
            tipsMessage.setText(Html.fromHtml(color1 + color2));
            image.setImageResource(R.drawable.game_tips_tap_luggage_icon_zavis);

        } else if (pageNum == 2) {

            tipsTitle.setText(getResources().getString(R.string.game_tips_how_to_play));

            tipsSubTitle.setText(getResources().getString(R.string.game_tips_3_1));

            String color1 = "<font color=#D21145>" + getResources().getString(R.string.game_tips_3_2) + " ";
            String color2 = "</font><font color=#ffffff>" + getResources().getString(R.string.game_tips_3_3) + "</font>";
            tipsMessage.setText(Html.fromHtml(color1 + color2));
            image.setImageResource(R.drawable.treasure_box);

        } else if (pageNum == 3) {

            tipsTitle.setText(getResources().getString(R.string.game_tips_how_to_play));

            tipsSubTitle.setText(getResources().getString(R.string.game_tips_4_1));

            String color1 = "<font color=#D21145>" + getResources().getString(R.string.game_tips_4_2) + " ";
            String color2 = "</font><font color=#ffffff>" + getResources().getString(R.string.game_tips_4_3) + "</font>";
            tipsMessage.setText(Html.fromHtml(color1 + color2));
            image.setImageResource(R.drawable.treasure_box_surprisegift);

        } else if (pageNum == 4) {

            tipsTitle.setText(getResources().getString(R.string.game_tips_how_to_play));

            tipsSubTitle.setText(getResources().getString(R.string.game_tips_5_1));

            String color1 = "<font color=#D21145>" + getResources().getString(R.string.game_tips_5_2) + " ";
            String color2 = "</font><font color=#ffffff>" + getResources().getString(R.string.game_tips_5_3_z) + "</font>";
            tipsMessage.setText(Html.fromHtml(color1 + color2));
            image.setImageResource(R.drawable.tips_luggage_zavis);

        } else if (pageNum == 5) {

            tipsTitle.setText(getResources().getString(R.string.game_tips_ready_to_start));

            tipsSubTitle.setText(getResources().getString(R.string.game_tips_6_1));

            // Page 5 reverses the colours: the first part is white and the second #D21145.
            String color1 = "<font color=#ffffff>" + getResources().getString(R.string.game_tips_6_2) + " ";
            String color2 = "</font><font color=#D21145>" + getResources().getString(R.string.game_tips_6_3) + "</font>";
            tipsMessage.setText(Html.fromHtml(color1 + color2));

            image.setImageResource(R.drawable.start_btn_animation);
            // The cast needs start_btn_animation to be a frame animation drawable; start() plays
            // its frames.
            AnimationDrawable animation = (AnimationDrawable) image.getDrawable();
            animation.start();
            // This tag is the marker onClick checks. No other page's image gets a tag or a
            // listener.
            image.setTag("finish");
            image.setOnClickListener(this);

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Only a view tagged "finish" reaches the callback. The cast assumes any tag on a clicked
        // view is a String.
        if (v.getTag() != null && ((String)v.getTag()).equals("finish")) {
            if (mCallback != null) {
                // do task in callback
                mCallback.overlayDone();
            }
        }
    }
}
