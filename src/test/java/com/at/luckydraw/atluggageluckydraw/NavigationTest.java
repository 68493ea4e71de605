/*
 * Checks the event screen's navigation: moving between event home, treasure room and settings, and
 * the back-stack depth once home is reached. It also checks the flags used to restart HomeActivity
 * as a new task, and that back on the first level calls System.exit(0). A second test detaches and
 * reattaches each kept fragment type, checking that its view is built again and placed in a
 * parent.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;

import com.at.luckydraw.atluggageluckydraw.fragment.EventHomeFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.EventShakeFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.GameTipsFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.MiniGameTipsFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.SettingsFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.SettingsLanguageFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.TACFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.TreasureRoomFragment;
import com.at.luckydraw.atluggageluckydraw.fragment.WeekOverviewTipsFragment;
import com.at.luckydraw.atluggageluckydraw.util.AppFlowController;

import org.junit.Test;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

public class NavigationTest extends AppTest {

    /** Turns the app's System.exit into an exception the test can see. */
    static class ExitTrap extends SecurityManager {
        /**
         * Only checkExit throws. The empty checkPermission allows every other check, including
         * installing and removing this manager.
         */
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
        // Builds the first settings row's view from the adapter and clicks it; row 0 is expected
        // to open the language settings.
        list.getAdapter().getView(0, null, list).performClick();
        idle();
        assertTrue(EventHomeTest.current() instanceof SettingsLanguageFragment);
        event.onBackPressed();
        idle();
        assertTrue(EventHomeTest.current() instanceof SettingsFragment);
        click(event, R.id.settings_home_button);
        assertTrue(EventHomeTest.current() instanceof EventHomeFragment);
        // Returning to event home leaves a single back-stack entry, so the deeper screens were
        // popped rather than stacked.
        assertEquals(1, event.getSupportFragmentManager().getBackStackEntryCount());

        // Only the new-task and clear-task bits are compared, so other flags the controller adds
        // don't affect the check.
        AppFlowController.getInstance().changeActivityClearTask(HomeActivity.class);
        int flags = shadowOf(app()).getNextStartedActivity().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));

        // The trap is removed in finally; left installed, any later System.exit would throw as
        // well.
        System.setSecurityManager(new ExitTrap());
        try {
            // With the overlay closed and event home showing, back leaves through System.exit(0),
            // which the trap turns into a SecurityException with message exit 0.
            event.onBackPressed();
            fail("back on the first level must leave the app");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }

    /** Destroys and recreates the views of the screen's fragments of the type, as a pager or back stack does. */
    private static void recreateViews(EventActivity event, Class<?> type) {
        // Matches are collected first, so detaching never happens while the manager's fragment
        // list is being iterated.
        FragmentManager manager = event.getSupportFragmentManager();
        List<Fragment> kept = new ArrayList<>();
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                kept.add(fragment);
            }
        }
        // Fails with the type's name when no fragment of that type is present, so a show call that
        // did nothing is not taken as a pass.
        assertTrue(type.getSimpleName(), !kept.isEmpty());
        for (Fragment fragment : kept) {
            // commitNow runs each transaction at once, so detach destroys the view and attach
            // rebuilds it before the parent check.
            manager.beginTransaction().detach(fragment).commitNow();
            manager.beginTransaction().attach(fragment).commitNow();
            assertTrue(type.getSimpleName(), fragment.getView().getParent() != null);
        }
    }

    @Test
    public void keptScreensAndOverlayPagesComeBackAfterTheirViewsAreDestroyed() {
        EventActivity event = signUpAndEnterEvent(R.id.region_taiwan_button, newEmail());
        // Each overlay is shown and idled before its fragments are recreated. hideOverlay runs
        // before the shake screen replaces the current fragment.
        recreateViews(event, WeekOverviewTipsFragment.class);
        event.showTAC();
        idle();
        recreateViews(event, TACFragment.class);
        event.showGameTips();
        idle();
        recreateViews(event, GameTipsFragment.class);
        event.showMiniGameTips(() -> { });
        idle();
        recreateViews(event, MiniGameTipsFragment.class);
        event.hideOverlay();
        AppFlowController.getInstance().nextFragmentReplace(EventShakeFragment.newInstance());
        idle();
        recreateViews(event, EventShakeFragment.class);
    }
}
