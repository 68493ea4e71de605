/*
 * Drives the sign-in screen: a go button opens a region choice (China, Korea, Taiwan), which
 * switches language and opens a login dialog offering Facebook login, email sign-in, account
 * creation and password reset against Parse. Every successful login path goes through
 * userAuthenticated, which stores the flag and region and starts a chain: server time, then event
 * dates, then a comparison that either syncs and hands off to EventActivity or returns to the
 * start views with a message. A restored session enters the same chain straight from onCreate. The
 * dialogs share selectedRegionIndex, which must hold 1 to 3 before sign-up, and the progress layer
 * pb, which each async step shows or hides.
 */
package com.at.luckydraw.atluggageluckydraw;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.at.luckydraw.atluggageluckydraw.callback.ApiCallback;
import com.at.luckydraw.atluggageluckydraw.callback.LoginSyncCallback;
import com.at.luckydraw.atluggageluckydraw.util.ApiCenter;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.Constants;
import com.at.luckydraw.atluggageluckydraw.util.LoginSync;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.UIConfig;
import com.at.luckydraw.atluggageluckydraw.util.Util;
import com.at.luckydraw.atluggageluckydraw.view.StatedImageButton;
import com.at.luckydraw.atluggageluckydraw.view.TypeFaceTextView;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseFacebookUtils;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.RequestPasswordResetCallback;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import jp.wasabeef.blurry.Blurry;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity {

    /**
     * Constants
     */
    private static String SCREEN_NAME = "Login";
    /**
     * Holds this same activity, set in onCreate, so anonymous listeners and Parse callbacks can
     * pass it as a context without writing HomeActivity.this.
     */
    private FragmentActivity activity;

    /**
     * UI instances.
     */
    private ImageView bgImage;
    /**
     * Target of the blur drawn when the terms overlay opens; the close button removes the blur
     * from this same view, so both must refer to the view the blur was put onto.
     */
    private RelativeLayout homeBlurryRoot;
    private RelativeLayout regionDialog;
    private RelativeLayout loginDialog;
    private RelativeLayout signUpDialog;
    private RelativeLayout forgetPasswordDialog;
    /**
     * Full-screen progress layer toggled by startLoading and stopLoading; it is looked up again
     * whenever the layout is inflated again, since an older reference would belong to a view tree
     * that is no longer shown.
     */
    private RelativeLayout pb;

    /**
     * flags
     */
    private int selectedRegionIndex;
    /**
     * True between onResume and onPause; createAccount checks it so its error toast appears only
     * while this screen is in the foreground.
     */
    private boolean active;
    /**
     * Set only when the sync succeeds just before finish(); onDestroy reads it to hide the
     * progress layer on the way out.
     */
    private boolean shouldStopLoading;
    private boolean isEventReady;
    /**
     * Analytics tracker taken from the application, used for the screen-view hit in onResume and
     * the forgot-password event.
     */
    private Tracker mTracker;

    /**
     * Sets up the tracker and language, inflates the layout, then picks the session path: with the
     * saved authentication flag and a current Parse user it refreshes that user and starts the
     * server-time check, which may move on to the event screen; a flag without a Parse user is
     * cleared. Each branch ends by binding the first-launch views.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication application = (MyApplication) getApplication();
        mTracker = application.getDefaultTracker();
        activity = this;
        SettingsManager.getInstance(activity).checkLanguage();
        setContentView(R.layout.activity_home);
        // progress layer swallows clicks while loading.
        pb = (RelativeLayout) findViewById(R.id.home_progress_layer);
        pb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // restore session.
        if (!PreferenceCenter.getAuthentication(this)) {
            initFirstLaunchViews();
        } else {
            // checking if parse has user or not.
            ParseUser user = ParseUser.getCurrentUser();
            if (user != null) {
                // The refresh is not awaited; with a null callback nothing reacts when it
                // finishes.
                user.fetchInBackground(null);
                // Shows the progress layer and starts the chain getServerTime, checkEventStarted,
                // determineActionByTime, which either leaves for EventActivity or hides the layer
                // and returns to the start views.
                getServerTime();
                // The start views are bound even while the chain runs, so the go button works if
                // the event check sends the user back here.
                initFirstLaunchViews();
            } else {
                // A stored flag with no Parse session is stale, so it is reset and the user starts
                // from the go button.
                PreferenceCenter.setAuthentication(this, false);
                initFirstLaunchViews();
            }
        }
    }

    /**
     * init Activity result for Parse FB callback.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to ParseFacebookUtils so the Facebook login started in initLoginView
        // can complete and reach its LogInCallback.
        ParseFacebookUtils.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is set before sending, so the hit is recorded under this login screen.
        mTracker.setScreenName(SCREEN_NAME);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        active = true;
        AppFlowController.getInstance().atActivity(this, 0);
    }

    /**
     * On pause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the flag silences createAccount's error toast while the screen is hidden.
        active = false;
    }

    /**
     * inits Views when first launch.
     */
    private void initFirstLaunchViews() {
        // Binds the start screen: background image, keyboard hiding on root taps via UIConfig, and
        // the go button. Called at launch and again when the event has not started or has ended;
        // each call re-attaches the listeners on the current layout.
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.home_root_view);
        homeBlurryRoot = (RelativeLayout) findViewById(R.id.home_blurry_root_view);
        bgImage = (ImageView) findViewById(R.id.home_base_image);
        bgImage.setImageResource(R.drawable.attractionswithluggage_z);
        UIConfig.setupHideKeyboardListener(rootView, this);
        findViewById(R.id.home_go_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The go button hides itself so it cannot be tapped again while the region dialog
                // is up.
                view.setVisibility(View.INVISIBLE);
                initRegionView();
            }
        });
    }

    /**
     * inits Choose a region.
     */
    private void initRegionView() {
        // Shows the region chooser. Each button stores a fixed index, 1 for China, 2 for Korea, 3
        // for Taiwan, switches language, then opens the login view; later code turns the index
        // into array positions by subtracting one, so these values must stay 1 to 3.
        regionDialog = (RelativeLayout) findViewById(R.id.home_region_dialog);
        regionDialog.setVisibility(View.VISIBLE);
        regionDialog.animate().alpha(1.0f).start();
        findViewById(R.id.region_china_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedRegionIndex = 1;
                configLanguage(selectedRegionIndex);
                initLoginView();
            }
        });
        findViewById(R.id.region_korea_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Korea is index 2: configLanguage picks LanguageType.values()[1], and sign-up
                // later stores region_code_array[1].
                selectedRegionIndex = 2;
                configLanguage(selectedRegionIndex);
                initLoginView();
            }
        });
        findViewById(R.id.region_taiwan_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedRegionIndex = 3;
                configLanguage(selectedRegionIndex);
                initLoginView();
            }
        });
    }

    /**
     * inits Login view.
     */
    private void initLoginView() {
        // Inflating the layout again replaces the whole view tree, so every view reference below
        // is looked up afresh and every listener re-attached; the go button and region dialog are
        // then hidden so only the login dialog shows.
        setContentView(R.layout.activity_home);
        bgImage = (ImageView) findViewById(R.id.home_base_image);
        bgImage.setImageResource(R.drawable.attractionswithluggage_z);
        findViewById(R.id.home_go_button).setVisibility(View.INVISIBLE);
        homeBlurryRoot = (RelativeLayout) findViewById(R.id.home_blurry_root_view);
        regionDialog = (RelativeLayout) findViewById(R.id.home_region_dialog);
        loginDialog = (RelativeLayout) findViewById(R.id.home_login_dialog);

        // progress bar init
        pb = (RelativeLayout) findViewById(R.id.home_progress_layer);
        // The fresh progress layer needs the same click-swallowing listener that onCreate set on
        // the old one.
        pb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });
        RelativeLayout rootView = (RelativeLayout) findViewById(R.id.home_root_view);
        UIConfig.setupHideKeyboardListener(rootView, this);

        regionDialog.setAlpha(0);
        regionDialog.setVisibility(View.INVISIBLE);
        loginDialog.setVisibility(View.VISIBLE);
        loginDialog.animate().alpha(1.0f).start();
        RelativeLayout fbSection = (RelativeLayout) findViewById(R.id.dialog_login_fb_section);
        // China, index 1, gets no Facebook section; Korea and Taiwan show it.
        if (selectedRegionIndex == 1) {
            fbSection.setVisibility(View.GONE);
        } else {
            fbSection.setVisibility(View.VISIBLE);
        }
        // inits agree checkbox and subscribe checkbox.
        final CheckBox fbAgreeCheckBox = (CheckBox) findViewById(R.id.dialog_fb_agree_checkbox);
        final CheckBox fbSubscribeCheckBox = (CheckBox) findViewById(R.id.dialog_fb_subscribe_checkbox);
        // inits TnC
        final RelativeLayout tncView = (RelativeLayout) findViewById(R.id.home_tnc_dialog);
        TypeFaceTextView tcTextView = (TypeFaceTextView) findViewById(R.id.dialog_terms);
        // Terms text is read from a per-region raw file; with an index outside 1 to 3 the text
        // view keeps whatever the layout gave it.
        if (selectedRegionIndex == 1) {
            tcTextView.setText(Util.readRawTextFile(this, "cn_Cn.txt"));
        } else if (selectedRegionIndex == 2) {
            tcTextView.setText(Util.readRawTextFile(this, "kr_Kr.txt"));
        } else if (selectedRegionIndex == 3) {
            tcTextView.setText(Util.readRawTextFile(this, "tw_Tw.txt"));
        }
        // An empty listener makes the terms overlay consume taps so they do not reach the login
        // dialog beneath it.
        tncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        StatedImageButton tncClose = (StatedImageButton) findViewById(R.id.dialog_terms_close_btn);

        tncClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the blur placed on homeBlurryRoot when the terms opened, then hides the
                // overlay; alpha goes back to 0 so the next open can fade in again.
                Blurry.delete(homeBlurryRoot);
                tncView.setAlpha(0);
                tncView.setVisibility(View.INVISIBLE);
            }
        });
        final View tcButton = findViewById(R.id.dialog_login_popup_tc_button);

        // The checkbox height is only known after layout, so a one-shot global layout listener
        // copies it to the terms button as a minimum height and then unregisters itself so it does
        // not run on every later layout pass.
        ViewTreeObserver obs = fbAgreeCheckBox.getViewTreeObserver();
        obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = fbAgreeCheckBox.getHeight();
                tcButton.setMinimumHeight(height);
                fbAgreeCheckBox.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        tcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tncView.setVisibility(View.VISIBLE);
                tncView.animate().alpha(1.0f).start();
                // Blurs the content behind the terms overlay with the radius and sampling shown;
                // the close button undoes it with Blurry.delete on the same root.
                Blurry.with(HomeActivity.this)
                        .radius(25)
                        .sampling(10)
                        .onto(homeBlurryRoot);
            }
        });

        // FB login
        findViewById(R.id.dialog_login_fb_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Facebook login requires the agreement box; unchecked, only a toast is shown.
                if (fbAgreeCheckBox.isChecked()) {
                    startLoading();
                    List<String> permissions = Arrays.asList("email");
                    // Only the email read permission is requested. The callback has three paths:
                    // no user means cancel or failure, a new user is completed with profile data
                    // and saved, and an existing user gets its stored region restored.
                    ParseFacebookUtils.logInWithReadPermissionsInBackground(activity, permissions, new LogInCallback() {
                        @Override
                        public void done(final ParseUser user, ParseException err) {
                            // A null user covers both cancel and error, so any such failure shows
                            // the cancel message.
                            if (user == null) {
                                stopLoading();
                                Toast.makeText(activity, getResources().getString(R.string.error_fb_cancel), Toast.LENGTH_SHORT).show();
                            } else if (user.isNew()) {
                                // A new user with an error only hides the loading layer, with no
                                // message.
                                if (err != null) {
                                    stopLoading();
                                } else {
                                    Log.d("MyApp", "User signed up and logged in through Facebook!");

                                    // New Facebook accounts take the newsletter choice and the
                                    // region picked earlier; with selectedRegionIndex 3 the stored
                                    // code is region_code_array[2].
                                    user.put("newsLetter", fbSubscribeCheckBox.isChecked());
                                    String[] regionCodes = getResources().getStringArray(R.array.region_code_array);
                                    user.put("region", regionCodes[selectedRegionIndex - 1]);
                                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                                    // get more information after facebook login.
                                    GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                                            @Override
                                            public void onCompleted(JSONObject object, GraphResponse response) {
                                                Log.v("LoginActivity", response.toString());
                                                // If any of the three fields is missing, the
                                                // JSONException skips the remaining puts, but the
                                                // user is still saved with whatever was set before
                                                // it. A failed request gives no object and no names.
                                                if (object != null) {
                                                    try {
                                                        String firstName = object.getString("first_name");
                                                        user.put("firstName", firstName);
                                                        String lastName = object.getString("last_name");
                                                        user.put("lastName", lastName);
                                                        String email = object.getString("email");
                                                        user.put("email", email);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }

                                                // The counter starts at 0 for every new account, as
                                                // in createAccount.
                                                user.put("dummyCounter", 0);
                                                // Only a saved account moves on to the event check.
                                                user.saveInBackground(new SaveCallback() {
                                                    @Override
                                                    public void done(ParseException e) {
                                                        if (e == null) {
                                                            userAuthenticated();
                                                        } else {
                                                            stopLoading();
                                                            Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        });
                                    // fetch more information.
                                    Bundle parameters = new Bundle();
                                    // Fields are requested explicitly; the callback reads only
                                    // first_name, last_name and email from the reply.
                                    parameters.putString("fields","id,name,email,gender,first_name,last_name");
                                    request.setParameters(parameters);
                                    request.executeAsync();

                                }
                            } else {
                                Log.d("MyApp", "User logged in through Facebook!");
                                // The stored region string is matched against the three region
                                // codes; if none match, selectedRegionIndex keeps the value chosen
                                // on the region screen.
                                String realRegion = user.getString("region");
                                if (activity.getResources().getString(R.string.region_code_china).equals(realRegion)) {
                                    selectedRegionIndex = 1;
                                } else if (activity.getResources().getString(R.string.region_code_korea).equals(realRegion)) {
                                    selectedRegionIndex = 2;
                                } else if (activity.getResources().getString(R.string.region_code_taiwan).equals(realRegion)) {
                                    selectedRegionIndex = 3;
                                }

                                // Language is switched to the account's region before
                                // userAuthenticated persists that index.
                                configLanguage(selectedRegionIndex);
                                userAuthenticated();
                            }
                        }
                    });
                } else {
                    stopLoading();
                    Toast.makeText(activity, getResources().getString(R.string.error_please_agree), Toast.LENGTH_SHORT).show();
                }

            }
        });

        final EditText emailEditText = (EditText) findViewById(R.id.dialog_login_email);
        final EditText passwordEditText = (EditText) findViewById(R.id.dialog_login_password);
        findViewById(R.id.dialog_login_signin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Email is checked before password, so with both empty only the email error shows;
                // two non-empty fields go to signIn.
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                if (email != null && email.length()>0) {
                    if (password != null && password.length()>0) {
                        signIn(email, password);
                    } else {
                        Toast.makeText(activity, getResources().getString(R.string.error_password), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.error_email), Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Swaps the login dialog for the forgot-password form; that form's listeners are bound
        // each time it opens.
        findViewById(R.id.dialog_login_forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initForgetPasswordView();
            }
        });

        // Swaps the login dialog for the sign-up form, binding its listeners on each open.
        findViewById(R.id.dialog_login_create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initSignUpView();
            }
        });
    }

    /**
     * Init signUp view.
     */
    private void initSignUpView() {
        // Hides the login dialog and fades in the sign-up form, then binds the same terms overlay
        // as the login view plus validation of the form fields.
        signUpDialog = (RelativeLayout) findViewById(R.id.home_signup_dialog);
        loginDialog.setAlpha(0);
        loginDialog.setVisibility(View.INVISIBLE);
        signUpDialog.setVisibility(View.VISIBLE);
        signUpDialog.animate().alpha(1.0f).start();
        final EditText firstNameEditText = (EditText) findViewById(R.id.dialog_signup_first_name);
        final EditText lastNameEditText = (EditText) findViewById(R.id.dialog_signup_last_name);
        final EditText emailEditText = (EditText) findViewById(R.id.dialog_signup_email);
        final EditText passwordEditText = (EditText) findViewById(R.id.dialog_signup_password);
        final EditText confirmPasswordEditText = (EditText) findViewById(R.id.dialog_signup_confirm_password);
        final CheckBox agreeCheckBox = (CheckBox) findViewById(R.id.dialog_signup_agree_checkbox);
        final CheckBox subscribeCheckBox = (CheckBox) findViewById(R.id.dialog_signup_subscribe_checkbox);

        // inits TnC
        final RelativeLayout tncView = (RelativeLayout) findViewById(R.id.home_tnc_dialog);
        TypeFaceTextView tcTextView = (TypeFaceTextView) findViewById(R.id.dialog_terms);
        if (selectedRegionIndex == 1) {
            tcTextView.setText(Util.readRawTextFile(this, "cn_Cn.txt"));
        } else if (selectedRegionIndex == 2) {
            tcTextView.setText(Util.readRawTextFile(this, "kr_Kr.txt"));
        } else if (selectedRegionIndex == 3) {
            tcTextView.setText(Util.readRawTextFile(this, "tw_Tw.txt"));
        }
        tncView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {}
        });

        StatedImageButton tncClose = (StatedImageButton) findViewById(R.id.dialog_terms_close_btn);

        tncClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Blurry.delete(homeBlurryRoot);
                tncView.setAlpha(0);
                tncView.setVisibility(View.INVISIBLE);
            }
        });
        final View tcButton = findViewById(R.id.dialog_signup_popup_tc_button);



        // The agreement checkbox height is copied to the terms button as its minimum height, read
        // at the moment the form opens.
        int height = agreeCheckBox.getHeight();
        tcButton.setMinimumHeight(height);
        tcButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tncView.setVisibility(View.VISIBLE);
                tncView.animate().alpha(1.0f).start();
                Blurry.with(HomeActivity.this)
                        .radius(25)
                        .sampling(10)
                        .onto(homeBlurryRoot);
            }
        });



        // Checks run in a fixed order and stop at the first failure, each with its own toast:
        // email, password pair present and equal, first name, last name, password format, then
        // agreement. For example, password "abc" with confirmation "abd" fails the second check
        // and shows the password-format message.
        findViewById(R.id.dialog_signup_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                String confirmPassword = confirmPasswordEditText.getText().toString();
                String firstName = firstNameEditText.getText().toString();
                String lastName = lastNameEditText.getText().toString();
                boolean isAgreed = agreeCheckBox.isChecked();
                boolean isSubscribed = subscribeCheckBox.isChecked();
                if (Util.isStringValid(email)) {
                    if (Util.isStringValid(password) && Util.isStringValid(confirmPassword) && password.equals(confirmPassword)) {
                        if (Util.isStringValid(firstName)) {
                            if (Util.isStringValid(lastName)) {
                                if (Util.isPasswordValid(password)) {
                                    if (isAgreed) {
                                        createAccount(email, password, firstName, lastName, isSubscribed);
                                    } else {
                                        Toast.makeText(activity, getResources().getString(R.string.error_please_agree), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(activity, getResources().getString(R.string.error_password_format), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(activity, getResources().getString(R.string.error_last_name), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, getResources().getString(R.string.error_first_name), Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(activity, getResources().getString(R.string.error_password_format), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(activity, getResources().getString(R.string.error_email), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Cancel reverses the swap: the form is hidden at alpha 0 and the login dialog fades back
        // in.
        findViewById(R.id.dialog_signup_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signUpDialog.setAlpha(0.0f);
                signUpDialog.setVisibility(View.INVISIBLE);
                loginDialog.setVisibility(View.VISIBLE);
                loginDialog.animate().alpha(1.0f).start();
            }
        });
    }

    /**
     * start forget password view.
     */
    private void initForgetPasswordView() {
        // Same swap as the sign-up form: the login dialog is hidden and the forgot-password form
        // fades in.
        forgetPasswordDialog = (RelativeLayout) findViewById(R.id.home_forget_password_dialog);
        loginDialog.setAlpha(0);
        loginDialog.setVisibility(View.INVISIBLE);
        forgetPasswordDialog.setVisibility(View.VISIBLE);
        forgetPasswordDialog.animate().alpha(1.0f).start();
        final EditText emailEditText = (EditText) findViewById(R.id.dialog_forget_password_email);
        findViewById(R.id.dialog_forgot_password_confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty email does nothing and shows no toast; a valid one starts the reset
                // request.
                if (Util.isStringValid(emailEditText.getText().toString())) {
                    startResettingPassword(emailEditText.getText().toString());
                }
            }
        });
        findViewById(R.id.dialog_forgot_password_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                forgetPasswordDialog.setAlpha(0.0f);
                forgetPasswordDialog.setVisibility(View.INVISIBLE);
                loginDialog.setVisibility(View.VISIBLE);
                loginDialog.animate().alpha(1.0f).start();
            }
        });
    }

    /**
     * Creates user account.
     */
    private void createAccount(String email, String password, String firstName, String lastName, boolean subscribe) {
        // Builds a new Parse user with the email as both username and email, plus newsletter,
        // region code, names and a counter at 0, then signs up in the background with the loading
        // layer shown.
        ParseUser user = new ParseUser();
        user.setUsername(email);
        user.setPassword(password);
        user.setEmail(email);

        user.put("newsLetter", subscribe);
        String[] regionCodes = getResources().getStringArray(R.array.region_code_array);
        // selectedRegionIndex must be 1 to 3 here, since it maps to array positions 0 to 2; a
        // value of 0 would index -1 and throw.
        user.put("region", regionCodes[selectedRegionIndex - 1]);
        user.put("firstName", firstName);
        user.put("lastName", lastName);

        user.put("dummyCounter", 0);
        startLoading();
        user.signUpInBackground(new SignUpCallback() {
            @Override
            public void done(ParseException e) {
                if (e == null) {
                    // Hooray! Let them use the app now.
                    userAuthenticated();
                } else {
                    // Sign up didn't succeed, show the ParseException message.
                    stopLoading();
                    // The failure toast appears only while the activity is resumed, so an error
                    // arriving after onPause is silent.
                    if (activity!=null && active) {
                        Toast.makeText(activity,e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
    }

    /**
     * Logs in with email and password; on success the account's stored region sets
     * selectedRegionIndex and the language before authentication, the same mapping as the Facebook
     * path.
     */
    private void signIn(String email, String password) {
        startLoading();
        ParseUser.logInInBackground(email, password, new LogInCallback() {
            @Override
            public void done(ParseUser user, ParseException e) {
                if (user != null) {
                    // Hooray! The user is logged in.
                    String realRegion = user.getString("region");
                    if (activity.getResources().getString(R.string.region_code_china).equals(realRegion)) {
                        selectedRegionIndex = 1;
                    } else if (activity.getResources().getString(R.string.region_code_korea).equals(realRegion)) {
                        selectedRegionIndex = 2;
                    } else if (activity.getResources().getString(R.string.region_code_taiwan).equals(realRegion)) {
                        selectedRegionIndex = 3;
                    }

                    configLanguage(selectedRegionIndex);
                    userAuthenticated();
                } else {
                    // Any failure, whatever its cause, shows the password error message.
                    stopLoading();
                    // Login failed.
                    Toast.makeText(activity, getResources().getString(R.string.error_password), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Asks Parse to send a reset mail; on success the form closes back to the login dialog,
     * otherwise the Parse error message is shown and the form stays open.
     */
    private void startResettingPassword(String email) {
        startLoading();

        ParseUser.requestPasswordResetInBackground(email, new RequestPasswordResetCallback() {
            @Override
            public void done(ParseException e) {
                stopLoading();
                if (e == null) {
                    Toast.makeText(activity, getResources().getString(R.string.notify_reset_password), Toast.LENGTH_SHORT).show();
                    forgetPasswordDialog.setAlpha(0.0f);
                    forgetPasswordDialog.setVisibility(View.INVISIBLE);
                    loginDialog.setVisibility(View.VISIBLE);
                    loginDialog.animate().alpha(1.0f).start();
                } else {
                    Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The analytics event is sent as soon as the request starts, before its result arrives,
        // labelled with the stored region name and value 1.
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("ForgetPW")
                .setAction("Android")
                .setLabel(PreferenceCenter.getRegionName(this))
                .setValue(1L)
                .build());
    }

    /**
     * Successfully got login authentication.
     */
    private void userAuthenticated() {
        // Persists the authenticated flag and region index, then runs the same server-time and
        // event check used for a restored session. The loading layer shown by the login call stays
        // up through that chain.
        PreferenceCenter.setAuthentication(this, true);
        PreferenceCenter.setRegion(this, selectedRegionIndex);
        getServerTime();
    }


    /**
     * Fetches server time and compare with event dates.
     * then decide which action will take.
     */
    private void getServerTime() {
        startLoading();
        // The time comes from Parse, so the event window is judged by the server clock rather than
        // the device. A null time stops loading with no message; an API error shows its message.
        ApiCenter.getServerTimeFromParse(this, new ApiCallback() {
            @Override
            public void apiReturn(ParseObject obj, List<ParseObject> objList, Date time) {
                if (time != null) {
                    checkEventStarted(time);
                } else {
                    stopLoading();
                }
            }

            @Override
            public void apiError(ParseException error) {
                stopLoading();
                Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

        });
    }


    /**
     * Gets event dates for comparison.
     *
     * @param currentTime the timestamp which fetched from the server.
     */
    private void checkEventStarted(final Date currentTime) {
        // Both event dates are converted with Util.localizeTimeZone and saved in preferences as
        // millisecond values before the decision is made.
        ApiCenter.getEvent(this, new ApiCallback() {
            @Override
            public void apiReturn(ParseObject obj, List<ParseObject> objList, Date time) {
                // obj is read without a null check, so this path expects an event object whenever
                // apiReturn is called.
                Date eventStartAt = obj.getDate("startDate");
                Date eventEndAt = obj.getDate("endDate");

                Date finalStartDate = Util.localizeTimeZone(activity, eventStartAt);
                Date finalEndDate = Util.localizeTimeZone(activity, eventEndAt);
                PreferenceCenter.setStartDate(activity, finalStartDate.getTime());
                PreferenceCenter.setEndDate(activity, finalEndDate.getTime());

                determineActionByTime(currentTime, finalStartDate, finalEndDate);
            }

            @Override
            public void apiError(ParseException error) {
                stopLoading();
                Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }

        });
    }

    private void showWeekOverView() {

        // Runs LoginSync; on success the activity hands off to EventActivity and finishes, on
        // failure it hides loading and shows the error only if one is given.
        LoginSync.getSharedInstance().startLoginSync(this, new LoginSyncCallback() {
            @Override
            public void syncDone() {
                // hide the loading layer when this activity is destroyed.
                shouldStopLoading = true;
                // The loading layer stays visible until onDestroy, keeping the screen blocked
                // during the switch.
                AppFlowController.getInstance().changeActivity(EventActivity.class);
                finish();
            }

            @Override
            public void syncFail(ParseException error) {
                stopLoading();
                if (error != null) {
                    Toast.makeText(activity, error.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Determines what action will be taken by comparing the server time with the event start time.
     *
     * @param currentTime the timestamp which fetched from the server at first.
     */
    private void determineActionByTime(Date currentTime, Date startTime, Date endTime) {

        // event is started
        if (currentTime.after(startTime)) {
            // Elapsed days between server time and start are stored as the event day. Because
            // after() is strict, a server time equal to the start takes the not-started branch.
            int eventDay = (int) Util.getElapsedDays(currentTime.getTime(), startTime.getTime());
            PreferenceCenter.setEventDay(activity, eventDay);
            // The event day minus 20 must be below Constants.DAYS_AFTER_ENDED_AVAILABLE to
            // continue; for example, day 25 compares 5 against that constant. Only then is the
            // server time saved and the sync started; otherwise the ended message shows and the
            // start views are bound again.
            if (eventDay-20 < Constants.DAYS_AFTER_ENDED_AVAILABLE) {
                PreferenceCenter.setCurrentTime(this, currentTime.getTime());
                showWeekOverView();
            } else {
                stopLoading();
                Toast.makeText(activity, getResources().getString(R.string.error_ended), Toast.LENGTH_SHORT).show();
                initFirstLaunchViews();
            }
        } else {

            // Before the start, the user gets the not-started message and is sent back to the go
            // button.
            stopLoading();
            Toast.makeText(activity, getResources().getString(R.string.error_not_started), Toast.LENGTH_SHORT).show();
            initFirstLaunchViews();
        }

    }

    private void configLanguage(int regionIndex) {
        // Maps the 1-based region index onto the LanguageType enum by position, so the enum order
        // must match China, Korea, Taiwan; index 1 gives values()[0].
        SettingsManager.getInstance(activity).changeLanguage(SettingsManager.LanguageType.values()[regionIndex - 1]);
    }

    private void startLoading() {
        // Shows the progress layer, whose empty click listener blocks touches to the views beneath
        // it.
        pb.setVisibility(View.VISIBLE);
    }

    private void stopLoading() {
        // An invisible layer no longer draws or receives taps, so the dialogs underneath respond
        // again.
        pb.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        // The layer is hidden here only after a successful sync; every other path hides it itself.
        if (shouldStopLoading) {
            stopLoading();
        }
        super.onDestroy();
    }
}
