/*
 * Keeps one loading spinner per process in a lazily created singleton. startLoading adds it to an
 * activity's content frame and stopLoading removes it. The other helpers are static and keep no
 * state. The keyboard helper walks a view tree recursively to attach touch listeners, the dialog
 * helpers wrap AlertDialog.Builder, and the fade helpers cancel any running animation on the view
 * before starting their own.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.at.luckydraw.atluggageluckydraw.callback.DialogCallback;

/**
 * Shared UI helpers: a loading spinner, keyboard hiding, dialogs and fade animations.
 */
public class UIConfig {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static UIConfig instance;
    /**
     * Holds the spinner currently tracked, or null. Only one is tracked at a time, across all
     * activities.
     */
    private ProgressBar spinner;

    public static UIConfig getInstance() {
        if (instance == null) {
            instance = new UIConfig();
        }
        return instance;
    }

    /**
     * Shows a small spinner at the top of the activity's content. It takes no touches, so a call
     * that is never followed by stopLoading blocks nothing.
     */
    public void startLoading(Context context) {
        if (!(context instanceof Activity)) {
            return;
        }
        ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
        // Calling start again for the same activity does nothing while the spinner is already in
        // that content frame. So two starts need only one stop.
        if (content == null || (spinner != null && spinner.getParent() == content)) {
            return;
        }
        // Removes a spinner still attached to another activity before creating the new one.
        stopLoading(context);
        spinner = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // The layout params carry gravity, which places the spinner at the top centre over the
        // existing content.
        content.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
    }

    public void stopLoading(Context context) {
        if (spinner != null && spinner.getParent() != null) {
            ((ViewGroup) spinner.getParent()).removeView(spinner);
        }
        // The field is cleared even when the spinner had no parent, so the next start always
        // builds a fresh one.
        spinner = null;
    }

    /**
     * Touching any view but a text field hides the soft keyboard.
     */
    public static void setupHideKeyboardListener(View view, final Activity activity) {
        // Text fields get no listener, so touching one can still bring up the keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View focus = activity.getCurrentFocus();
                    if (focus != null) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                    // Returning false leaves the touch unconsumed, so clicks and scrolling still
                    // reach the view.
                    return false;
                }
            });
        }
        // The method recurses into containers, so calling it on a root covers the descendants
        // present at that moment. Views added later get no listener.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupHideKeyboardListener(group.getChildAt(i), activity);
            }
        }
    }

    public static void showAlertDialog(Activity activity, String title, String message, String button) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button, null)
                .show();
    }

    public static void showYesNoDialog(Activity activity, String title, String message, String yes, String no,
                                       final DialogCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // callback is dereferenced when a button is pressed, so passing null makes
                        // the tap throw.
                        callback.positiveReturn();
                    }
                })
                .setNegativeButton(no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.negativeReturn();
                    }
                })
                .show();
    }

    /**
     * Fades the view in after delay milliseconds.
     */
    public static void animateShow(View view, long delay) {
        // Cancelling first stops a running fade-out, so it does not compete with this fade-in.
        view.animate().cancel();
        // Starting from alpha 0 makes the fade begin transparent, even if the view was fully
        // shown.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f).setStartDelay(delay).setDuration(300).start();
    }

    /**
     * Fades the view out, then makes it invisible.
     */
    public static void animateHide(final View view) {
        view.animate().cancel();
        // The delay is reset to 0 because the view's animator keeps a start delay set by an
        // earlier animateShow.
        view.animate().alpha(0f).setStartDelay(0).setDuration(300).withEndAction(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE, unlike GONE, keeps the view's space in the layout. Alpha stays 0
                // until animateShow sets it again.
                view.setVisibility(View.INVISIBLE);
            }
        }).start();
    }
}
