/*
 * Drives the app from sign-in into a running event and checks what entering leaves behind: the
 * stored event day and week, the treasures cached in the local datastore and the scheduled
 * reminder alarms. It also checks that start-date edits on the backend keep the user on the start
 * screen. The second test changes the shared cn event record, so it restores the original start
 * date in a finally block for the tests that follow.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.parse.ParseQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class EnterEventTest extends AppTest {

    /** A user with one of this week's ten treasures and no coupon; returns the email. */
    static String userMissingItemsAndCoupon(String region) throws Exception {
        String email = newEmail();
        JSONObject treasure = Backend.treasure(1, 1);
        // The earned-treasure array holds a single pointer to treasure (1, 1) and no coupon field
        // is set. ReminderTest relies on this user for its missing-item and missing-coupon
        // notifications.
        Backend.createUser(email, region, new JSONObject().put("earnedTreasureArray",
                new JSONArray().put(Backend.pointer("Treasure", treasure.getString("objectId")))));
        return email;
    }

    @Test
    public void aRunningEventSyncsTreasuresSetsRemindersAndOpensTheEventAgainAtTheNextLaunch() throws Exception {
        HomeActivity home = signIn(R.id.region_korea_button, userMissingItemsAndCoupon("kr"));
        enteredEvent(home);

        assertEquals(8, PreferenceCenter.getEventDay(home));
        assertEquals(2, PreferenceCenter.getEventWeek(home));
        assertEquals(30, ParseQuery.getQuery("Treasure").fromLocalDatastore().count());
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        // Exactly two alarms are expected for this user; ReminderTest fires them and reads the
        // notifications they post.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // A second launch with the session still stored must go straight back into the event.
        enteredEvent(launchHome());
    }

    @Test
    public void anEventNotStartedOrEndedKeepsTheUserOnTheStartScreen() throws Exception {
        JSONObject event = Backend.event("cn");
        String email = newEmail();
        Backend.createUser(email, "cn", null);
        long day = 24 * 3600 * 1000L;
        try {
            // Moving the start one day ahead must read as not started and show that toast while
            // HomeActivity stays open.
            Backend.updateEvent("cn", new JSONObject().put("startDate", Backend.date(System.currentTimeMillis() + day)));
            HomeActivity home = signIn(R.id.region_china_button, email);
            waitUntil("the not started toast", () -> string(R.string.error_not_started).equals(latestToast()));
            assertFalse(home.isFinishing());

            // A start sixty days back is expected to read as an ended event; launchHome starts
            // HomeActivity anew with the same signed-in user.
            Backend.updateEvent("cn", new JSONObject().put("startDate", Backend.date(System.currentTimeMillis() - 60 * day)));
            ShadowToast.reset();
            home = launchHome();
            waitUntil("the ended toast", () -> string(R.string.error_ended).equals(latestToast()));
            assertFalse(home.isFinishing());
            // After the ended toast, the progress layer must be hidden and no activity started, so
            // the user stays on the start screen.
            assertEquals(android.view.View.INVISIBLE, home.findViewById(R.id.home_progress_layer).getVisibility());
            assertEquals(null, shadowOf(app()).getNextStartedActivity());
        } finally {
            // Restores the start date read before the test, even after a failed assertion, since
            // other tests also enter the cn event.
            Backend.updateEvent("cn", new JSONObject().put("startDate", event.getJSONObject("startDate")));
        }
    }
}
