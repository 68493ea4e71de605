/*
 * Follows the prize button from the event home. A winner gets the success section with a prefilled
 * form, fills missing fields in the order name, id, phone, email, and has them saved as reward
 * fields on the user. A user without a prize sees the failure section. Moving the tw event's start
 * date makes an early week toast, while an undrawn later week shows an alert instead of the prize
 * screen. enter signs in with the Taiwan button and closes the first overlay.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.at.luckydraw.atluggageluckydraw.fragment.PrizeFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PrizeTest extends AppTest {

    private static final long DAY = 24 * 3600 * 1000L;

    private static EventActivity enter(String email) {
        EventActivity event = enteredEvent(signIn(R.id.region_taiwan_button, email));
        click(event, R.id.overlay_close_btn);
        return event;
    }

    private static String field(EventActivity event, int id) {
        return ((EditText) event.findViewById(id)).getText().toString();
    }

    @Test
    public void aWinnerFillsTheFormInOrderAndSubmitsTheRewardFields() throws Exception {
        String email = newEmail();
        // A Prize row is created and linked from earnedPrize1; that link makes this user a winner.
        JSONObject prize = Backend.call("POST", "classes/Prize", new JSONObject().put("name", "Luggage"));
        Backend.createUser(email, "tw", new JSONObject().put("earnedPrize1", Backend.pointer("Prize", prize.getString("objectId"))));
        EventActivity event = enter(email);
        click(event, R.id.event_prize_button);
        waitUntil("the prize screen", () -> EventHomeTest.current() instanceof PrizeFragment);
        idle();
        assertEquals(View.VISIBLE, event.findViewById(R.id.prize_section_success).getVisibility());
        // The form comes prefilled with a name and the account email, which the reset button then
        // clears.
        assertEquals("Grace Hopper", field(event, R.id.prize_form_name));
        assertEquals(email, field(event, R.id.prize_form_email));

        click(event, R.id.prize_reset_button);
        assertEquals("", field(event, R.id.prize_form_name));
        int[] fields = {R.id.prize_form_name, R.id.prize_form_id, R.id.prize_form_phone, R.id.prize_form_email};
        int[] errors = {R.string.prize_submit_name, R.string.prize_submit_id, R.string.prize_submit_phone, R.string.prize_submit_email};
        String[] values = {"Grace Hopper", "A123", "0912", email};
        // Each submit stops at the first empty field. With all four empty it reports the name;
        // after the name is typed it reports the id, and so on. Each pass therefore checks one
        // error, then fills that field.
        for (int i = 0; i < fields.length; i++) {
            click(event, R.id.prize_submit_button);
            assertEquals(string(errors[i]), latestToast());
            type(event, fields[i], values[i]);
        }
        click(event, R.id.prize_submit_button);
        waitUntil("the submitted toast", () -> string(R.string.prize_submit_success).equals(latestToast()));
        // The backend user now carries the four typed values under the reward fields.
        JSONObject user = Backend.userByEmail(email);
        assertEquals("Grace Hopper", user.getString("rewardName"));
        assertEquals("A123", user.getString("rewardIdCard"));
        assertEquals("0912", user.getString("rewardPhone"));
        assertEquals(email, user.getString("rewardEmail"));

        // A failed save is reported; a save that lands after the screen is gone shows nothing.
        Backend.endSessions(user.getString("objectId"));
        ShadowToast.reset();
        click(event, R.id.prize_submit_button);
        waitUntil("the failure toast", () -> ShadowToast.shownToastCount() == 1);
        assertNotEquals(string(R.string.prize_submit_success), latestToast());
        View progress = event.findViewById(R.id.prize_progress_layer);
        // eventScreen is destroyed right after this click, so waiting for the progress layer to
        // hide shows the answer arrived before the toast count is checked.
        event.findViewById(R.id.prize_submit_button).performClick();
        eventScreen.pause().stop().destroy();
        waitUntil("the save's answer", () -> progress.getVisibility() == View.INVISIBLE);
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void aLoserSeesTheLoseScreen() throws Exception {
        String email = newEmail();
        Backend.createUser(email, "tw", null);
        EventActivity event = enter(email);
        click(event, R.id.event_prize_button);
        waitUntil("the prize screen", () -> EventHomeTest.current() instanceof PrizeFragment);
        idle();
        assertEquals(View.VISIBLE, event.findViewById(R.id.prize_section_failure).getVisibility());
        assertEquals(View.INVISIBLE, event.findViewById(R.id.prize_section_success).getVisibility());
    }

    @Test
    public void weekOneToastsAndAnUndrawnWeekAlerts() throws Exception {
        JSONObject original = Backend.event("tw");
        String email = newEmail();
        Backend.createUser(email, "tw", null);
        try {
            // A start two days back falls in the first week, where the prize button toasts that
            // nothing has been drawn.
            Backend.updateEvent("tw", new JSONObject().put("startDate", Backend.date(System.currentTimeMillis() - 2 * DAY)));
            EventActivity event = enter(email);
            click(event, R.id.event_prize_button);
            assertEquals(string(R.string.error_not_drawn), latestToast());
            restartProcess();

            // Fifteen days back puts the user in a later week with no draw yet. This must show an
            // alert rather than a toast or the prize screen.
            Backend.updateEvent("tw", new JSONObject().put("startDate", Backend.date(System.currentTimeMillis() - 15 * DAY)));
            ShadowToast.reset();
            event = enteredEvent(launchHome());
            click(event, R.id.overlay_close_btn);
            click(event, R.id.event_prize_button);
            waitUntil("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
            assertEquals(0, ShadowToast.shownToastCount());
            assertTrue(!(EventHomeTest.current() instanceof PrizeFragment));
        } finally {
            // Restores the tw event's original start date even when an assertion fails.
            Backend.updateEvent("tw", new JSONObject().put("startDate", original.getJSONObject("startDate")));
        }
    }
}
