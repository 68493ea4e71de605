/*
 * Seeds the server with a Korea user who has earned week 1's first treasure and claimed a week-2
 * coupon, then signs that user in and opens the treasure room. The first test checks the treasure
 * images and title, the coupon section, the coupon detail's code and terms (also after a pause and
 * resume) and the shop link. The second destroys the activity while the room is still loading and
 * only waits for loading to end.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.fragment.TreasureRoomFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class TreasureRoomTest extends AppTest {

    @Test
    public void theRoomShowsTheWeeksTreasuresAndTheEarnedCouponsDetail() throws Exception {
        String email = newEmail();
        // The treasure is stored as a pointer to the Treasure row, the form earnedTreasureArray
        // takes on the server.
        JSONObject user = Backend.createUser(email, "kr", new JSONObject().put("earnedTreasureArray",
                new JSONArray().put(Backend.pointer("Treasure", Backend.treasure(1, 1).getString("objectId")))));
        // The claim uses the new user's session token, and its unique code is kept to compare with
        // the detail screen.
        String code = Backend.claimCoupon(user.getString("sessionToken"), 2, "kr").getString("uniqueCode");
        EventActivity event = enteredEvent(signIn(R.id.region_korea_button, email));
        click(event, R.id.overlay_close_btn);
        click(event, R.id.event_treasure_room_button);
        assertTrue(EventHomeTest.current() instanceof TreasureRoomFragment);
        View room = EventHomeTest.current().getView();
        // The room loads in the background, so the test waits for its progress layer to hide.
        waitUntil("the treasures", () -> room.findViewById(R.id.treasure_room_progress_layer).getVisibility() == View.INVISIBLE);

        // Treasure 1 was earned, so it shows active; treasure 2 was not, so it shows inactive.
        int active = app().getResources().getIdentifier("treasure_w1_1_active", "drawable", app().getPackageName());
        int inactive = app().getResources().getIdentifier("treasure_w1_2_inactive", "drawable", app().getPackageName());
        assertEquals(active, EventHomeTest.imageOf(room, R.id.treasure1));
        assertEquals(inactive, EventHomeTest.imageOf(room, R.id.treasure2));
        assertEquals("쌍안경", ((TextView) room.findViewById(R.id.treasure_title1)).getText().toString());

        click(event, R.id.treasure_room_coupon_button);
        assertEquals(View.VISIBLE, room.findViewById(R.id.treasure_room_coupon_section).getVisibility());
        // Coupon 1 was never claimed, so it is dimmed to 30% opacity.
        assertEquals(0.3f, room.findViewById(R.id.treasure_room_coupon_1).getAlpha(), 0.001);
        click(event, R.id.treasure_room_coupon_2);
        waitUntil("the coupon detail", () -> event.findViewById(R.id.coupon_detail_code) != null);
        idle();
        // The code line reads the coupon-code title, a colon and space, then the claimed code.
        assertEquals(string(R.string.tac_coupon_code_title) + ": " + code,
                ((TextView) event.findViewById(R.id.coupon_detail_code)).getText().toString());
        String[] terms = app().getResources().getStringArray(R.array.coupon_tac_kr);
        String shown = ((TextView) event.findViewById(R.id.coupon_detail_message)).getText().toString();
        // The message ends with the last line of the kr coupon terms, on a line of its own.
        assertTrue(shown.endsWith("\n" + terms[terms.length - 1]));
        // Pausing and resuming must leave the message unchanged, with no terms added a second
        // time.
        eventScreen.pause().resume();
        assertEquals(shown, ((TextView) event.findViewById(R.id.coupon_detail_message)).getText().toString());

        // The use button opens the region's shop address with ACTION_VIEW.
        click(event, R.id.coupon_detail_use_button);
        Intent shop = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("http://shop-kr.example", shop.getDataString());
    }

    @Test
    public void treasuresThatLandAfterTheRoomIsGoneAreDropped() throws Exception {
        EventActivity event = signUpAndEnterEvent(R.id.region_china_button, newEmail());
        click(event, R.id.overlay_close_btn);
        event.findViewById(R.id.event_treasure_room_button).performClick();
        // Running the pending transaction at once starts the room's load before the activity is
        // destroyed.
        event.getSupportFragmentManager().executePendingTransactions();
        eventScreen.pause().stop().destroy();
        waitUntil("the treasures", () -> !loading(event));
    }
}
