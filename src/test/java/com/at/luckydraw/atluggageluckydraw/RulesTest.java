/*
 * Checks the rules the app's helpers apply, one boundary at a time. It covers how PreferenceCenter
 * maps an event day to a week, region names and stored dates, Util's elapsed-time, theme-end and
 * formatting helpers, the percentage bands MyRandomGenerator uses to pick a draw case, and how
 * SettingsManager chooses a language. Each test works on the Application from app(). The draw test
 * swaps the generator's Random for a ScriptedRandom so that each draw is a chosen value. The
 * language test changes the process-wide default locale and restores it in a finally block.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.at.luckydraw.atluggageluckydraw.fragment.EventShakeFragment;
import com.at.luckydraw.atluggageluckydraw.util.MyRandomGenerator;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.at.luckydraw.atluggageluckydraw.util.SettingsManager;
import com.at.luckydraw.atluggageluckydraw.util.Util;

import org.junit.Test;

import java.util.Date;
import java.util.Locale;

/** The rules that the jobs rest on, each checked at its edges. */
public class RulesTest extends AppTest {

    /**
     * One day in milliseconds, 86,400,000, held as a long so that sums such as start + 21 * DAY
     * stay in long arithmetic on epoch times.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    @Test
    public void theEventWeekFollowsTheDay() {
        Context context = app();
        // Each pair is a day and its expected week. Days 0 to 6 give week 1, 7 to 13 give week 2
        // and 35 gives week 6, so a week spans seven days from day 0. A negative day such as -3
        // still gives week 1.
        int[][] dayToWeek = {{-3, 1}, {0, 1}, {6, 1}, {7, 2}, {13, 2}, {14, 3}, {20, 3}, {21, 4}, {35, 6}};
        for (int[] pair : dayToWeek) {
            PreferenceCenter.setEventDay(context, pair[0]);
            assertEquals("day " + pair[0], pair[1], PreferenceCenter.getEventWeek(context));
            // The day is read back exactly as it was set, a negative one included.
            assertEquals(pair[0], PreferenceCenter.getEventDay(context));
        }
    }

    @Test
    public void regionNamesAndStoredDates() {
        Context context = app();
        // Indexed by region number: 0 and 4 have no name, 1 is cn, 2 is kr and 3 is tw.
        String[] names = {null, "cn", "kr", "tw", null};
        for (int region = 0; region < names.length; region++) {
            PreferenceCenter.setRegion(context, region);
            assertEquals(names[region], PreferenceCenter.getRegionName(context));
        }
        // Region 2 is set, but no dates have been saved yet, so both getters give null rather than
        // a default date.
        PreferenceCenter.setRegion(context, 2);
        assertNull(PreferenceCenter.getStartDate(context));
        assertNull(PreferenceCenter.getCurrentTime(context));
        // The milliseconds (…123) survive storage, and the end date is kept apart from the start
        // date.
        PreferenceCenter.setStartDate(context, 1700000000123L);
        PreferenceCenter.setEndDate(context, 1700000000123L + 21 * DAY);
        assertEquals(1700000000123L, PreferenceCenter.getStartDate(context).getTime());
        assertEquals(1700000000123L + 21 * DAY, PreferenceCenter.getEndDate(context).getTime());

        // A server time is kept to the second in the region's zone; without a region there is none.
        assertEquals(new Date(1700000000000L), Util.localizeTimeZone(context, new Date(1700000000123L)));
        // Region 0 is the "no region" value, for which localizing gives null.
        PreferenceCenter.setRegion(context, 0);
        assertNull(Util.localizeTimeZone(context, new Date(1700000000123L)));
    }

    @Test
    public void elapsedTimeThemeEndAndLeadingZeros() {
        Context context = app();
        long start = 1700000000000L;
        // 36 hours count as 1 whole day, so partial days are dropped; a start an hour in the
        // future gives 0, not -1.
        assertEquals(1, Util.getElapsedDays(start + 36 * 3600 * 1000L, start));
        assertEquals(0, Util.getElapsedDays(start - 3600 * 1000L, start));
        // 10 days make 1 whole week and 21 days make 3.
        assertEquals(1, Util.getElapsedWeeks(start + 10 * DAY, start));
        assertEquals(3, Util.getElapsedWeeks(start + 21 * DAY, start));
        // The span is 2 days, 3 h, 4 min and 5.999 s, which is 51 h, 3,064 min and 183,845 s; the
        // trailing 999 ms are dropped at every unit.
        long span = 2 * DAY + 3 * 3600 * 1000L + 4 * 60 * 1000L + 5999L;
        assertEquals(51, Util.getElapsedHours(start + span, start));
        assertEquals(51 * 60 + 4, Util.getElapsedMins(start + span, start));
        assertEquals((51 * 60 + 4) * 60 + 5, Util.getElapsedSec(start + span, start));

        // Day 8 falls in week 2, so the theme ends 14 days after start. Day 30 falls in week 5,
        // but the end stays at 21 days, so the end is capped at three weeks.
        PreferenceCenter.setEventDay(context, 8);
        assertEquals(start + 14 * DAY, Util.getThemeEndingTime(context, start));
        PreferenceCenter.setEventDay(context, 30);
        assertEquals(start + 21 * DAY, Util.getThemeEndingTime(context, start));

        // A number is padded to the width, and one already wider (123 for width 2) is kept whole.
        assertEquals("007", Util.addLeadingZero(7, 3));
        assertEquals("123", Util.addLeadingZero(123, 2));
        // The password boundary lies between five and six characters.
        assertEquals(false, Util.isPasswordValid("12345"));
        assertEquals(true, Util.isPasswordValid("123456"));
        // A raw file that does not exist gives null instead of an exception.
        assertNull(Util.readRawTextFile(context, "missing.txt"));
    }

    @Test
    public void drawCasesFollowTheirPercentages() throws Exception {
        // Installing before any draw puts the scripted values into the singleton's very next
        // nextInt.
        ShakeGameTest.ScriptedRandom random = new ShakeGameTest.ScriptedRandom().install();
        // nextInt(100) + 1 falls in 1-30 treasure, 31-47 quote, 48-64 wrong item, 65-81 locked, 82-100 game
        int[][] drawToCase = {{0, EventShakeFragment.CASE_TREASURE}, {29, EventShakeFragment.CASE_TREASURE},
                {30, EventShakeFragment.CASE_QUOTE}, {46, EventShakeFragment.CASE_QUOTE},
                {47, EventShakeFragment.CASE_RUBBISH}, {63, EventShakeFragment.CASE_RUBBISH},
                {64, EventShakeFragment.CASE_LOCKED}, {80, EventShakeFragment.CASE_LOCKED},
                {81, EventShakeFragment.CASE_GAME}, {99, EventShakeFragment.CASE_GAME}};
        // Each round queues exactly one value, and each draw consumes it, so the pairs run in
        // order.
        for (int[] pair : drawToCase) {
            random.values.add(pair[0]);
            assertEquals("draw " + pair[0], pair[1], MyRandomGenerator.getInstance().getRandomDrawCase());
        }
        // A queued 9 comes back as index 10, one above the draw, so indexes count from 1.
        random.values.add(9);
        assertEquals(10, MyRandomGenerator.getInstance().getTreasureIndex(10));
        // ScriptedRandom reduces the value modulo the bound, so getting 2 back shows the bound
        // exceeds 2 and the maximum itself can be drawn.
        random.values.add(2);
        assertEquals(2, MyRandomGenerator.getInstance().getRandomWithMax(2));
    }

    @Test
    public void theLanguageComesFromTheStoredChoiceOrElseTheDeviceLocale() {
        // Locale.setDefault is process-wide, so the device locale is kept here and put back in
        // finally, or later tests would run in French.
        Locale device = Locale.getDefault();
        try {
            // zh_TW and zh_HK both give TW, zh_CN gives SC and ko_KR gives KR, while a locale
            // outside these, here fr_FR, falls back to ENG.
            Object[][] localeToLanguage = {{Locale.TRADITIONAL_CHINESE, SettingsManager.LanguageType.TW},
                    {new Locale("zh", "HK"), SettingsManager.LanguageType.TW},
                    {Locale.SIMPLIFIED_CHINESE, SettingsManager.LanguageType.SC},
                    {Locale.KOREA, SettingsManager.LanguageType.KR},
                    {Locale.FRANCE, SettingsManager.LanguageType.ENG}};
            for (Object[] pair : localeToLanguage) {
                // Clearing the prefs first means no stored choice exists, so only the default
                // locale decides.
                PreferenceCenter.clearAllPrefs(app());
                Locale.setDefault((Locale) pair[0]);
                SettingsManager.getInstance(app()).checkLanguage();
                assertEquals(pair[0].toString(), pair[1], SettingsManager.getInstance(app()).getCurrentLanguage());
                // The chosen language is saved as the enum's ordinal.
                assertEquals(((SettingsManager.LanguageType) pair[1]).ordinal(), PreferenceCenter.getLanguage(app()));
            }
            // A stored KR choice wins over the French device locale, and it is also applied to the
            // app's resource configuration.
            PreferenceCenter.setLanguage(app(), SettingsManager.LanguageType.KR.ordinal());
            Locale.setDefault(Locale.FRANCE);
            SettingsManager.getInstance(app()).checkLanguage();
            assertEquals(SettingsManager.LanguageType.KR, SettingsManager.getInstance(app()).getCurrentLanguage());
            assertEquals(Locale.KOREA, app().getResources().getConfiguration().locale);
        } finally {
            Locale.setDefault(device);
        }
    }
}
