/*
 * Tests ApiCenter's treasure lookups and saves against a live Parse backend, as a user signed in
 * through the app's own login dialog. Each test seeds the user's earned treasures through Backend,
 * calls ApiCenter with an Answer callback, and then checks the answer, whether the event screen
 * still shows a spinner, and what the server or the local user holds.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.at.luckydraw.atluggageluckydraw.callback.ApiCallback;
import com.at.luckydraw.atluggageluckydraw.util.ApiCenter;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Date;
import java.util.List;

public class ApiCenterTest extends AppTest {

    /** What an ApiCenter call answered: its list, or that it failed and with what. */
    static class Answer implements ApiCallback {
        /**
         * Holds the prizes list passed to apiReturn. The result object and end date are not kept.
         */
        List<ParseObject> list;
        boolean returned;
        boolean failed;
        ParseException error;

        @Override
        public void apiReturn(ParseObject result, List<ParseObject> prizes, Date endDate) {
            list = prizes;
            returned = true;
        }

        @Override
        public void apiError(ParseException e) {
            error = e;
            failed = true;
        }

        Answer await() {
            // Only calls that answer later need this. The first test checks its lookups right
            // after calling, without waiting.
            waitUntil("the answer", () -> returned || failed);
            return this;
        }
    }

    private static EventActivity enterWithTreasures(int... weekOneIndexes) throws Exception {
        JSONArray earned = new JSONArray();
        for (int index : weekOneIndexes) {
            // Treasures are stored in the user's array as pointers to week 1's Treasure objects,
            // found by index on the server.
            earned.put(Backend.pointer("Treasure", Backend.treasure(1, index).getString("objectId")));
        }
        String email = newEmail();
        Backend.createUser(email, "kr", new JSONObject().put("earnedTreasureArray", earned));
        // Signs in with the Korea region button, then waits until the event screen has started.
        return enteredEvent(signIn(R.id.region_korea_button, email));
    }

    private static ParseObject localTreasure(int week, int index) throws ParseException {
        // Reads the treasure from the device's local datastore, not from the server, so the test
        // depends on it being present there after entering the event.
        return ParseQuery.getQuery("Treasure").fromLocalDatastore().whereEqualTo("week", week)
                .whereEqualTo("index", index).getFirst();
    }

    @Test
    public void theTenthTreasureOfTheWeekMarksTheWeekCollectedAndTheWeekFiltersHold() throws Exception {
        // The user holds nine of week 1's treasures, indexes 1 to 9, which leaves index 10 to be
        // earned.
        EventActivity event = enterWithTreasures(1, 2, 3, 4, 5, 6, 7, 8, 9);
        Answer found = new Answer();
        ApiCenter.getUserTreasuresInWeekWithIndex(event, 1, 9, found);
        assertTrue(found.returned);
        Answer missing = new Answer();
        ApiCenter.getUserTreasuresInWeekWithIndex(event, 1, 10, missing);
        // A lookup for an index the user has not earned reports failure, not an empty answer.
        assertTrue(missing.failed);
        assertFalse(loading(event));

        Answer save = new Answer();
        ApiCenter.saveUserTreasure(event, localTreasure(1, 10), save);
        assertTrue(save.await().returned);
        assertFalse(loading(event));
        JSONObject user = Backend.userByEmail(ParseUser.getCurrentUser().getUsername());
        assertEquals(10, user.getJSONArray("earnedTreasureArray").length());
        // Saving the tenth treasure of week 1 sets the flag named for week 2.
        assertTrue(user.getBoolean("CollectedWeek2Treasure"));

        Answer weekTwo = new Answer();
        // Passing 1 returns all ten treasures of week 1. Passing 0 below returns none, because
        // this user holds no other treasures.
        ApiCenter.getUserTreasuresInWeek(event, 1, weekTwo);
        assertEquals(10, weekTwo.list.size());
        assertFalse(loading(event));
        Answer weekOne = new Answer();
        ApiCenter.getUserTreasuresInWeek(event, 0, weekOne);
        assertEquals(0, weekOne.list.size());
    }

    @Test
    public void aFailedSaveRestoresTheEarlierList() throws Exception {
        EventActivity event = enterWithTreasures(4);
        ParseUser user = ParseUser.getCurrentUser();
        // Deleting the user's sessions on the server makes the next save fail, while the client
        // still holds the signed-in user.
        Backend.endSessions(user.getObjectId());

        Answer save = new Answer();
        ApiCenter.saveUserTreasure(event, localTreasure(1, 5), save);
        assertTrue(save.await().failed);
        assertFalse(loading(event));
        assertEquals(ParseException.INVALID_SESSION_TOKEN, save.error.getCode());
        // The user's local list holds only index 4, so the failed save's addition of index 5 has
        // been undone on the client.
        List<ParseObject> kept = user.getList("earnedTreasureArray");
        assertEquals(1, kept.size());
        assertEquals(4, kept.get(0).getInt("index"));
    }
}
