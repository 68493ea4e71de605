package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.LoginSync;
import com.at.luckydraw.atluggageluckydraw.util.MyRandomGenerator;
import com.at.luckydraw.atluggageluckydraw.util.ParseCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.UIConfig;
import com.parse.ParseTestReset;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: the app runs as its launcher starts it, against the Parse backend that
 * .ci/run starts. The app's singletons and Parse live as long as the process, so they are cleared
 * after each test, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final String PASSWORD = "secret123";

    @After
    public void resetProcess() throws Exception {
        ParseTestReset.reset();
        SettingsManager.sharedManager = null;
        ParseCenter.sharedInstance = null;
        for (Class<?> type : new Class<?>[]{LoginSync.class, AppFlowController.class, UIConfig.class,
                MyRandomGenerator.class}) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
    }

    /** A new process of the app: its state is cleared and MyApplication starts again. */
    protected void restartProcess() throws Exception {
        resetProcess();
        app().onCreate();
    }

    protected static MyApplication app() {
        return (MyApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while Parse works on its own threads. */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("view " + id + " shown", view.isShown());
        view.performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(int id) {
        return app().getString(id);
    }

    protected static String newEmail() {
        return "user-" + UUID.randomUUID().toString().substring(0, 8) + "@example.com";
    }

    /** Launches HomeActivity as the launcher does. */
    protected static HomeActivity launchHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Go, then a region button: the login dialog opens. */
    protected static HomeActivity chooseRegion(int regionButton) {
        HomeActivity home = launchHome();
        click(home, R.id.home_go_button);
        click(home, regionButton);
        return home;
    }

    protected static void fillSignUp(HomeActivity home, String first, String last, String email, String password,
                                     String confirm, boolean agree) {
        type(home, R.id.dialog_signup_first_name, first);
        type(home, R.id.dialog_signup_last_name, last);
        type(home, R.id.dialog_signup_email, email);
        type(home, R.id.dialog_signup_password, password);
        type(home, R.id.dialog_signup_confirm_password, confirm);
        ((android.widget.CheckBox) home.findViewById(R.id.dialog_signup_agree_checkbox)).setChecked(agree);
    }

    /** The activity HomeActivity started, built as Android would from its intent. */
    protected static <T extends Activity> ActivityController<T> nextActivity(Class<T> type) {
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertTrue("started " + type.getSimpleName(), next != null
                && type.getName().equals(next.getComponent().getClassName()));
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Signs a new user up in the region and waits until the event screen is started. */
    protected static EventActivity signUpAndEnterEvent(int regionButton, String email) {
        HomeActivity home = chooseRegion(regionButton);
        click(home, R.id.dialog_login_create_account);
        fillSignUp(home, "Ada", "Lovelace", email, PASSWORD, PASSWORD, true);
        click(home, R.id.dialog_signup_confirm_button);
        return enteredEvent(home);
    }

    /** Signs in with the email form. */
    protected static HomeActivity signIn(int regionButton, String email) {
        HomeActivity home = chooseRegion(regionButton);
        type(home, R.id.dialog_login_email, email);
        type(home, R.id.dialog_login_password, PASSWORD);
        click(home, R.id.dialog_login_signin_button);
        return home;
    }

    /** The event screen that enteredEvent started last. */
    protected static ActivityController<EventActivity> eventScreen;

    /** Waits until HomeActivity hands on to the event screen, and starts it. */
    protected static EventActivity enteredEvent(HomeActivity home) {
        waitUntil("the event screen", home::isFinishing);
        eventScreen = nextActivity(EventActivity.class);
        return eventScreen.get();
    }

    /** Whether the activity shows UIConfig's loading spinner. */
    protected static boolean loading(Activity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof android.widget.ProgressBar) {
                return true;
            }
        }
        return false;
    }
}
