package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.widget.ListView;

import com.at.luckydraw.atluggageluckydraw.fragment.EventHomeFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.SettingsFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.SettingsLanguageFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.TreasureRoomFragment;

import org.junit.Test;

import java.security.Permission;

public class NavigationTest extends AppTest {

    /** Turns the app's System.exit into an exception the test can see. */
    static class ExitTrap extends SecurityManager {
        @Override
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }

        @Override
        public void checkPermission(Permission permission) {
        }
    }

    @Test
    @SuppressWarnings("removal")
    public void backAndHomeButtonsGoOneLevelBackAndBackOnTheFirstLevelLeaves() {
        EventActivity event = signUpAndEnterEvent(R.id.region_taiwan_button, newEmail());
        click(event, R.id.overlay_close_btn);
        click(event, R.id.event_treasure_room_button);
        assertTrue(EventHomeTest.current() instanceof TreasureRoomFragment);
        click(event, R.id.treasure_room_home_button);
        assertTrue(EventHomeTest.current() instanceof EventHomeFragment);

        click(event, R.id.event_settings_button);
        ListView list = EventHomeTest.current().getView().findViewById(R.id.settings_list);
        list.getAdapter().getView(0, null, list).performClick();
        idle();
        assertTrue(EventHomeTest.current() instanceof SettingsLanguageFragment);
        event.onBackPressed();
        idle();
        assertTrue(EventHomeTest.current() instanceof SettingsFragment);
        click(event, R.id.settings_home_button);
        assertTrue(EventHomeTest.current() instanceof EventHomeFragment);
        assertEquals(1, event.getSupportFragmentManager().getBackStackEntryCount());

        System.setSecurityManager(new ExitTrap());
        try {
            event.onBackPressed();
            fail("back on the first level must leave the app");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
