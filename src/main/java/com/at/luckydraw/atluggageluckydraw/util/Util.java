/*
 * Holds stateless helpers for input checks, zero-padding, region time-zone handling, event time
 * arithmetic, text sharing and reading asset text. The time helpers work on epoch milliseconds.
 * The region-based ones read the region and event week from PreferenceCenter.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.content.Context;
import android.content.Intent;

import com.at.luckydraw.atluggageluckydraw.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class Util {

    public static boolean isStringValid(String target){
        return target != null && target.length() > 0;
    }

    public static boolean isPasswordValid(String password) {
        // The password must not be null; it is valid from 6 characters, so "abcdef" passes and
        // "abcde" does not.
        return password.length() >= 6;
    }

    public static String addLeadingZero(long origin, int numberOfZeros){
        // numberOfZeros is the total minimum width, so (7, 3) gives "007". Longer values are not
        // cut, so (1234, 3) gives "1234".
        return String.format("%0"+ numberOfZeros + "d", origin);
    }

    public static Date localizeTimeZone(Context context, Date originalDate){
        Date finalDate = null;
        int regionIndex = PreferenceCenter.getRegion(context);
        // Region 0 means none is chosen, and the method then returns null.
        if (regionIndex != 0) {
            String[] regionCodes = context.getResources().getStringArray(R.array.region_zone_array);
            String timeZoneStr = regionCodes[regionIndex - 1];

            TimeZone tz = TimeZone.getTimeZone(timeZoneStr);
            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            destFormat.setTimeZone(tz);

            String finalDateString = destFormat.format(originalDate);

            try {
                // Parsing back with the same formatter and zone gives the original instant with
                // its milliseconds dropped, and a parse failure leaves the result null.
                finalDate = destFormat.parse(finalDateString);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return finalDate;
    }

    public static long getThemeEndingTime(Context context, long finalStartDateInMillis) {
        int week = PreferenceCenter.getEventWeek(context);
        // The week count stops at 3, so any event week past 3 ends the theme three weeks after the
        // start.
        if (week > 3)
            week = 3;

        // 604,800,000 still fits in an int. The multiplication below is done in long.
        long millisForAWeek = 7 * 24 * 3600 * 1000;
        // Week 2 gives the start plus 1,209,600,000 milliseconds.
        long themeEndingMillis = finalStartDateInMillis + (week * millisForAWeek);

        return themeEndingMillis;
    }

    public static long getElapsedWeeks(long currentTimeInMillis, long finalStartDateInMillis){
        long difference = currentTimeInMillis - finalStartDateInMillis;
        // one week
        long weeksInMilli = 1000 * 60 * 60 * 24 * 7;
        // Integer division cuts toward zero, so 13 days give 1 week, and a current time before the
        // start gives 0 or a negative count.
        long elapsedWeeks = difference / weeksInMilli;

        return elapsedWeeks;
    }

    public static long getElapsedDays(long currentTimeInMillis, long finalStartDateInMillis){
        long difference = currentTimeInMillis - finalStartDateInMillis;
        // one day
        long daysInMilli = 1000 * 60 * 60 * 24;
        // Partial days are dropped: 47 hours give 1 day.
        long elapsedDays = difference / daysInMilli;

        return elapsedDays;
    }

    public static long getElapsedHours(long currentTimeInMillis, long finalStartDateInMillis){
        long difference = currentTimeInMillis - finalStartDateInMillis;
        // one hour
        long hoursInMilli = 1000 * 60 * 60;
        // 119 minutes give 1 hour.
        long elapsedHours = difference / hoursInMilli;

        return elapsedHours;
    }

    public static long getElapsedMins(long currentTimeInMillis, long finalStartDateInMillis){
        long difference = currentTimeInMillis - finalStartDateInMillis;
        // one minute
        long minutesInMilli = 1000 * 60;
        // Any seconds left over are dropped.
        long elapsedMinutes = difference / minutesInMilli;

        return elapsedMinutes;
    }

    public static long getElapsedSec(long currentTimeInMillis, long finalStartDateInMillis){
        long difference = currentTimeInMillis - finalStartDateInMillis;
        // one second
        long secondsInMilli = 1000;
        // Whole seconds only; 1999 milliseconds give 1.
        long elapsedSeconds = difference / secondsInMilli;

        return elapsedSeconds;
    }

    /**
     * Opens the system chooser with a plain-text send intent, titled with the share string
     * resource.
     */
    public static void shareTextNatively(Context context, String message){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.share)));
    }

    public static long getTimeInMillisFor(int minsLater){
        Calendar calendar = Calendar.getInstance();
        // A negative value moves the time back, and 0 gives the current time.
        calendar.add(Calendar.MINUTE, minsLater);
        return calendar.getTimeInMillis();
    }

    /**
     * Reads from the app's assets, not from raw resources, and returns null if opening, decoding
     * or reading fails.
     */
    public static String readRawTextFile(Context ctx, String fileName) {
        InputStream inputStream;
        try {
            inputStream = ctx.getResources().getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }


        InputStreamReader inputReader;
        try {
            inputReader = new InputStreamReader(inputStream, "UTF8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
        BufferedReader buffReader = new BufferedReader(inputReader);
        StringBuilder text = new StringBuilder();
        String line;
        try {
            while ((line = buffReader.readLine()) != null) {
                text.append(line);
                // A newline follows every line, including the last one, so a file "a\nb" comes
                // back as "a\nb\n".
                text.append('\n');
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader and the asset stream,
                // whether reading succeeded or failed.
                buffReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return text.toString();
    }
}
