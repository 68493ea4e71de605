/*
 * Plays the shake game through EventActivity's sensor callback and the luggage button.
 * ScriptedRandom, installed in the app's generator, fixes each drawn case and item. Time moves
 * only by idling the main looper for a set span, so delayed reveals and hides run at known points.
 * openGame must run first, because it sets event and the installed random that shakeAndOpen and
 * the checks use. Where the app saves to the server, the tests poll the Backend for the stored
 * treasure or coupon.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.fragment.EventShakeFragment;
import com.at.luckydraw.atluggageluckydraw.util.MyRandomGenerator;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Random;

public class ShakeGameTest extends AppTest {

    /** Draws that a test chooses, in order: each nextInt(bound) takes the next value. */
    static class ScriptedRandom extends Random {
        /**
         * A FIFO queue: poll takes the value queued earliest.
         */
        final Deque<Integer> values = new ArrayDeque<>();

        /** Makes the app's generator draw from this. */
        ScriptedRandom install() throws Exception {
            // Overwrites the generator singleton's private field "r" by reflection, so the swap
            // lasts as long as that singleton does.
            java.lang.reflect.Field field = MyRandomGenerator.class.getDeclaredField("r");
            field.setAccessible(true);
            field.set(MyRandomGenerator.getInstance(), this);
            return this;
        }

        @Override
        public int nextInt(int bound) {
            // An empty queue gives 0, which is the treasure band for a case draw. A value is taken
            // modulo the bound, so 90 with bound 100 stays 90.
            return values.isEmpty() ? 0 : values.poll() % bound;
        }
    }

    /**
     * JUnit makes a new test object for each test, so every test starts with an empty queue.
     */
    private final ScriptedRandom random = new ScriptedRandom();
    private EventActivity event;

    /**
     * Runs the main-looper tasks that fall due within the span, advancing the clock by it.
     */
    static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Looks inside the fragment currently shown, not the whole activity.
     */
    private View view(int id) {
        return EventHomeTest.current().getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Enters the event, closes the overview tips, and opens the game with the luggage button. */
    private void openGame(int regionButton) throws Exception {
        // The random is installed before sign-up so that every draw in the test comes from the
        // queue.
        random.install();
        event = signUpAndEnterEvent(regionButton, newEmail());
        click(event, R.id.overlay_close_btn);
        click(event, R.id.event_shake_gip_button);
        // The tips pager appears only while the tips are unread; its finish view is on page 5.
        if (!PreferenceCenter.getGameTipsViewed(event)) {
            ViewPager pager = event.findViewById(R.id.overlay_pager);
            pager.setCurrentItem(5);
            idle();
            pager.findViewWithTag("finish").performClick();
            idle();
        }
        assertTrue(EventHomeTest.current() instanceof EventShakeFragment);
        advance(500);
        view(R.id.event_shake_main_luggage_button).performClick(); // the first tap hides the tap hint
    }

    /** A shake, then the luggage tap, drawing the given values. */
    private void shakeAndOpen(Integer... draws) {
        // Two accelerometer readings: a spike of 25 on the z axis, then rest at gravity, 9.81.
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        event.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{0, 0, 25}).build());
        event.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{0, 0, 9.81f}).build());
        // Values are queued only after the shake has had 3 s to settle, so the luggage tap is what
        // consumes them.
        advance(3000);
        random.values.addAll(Arrays.asList(draws));
        view(R.id.event_shake_main_luggage_button).performClick();
        // Two seconds let the reveal finish before the checks.
        advance(2000);
    }

    private void reset() {
        // Half a second lets the reset hide the reveal before the next shake.
        view(R.id.event_shake_reset_btn).performClick();
        advance(500);
    }

    @Test
    public void aShakenLuggageGivesATreasureThatIsSavedOnTheUser() throws Exception {
        openGame(R.id.region_taiwan_button);
        shakeAndOpen(0, 2); // the treasure case, treasure 3
        assertEquals(View.VISIBLE, view(R.id.event_shake_reveal_layer).getVisibility());
        // The reveal text starts with the correct-item message. Draw 2 shows treasure_w1_3 in the
        // Taiwan region, one above the draw.
        assertTrue(text(R.id.event_shake_reveal_text).startsWith(string(R.string.shake_message_correct_1)));
        assertEquals(app().getResources().getIdentifier("treasure_w1_3_active", "drawable", app().getPackageName()),
                shadowOf(((android.widget.ImageView) view(R.id.event_shake_reveal_item_big)).getDrawable()).getCreatedFromResId());

        // The save to the user runs asynchronously, so the check polls until the first earned
        // treasure's objectId matches.
        String treasureId = Backend.treasure(1, 3).getString("objectId");
        String email = com.parse.ParseUser.getCurrentUser().getUsername();
        waitUntil("the treasure on the user", () -> {
            try {
                JSONArray earned = Backend.userByEmail(email).optJSONArray("earnedTreasureArray");
                return earned != null && earned.getJSONObject(0).getString("objectId").equals(treasureId);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Share starts a chooser whose wrapped intent carries the correct-item text.
        view(R.id.event_shake_share_btn).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(string(R.string.share_correct_item),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        reset();
        assertEquals(View.INVISIBLE, view(R.id.event_shake_reveal_layer).getVisibility());
    }

    @Test
    public void otherLuggagesHoldAQuoteAWrongItemOrAreLocked() throws Exception {
        openGame(R.id.region_korea_button);
        // Draw 30 is the first value in the quote band.
        shakeAndOpen(30, 0); // the quote case, the first quote
        assertEquals(View.VISIBLE, view(R.id.event_shake_memo_text).getVisibility());
        assertTrue(text(R.id.event_shake_memo_text).endsWith("\n- Lao Tzu"));
        reset();

        shakeAndOpen(50, 0); // a wrong item: week 3's first treasure
        // The reveal gives the incorrect-item message and shows treasure_w2_1_active.
        assertTrue(text(R.id.event_shake_reveal_text).startsWith(string(R.string.shake_message_incorrect_1)));
        assertEquals(app().getResources().getIdentifier("treasure_w2_1_active", "drawable", app().getPackageName()),
                shadowOf(((android.widget.ImageView) view(R.id.event_shake_reveal_item_big)).getDrawable()).getCreatedFromResId());
        reset();

        // A locked luggage shows only the locked text, leaves the reveal layer hidden and vibrates
        // for 500 ms.
        shakeAndOpen(70); // locked
        assertEquals(View.VISIBLE, view(R.id.event_shake_reveal_text_locked).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.event_shake_reveal_layer).getVisibility());
        assertEquals(500, shadowOf((android.os.Vibrator) event.getSystemService(android.content.Context.VIBRATOR_SERVICE))
                .getMilliseconds());
    }

    /** Opens the game, draws the mini game with a winning roll and plays its tips to the end. */
    private void startMiniGame(int regionButton) throws Exception {
        openGame(regionButton);
        // Draw 90 is in the mini-game band, and the following 0 is the winning roll.
        shakeAndOpen(90, 0); // the mini game, a winning draw
        ViewPager pager = event.findViewById(R.id.overlay_pager);
        // The mini game's tips have their finish view on page 2.
        pager.setCurrentItem(2);
        idle();
        pager.findViewWithTag("finish").performClick();
    }

    @Test
    public void theMiniGameClaimsTheWeeksCouponAndTheShellShowsTheWin() throws Exception {
        startMiniGame(R.id.region_korea_button);
        String email = com.parse.ParseUser.getCurrentUser().getUsername();
        // The progress layer hides once the coupon claim has answered; 5 s more let the shells
        // appear.
        waitUntil("the claimed coupon", () -> view(R.id.shake_progress_layer).getVisibility() == View.INVISIBLE);
        advance(5000);
        View shell = view(R.id.event_game_shell_2);
        assertEquals(View.VISIBLE, shell.getVisibility());
        shell.performClick();
        assertTrue(text(R.id.event_shake_reveal_text).startsWith(string(R.string.game_message_win_1)));
        assertEquals(View.VISIBLE, view(R.id.event_game_coupon).getVisibility());
        // The coupon stored under earnedCoupon2 is fetched directly to confirm its region and
        // week.
        JSONObject coupon = Backend.call("GET", "classes/Coupon/"
                + Backend.userByEmail(email).getJSONObject("earnedCoupon2").getString("objectId"), null);
        assertEquals("kr", coupon.getString("region"));
        assertEquals(2, coupon.getInt("week"));
    }

    @Test
    public void aClaimThatLandsAfterTheGameIsGoneIsDropped() throws Exception {
        // The activity is destroyed while the claim is in flight. The test has no assertion, so it
        // passes as long as the late answer and 5 s of queued work raise nothing.
        startMiniGame(R.id.region_china_button);
        View progress = view(R.id.shake_progress_layer);
        eventScreen.pause().stop().destroy();
        waitUntil("the claim's answer", () -> progress.getVisibility() == View.INVISIBLE);
        advance(5000);
    }
}
