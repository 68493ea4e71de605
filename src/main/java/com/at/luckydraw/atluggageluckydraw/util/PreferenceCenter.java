/*
 * Stores the app's user and event state (region, language, event day and week, start, end and
 * last-known times, login flag and tip flags) in one private SharedPreferences file. Each setter
 * writes one key and commits at once. Each getter reads that key back with its own default. The
 * date getters need a stored region of 1 or more, because they use it to pick a time zone name
 * from a resource array.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.at.luckydraw.atluggageluckydraw.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class PreferenceCenter {

    /**
     * Name of the single preferences file that every method here opens in private mode.
     */
    public static String PREFS_TAG = "ATLuggageLuckyDraw";

    /**
     * Removes every key in the file, so the getters fall back to their defaults afterwards: region
     * 0, language -1, no dates, and false flags.
     */
    public static void clearAllPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        // commit writes synchronously, so a read made straight after this call sees the cleared
        // state.
        editor.commit();
    }

    public static void setRegion(Context context,int region){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_region", region);
        editor.commit();
    }

    public static int getRegion(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        // 0 means no region has been chosen, and valid regions start at 1.
        return prefs.getInt("user_region", 0);
    }

    public static String getRegionName(Context context){
        int regionIndex = getRegion(context);

        // Maps 1, 2 and 3 to short codes; 0 and any other value give null.
        if (regionIndex == 1)
            return "cn";
        else if (regionIndex == 2)
            return "kr";
        else if (regionIndex == 3)
            return "tw";
        else
            return null;
    }

    public static void setLanguage(Context context, int language_code) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("user_language_prefs", language_code);
        editor.commit();
    }

    public static int getLanguage(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        // -1 marks a language that was never chosen, which SettingsManager.checkLanguage uses to
        // fall back to the device locale.
        return prefs.getInt("user_language_prefs", -1);
    }

    public static void setEventDay(Context context, int day){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("event_day", day);
        editor.commit();

        // The day count is written first and the week is then derived from it, so the two stored
        // values always stay in step.
        setEventWeek(context, day);
    }

    public static int getEventDay(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        return prefs.getInt("event_day", 0);
    }

    public static void setEventWeek(Context context, int days){
        // Weeks are one-based: days 0 to 6 give week 1 and days 7 to 13 give week 2. From day 21
        // onward the formula days / 7 + 1 gives the same answer, so day 25 gives 3 + 1 = 4.
        int week;
        if (days < 7)
            week = 1;
        else if (days < 14)
            week = 2;
        else if (days < 21)
            week = 3;
        else
            week = (days / 7) + 1;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("event_week", week);
        editor.commit();
    }

    public static int getEventWeek(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        return prefs.getInt("event_week", 0);
    }

    /**
     * Takes epoch milliseconds, which getStartDate turns back into a Date.
     */
    public static void setStartDate(Context context, long date) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("event_start_date", date);
        editor.commit();
    }

    public static Date getStartDate(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        int regionIndex = getRegion(context);
        String[] regionCodes = context.getResources().getStringArray(R.array.region_zone_array);
        // The zone array is indexed from 0 while regions start at 1, so region 1 reads entry 0. A
        // stored region of 0 has no entry here.
        String timeZoneStr = regionCodes[regionIndex - 1];
        TimeZone tz = TimeZone.getTimeZone(timeZoneStr);
        Calendar calendar = Calendar.getInstance();

        long millis = prefs.getLong("event_start_date", 0);

        // 0 is the default for a missing key, so an unset date comes back as null rather than the
        // epoch.
        if (millis == 0)
            return null;
        calendar.setTimeInMillis(millis);
        // A Date holds no zone, so the returned value is the same instant as the stored
        // milliseconds.
        calendar.setTimeZone(tz);
        return calendar.getTime();
    }

    public static void setEndDate(Context context, long date){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("event_end_date", date);
        editor.commit();
    }

    public static Date getEndDate(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        int regionIndex = getRegion(context);
        String[] regionCodes = context.getResources().getStringArray(R.array.region_zone_array);
        // Same one-based region lookup as getStartDate.
        String timeZoneStr = regionCodes[regionIndex - 1];
        TimeZone tz = TimeZone.getTimeZone(timeZoneStr);
        Calendar calendar = Calendar.getInstance();

        long millis = prefs.getLong("event_end_date", 0);

        // A missing end date gives null.
        if (millis == 0)
            return null;
        calendar.setTimeInMillis(millis);
        calendar.setTimeZone(tz);
        return calendar.getTime();
    }

    /**
     * Stores the last known current time in epoch milliseconds under its own key.
     */
    public static void setCurrentTime(Context context, long date){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("last_current_time", date);
        editor.commit();
    }

    public static Date getCurrentTime(Context context){
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        int regionIndex = getRegion(context);
        String[] regionCodes = context.getResources().getStringArray(R.array.region_zone_array);
        String timeZoneStr = regionCodes[regionIndex - 1];
        TimeZone tz = TimeZone.getTimeZone(timeZoneStr);
        Calendar calendar = Calendar.getInstance();

        long millis = prefs.getLong("last_current_time", 0);

        // A missing value gives null, and the region lookup above still needs a region of 1 or
        // more.
        if (millis == 0)
            return null;
        calendar.setTimeInMillis(millis);
        calendar.setTimeZone(tz);
        return calendar.getTime();
    }

    public static void setAuthentication(Context context, boolean authenticated) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_authenticated", authenticated);
        editor.commit();
    }

    public static boolean getAuthentication(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install or a cleared file reads as not signed in.
        return prefs.getBoolean("user_authenticated", false);
    }

    public static void setGameTipsViewed(Context context, boolean viewed) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("game_tips_viewed", viewed);
        editor.commit();
    }

    public static boolean getGameTipsViewed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        // Defaults to false until setGameTipsViewed(true) is called.
        return prefs.getBoolean("game_tips_viewed", false);
    }

    public static void setMiniGameTipsViewed(Context context, boolean viewed) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("mini_game_tips_viewed", viewed);
        editor.commit();
    }

    public static boolean getMiniGameTipsViewed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_TAG, Context.MODE_PRIVATE);
        // Kept apart from the main game tips flag, and also defaults to false.
        return prefs.getBoolean("mini_game_tips_viewed", false);
    }
}
