/*
 * Exercises the event screen after sign-up: the week overview art and countdown, the overlay tips
 * pager and its link into the treasure room, and sharing. It also covers the server-time refresh
 * at the countdown's end, answers that arrive after the screen is destroyed, the shake threshold
 * and the countdown's text format. current() reads the fragment AppFlowController holds as
 * current, and other test classes reuse it for their screen checks. imageOf reads which drawable
 * resource an ImageView was built from. Timing depends on Robolectric's main looper, advanced with
 * idleFor or the shared idle helper.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.adapter.GameTipsAdapter;
import com.at.luckydraw.atluggageluckydraw.adapter.WeekOverviewTipsAdapter;
import com.at.luckydraw.atluggageluckydraw.callback.UpdateTimeCallback;
import com.at.luckydraw.atluggageluckydraw.fragment.EventHomeFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.TreasureRoomFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.WeekOverviewTipsFragment;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.Util;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

public class EventHomeTest extends AppTest {

    /**
     * One day in milliseconds; the long factor makes the whole product a long.
     */
    static final long DAY = 24 * 3600 * 1000L;

    static Fragment current() {
        return AppFlowController.getInstance().getCurrentFragment();
    }

    static int imageOf(View view, int id) {
        // Uses the resource id Robolectric records when a drawable is loaded, so the result
        // compares directly against R.drawable constants.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void weeklyOverviewShowsTheWeeksArtCountdownTipsAndShares() {
        EventActivity event = signUpAndEnterEvent(R.id.region_china_button, newEmail());
        View home = current().getView();
        assertEquals(R.drawable.bg_safari, imageOf(home, R.id.event_overview_background));
        assertEquals(R.drawable.text_safari_z, imageOf(home, R.id.event_title_text_image_view));

        // Two seconds of main-looper time let the countdown run before its views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        long left = event.getMDifferenceMillis();
        // A fresh sign-up lands more than five and at most six days before the countdown's end.
        // The day view must therefore show the whole days of left followed by the localized day
        // word.
        assertTrue(left > 5 * DAY && left <= 6 * DAY);
        assertEquals((left / DAY) + string(R.string.day),
                ((TextView) home.findViewById(R.id.event_departure_day_day)).getText().toString());
        assertEquals("23", ((TextView) home.findViewById(R.id.event_departure_day_time_hour_input)).getText().toString());

        assertEquals(View.VISIBLE, event.findViewById(R.id.overlay_frame).getVisibility());
        ViewPager pager = event.findViewById(R.id.overlay_pager);
        assertTrue(pager.getAdapter() instanceof WeekOverviewTipsAdapter);
        // On page 1, only the fragment with its user-visible hint set is the page on screen,
        // because the pager also keeps neighbouring pages alive.
        pager.setCurrentItem(1);
        idle();
        for (Fragment page : event.getSupportFragmentManager().getFragments()) {
            if (page instanceof WeekOverviewTipsFragment && page.getUserVisibleHint()) {
                page.getView().findViewById(R.id.overview_tips_banner_treasure_btn).performClick();
            }
        }
        idle();
        // Tapping the treasure banner hides the overlay and moves to the treasure room; back then
        // returns to event home.
        assertEquals(View.INVISIBLE, event.findViewById(R.id.overlay_frame).getVisibility());
        assertTrue(current() instanceof TreasureRoomFragment);

        event.onBackPressed();
        idle();
        assertTrue(current() instanceof EventHomeFragment);
        click(event, R.id.event_share_button);
        // Sharing starts a chooser whose wrapped intent carries the share title as its text.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(string(R.string.share_home_title),
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void theCountdownsEndRenewsTheTimeAndWeekFromTheServer() throws Exception {
        EventActivity event = signUpAndEnterEvent(R.id.region_korea_button, newEmail());
        // Day 0 and a current time of 1 ms after the epoch differ from anything the server
        // returns, so the refresh must overwrite both.
        PreferenceCenter.setEventDay(event, 0);
        PreferenceCenter.setCurrentTime(event, 1);
        // A one-element holder lets the anonymous callback store its three flags from inside, and
        // the test polls it.
        boolean[][] done = new boolean[1][];
        event.updateCurrentTimeFromServer(new UpdateTimeCallback() {
            @Override
            public void updateDone(boolean succeed, boolean shouldUpdateUI, boolean eventEnd) {
                done[0] = new boolean[]{succeed, shouldUpdateUI, eventEnd};
            }
        });
        waitUntil("the server time", () -> done[0] != null);
        // A successful refresh reports success and a UI update but no ended event. It then leaves
        // day 8, week 2 and a current time within the last minute in preferences.
        assertTrue(done[0][0] && done[0][1] && !done[0][2]);
        assertEquals(8, PreferenceCenter.getEventDay(event));
        assertEquals(2, PreferenceCenter.getEventWeek(event));
        assertTrue(PreferenceCenter.getCurrentTime(event).getTime() > System.currentTimeMillis() - 60000);
        assertTrue(event.getMDifferenceMillis() > 5 * DAY);

        // A failed request is reported as no time.
        Backend.endSessions(ParseUser.getCurrentUser().getObjectId());
        // Cleared so that waitUntil waits for the second callback instead of seeing the first
        // one's flags.
        done[0] = null;
        event.updateCurrentTimeFromServer(new UpdateTimeCallback() {
            @Override
            public void updateDone(boolean succeed, boolean shouldUpdateUI, boolean eventEnd) {
                done[0] = new boolean[]{succeed, shouldUpdateUI, eventEnd};
            }
        });
        waitUntil("the failed server time", () -> done[0] != null);
        assertTrue(!done[0][0] && !done[0][1] && !done[0][2]);
    }

    @Test
    public void answersThatLandAfterTheEventScreenIsGoneAreDropped() {
        EventActivity entered = signUpAndEnterEvent(R.id.region_korea_button, newEmail());
        // The end of the current theme part, computed from the stored start date, becomes the
        // stored current time. A newly built EventActivity then starts with its countdown already
        // over.
        long partEnd = Util.getThemeEndingTime(entered, PreferenceCenter.getStartDate(entered).getTime());
        PreferenceCenter.setCurrentTime(entered, partEnd);
        // A second EventActivity is built on top. The finished countdown and the prize button each
        // send a server request from it.
        ActivityController<EventActivity> screen = Robolectric.buildActivity(EventActivity.class).setup();
        EventActivity event = screen.get();
        View progress = current().getView().findViewById(R.id.event_home_progress_layer);
        click(event, R.id.overlay_close_btn);
        ShakeGameTest.advance(1000); // the countdown is over: the server time is asked for
        event.findViewById(R.id.event_prize_button).performClick();
        // The screen is destroyed before either answer arrives. The test waits until the stored
        // time has changed and the progress layer is hidden, then runs two more seconds of looper
        // time so work posted after destruction also executes here.
        screen.pause().stop().destroy();
        waitUntil("both answers", () -> PreferenceCenter.getCurrentTime(event).getTime() != partEnd
                && progress.getVisibility() == View.INVISIBLE);
        ShakeGameTest.advance(2000);
    }

    @Test
    public void onlyAShakeAboveTheThresholdOpensTheGame() {
        EventActivity event = signUpAndEnterEvent(R.id.region_china_button, newEmail());
        click(event, R.id.overlay_close_btn);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // A reading of (0, 0, 15) must leave the overlay hidden, while (0, 0, 25) opens the game
        // tips overlay, so the shake threshold lies between these values.
        event.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{0, 0, 15}).build());
        idle();
        assertEquals(View.INVISIBLE, event.findViewById(R.id.overlay_frame).getVisibility());
        event.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[]{0, 0, 25}).build());
        idle();
        assertEquals(View.VISIBLE, event.findViewById(R.id.overlay_frame).getVisibility());
        assertTrue(((ViewPager) event.findViewById(R.id.overlay_pager)).getAdapter() instanceof GameTipsAdapter);
    }

    @Test
    public void theCountdownSplitsTheTimeLeftIntoDaysAndPaddedHoursMinutesSeconds() {
        // Region, event day, start date and current time are written straight into preferences, so
        // EventActivity is set up here with no sign-in.
        PreferenceCenter.setRegion(app(), 1);
        long start = 1700000000000L;
        // Time left is 1 day, 1 hour, 1 minute and 30.5 s. The views should read 1 plus the day
        // word, then 01, 01 and a seconds value near 30.
        long left = DAY + 3600 * 1000L + 60 * 1000L + 30500L;
        PreferenceCenter.setEventDay(app(), 8);
        PreferenceCenter.setStartDate(app(), start);
        // The test takes the start plus 14 days as the end the countdown counts to on event day 8.
        PreferenceCenter.setCurrentTime(app(), start + 14 * DAY - left);
        Robolectric.buildActivity(EventActivity.class).setup();
        // The seconds view is accepted as 29 or 30. The 0.5 s fraction and the 1.1 s of looper
        // time leave the shown second at either value, depending on how the countdown ticks and
        // rounds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        View home = current().getView();
        assertEquals("1" + string(R.string.day), ((TextView) home.findViewById(R.id.event_departure_day_day)).getText().toString());
        assertEquals("01", ((TextView) home.findViewById(R.id.event_departure_day_time_hour_input)).getText().toString());
        assertEquals("01", ((TextView) home.findViewById(R.id.event_departure_day_time_min_input)).getText().toString());
        assertTrue(((TextView) home.findViewById(R.id.event_departure_day_time_sec_input)).getText().toString().matches("29|30"));
    }
}
