/*
 * Walks a user signed up in the Korea region through the settings list: switching the language,
 * reading the terms, running the game tips and logging out. row builds a row fresh from the
 * adapter of the list in whichever fragment is on screen, so performClick runs only listeners set
 * on that row view. Each click is followed by idle() so that fragment changes land before the next
 * check.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.at.luckydraw.atluggageluckydraw.adapter.GameTipsAdapter;
import com.at.luckydraw.atluggageluckydraw.fragment.EventShakeFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.SettingsFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.SettingsLanguageFragment;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.Util;
import com.parse.ParseUser;

import org.junit.Test;

public class SettingsTest extends AppTest {

    /** Taps row n of the list on screen. */
    private static View row(EventActivity event, int n) {
        // The language screen's list has the same id, settings_list, so row serves both screens.
        ListView list = EventHomeTest.current().getView().findViewById(R.id.settings_list);
        return list.getAdapter().getView(n, null, list);
    }

    @Test
    public void settingsChangeTheLanguageShowTermsAndTipsAndLogOut() {
        EventActivity event = signUpAndEnterEvent(R.id.region_korea_button, newEmail());
        click(event, R.id.overlay_close_btn);
        click(event, R.id.event_settings_button);
        assertTrue(EventHomeTest.current() instanceof SettingsFragment);

        // Row 0 of settings opens the language list.
        row(event, 0).performClick();
        idle();
        assertTrue(EventHomeTest.current() instanceof SettingsLanguageFragment);
        // While Korean is active, row 0 is Korean and carries the visible tick, and row 1 keeps
        // its tick hidden.
        View korean = row(event, 0);
        assertEquals("한국어", ((TextView) korean.findViewById(R.id.settings_language_list_item_title)).getText().toString());
        assertEquals(View.VISIBLE, korean.findViewById(R.id.settings_language_list_item_tick).getVisibility());
        assertEquals(View.INVISIBLE, row(event, 1).findViewById(R.id.settings_language_list_item_tick).getVisibility());
        // Choosing row 1 switches to English and returns to the settings list.
        row(event, 1).performClick();
        idle();
        assertEquals(SettingsManager.LanguageType.ENG, SettingsManager.getInstance(event).getCurrentLanguage());
        assertTrue(EventHomeTest.current() instanceof SettingsFragment);

        // The terms text is the raw file for region kr in English, matching the region and
        // language now in force.
        row(event, 1).performClick();
        idle();
        assertEquals(View.VISIBLE, event.findViewById(R.id.overlay_frame).getVisibility());
        assertEquals(Util.readRawTextFile(event, "kr_En.txt"),
                ((TextView) event.findViewById(R.id.dialog_terms)).getText().toString());
        click(event, R.id.overlay_close_btn);

        // The tips pager's finish view sits on page 5 and leads to the shake game, so home and
        // settings are reopened afterwards.
        row(event, 2).performClick();
        idle();
        ViewPager tips = event.findViewById(R.id.overlay_pager);
        assertTrue(tips.getAdapter() instanceof GameTipsAdapter);
        tips.setCurrentItem(5);
        idle();
        tips.findViewWithTag("finish").performClick();
        idle();
        assertTrue(EventHomeTest.current() instanceof EventShakeFragment);
        click(event, R.id.event_shake_home_btn);
        click(event, R.id.event_settings_button);

        // Row 4 logs out. This clears the Parse user, keeps the English choice, resets the region
        // to 0, finishes the activity and starts HomeActivity.
        row(event, 4).performClick();
        idle();
        assertNull(ParseUser.getCurrentUser());
        assertEquals(SettingsManager.LanguageType.ENG.ordinal(), PreferenceCenter.getLanguage(event));
        assertEquals(0, PreferenceCenter.getRegion(event));
        assertTrue(event.isFinishing());
        nextActivity(HomeActivity.class);
    }
}
