/*
 * Wraps the app's Parse backend calls in static methods that each report through an ApiCallback.
 * apiReturn carries the first object, the whole list or a time, and apiError carries a
 * ParseException, or null when a query finds nothing. Each method that starts the UIConfig loading
 * indicator stops it on every path before the callback runs, so the indicator stays balanced.
 * Event and Treasure queries run in the background, while the user treasure checks read the cached
 * current ParseUser synchronously. saveUserTreasure appends to the user's earnedTreasureArray and
 * puts the earlier list back if the save fails.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.content.Context;

import com.at.luckydraw.atluggageluckydraw.R;
import com.at.luckydraw.atluggageluckydraw.callback.ApiCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ApiCenter {

    public static void getServerTimeFromPublic(final Context context, final ApiCallback callback) {
    }

    /**
     * Get server time from parse
     *
     * @param callback will return the server time
     */
    public static void getServerTimeFromParse(final Context context, final ApiCallback callback) {
        UIConfig.getInstance().startLoading(context);
        final ParseUser user = ParseUser.getCurrentUser();
        if (user != null) {
            // Bumping dummyCounter gives the save a changed field, so the server writes a fresh
            // updatedAt; that server-set timestamp is read back below as the current server time.
            user.put("dummyCounter", (user.getInt("dummyCounter") + 1));
            user.saveInBackground(new SaveCallback() {
                @Override
                public void done(ParseException e) {
                    UIConfig.getInstance().stopLoading(context);
                    if (e == null) {
                        Date updateDate = user.getUpdatedAt();
                        // The server timestamp goes through Util.localizeTimeZone with this
                        // context and is delivered as apiReturn's third argument, with obj and
                        // list left null.
                        Date finalDate = Util.localizeTimeZone(context, updateDate);
                        callback.apiReturn(null, null, finalDate);
                    } else {
                        callback.apiError(e);
                    }
                }
            });
        } else {
            // Without a logged-in user nothing is saved, so apiReturn receives three nulls and
            // callers must treat a null time as unknown.
            UIConfig.getInstance().stopLoading(context);
            callback.apiReturn(null, null, null);
        }
    }

    public static void getEvent(final Context context, final ApiCallback callback) {
        UIConfig.getInstance().startLoading(context);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Event");

        String[] regionCodes = context.getResources().getStringArray(R.array.region_code_array);
        // The stored region is 1-based: a preference value of 1 selects regionCodes[0], the first
        // entry of region_code_array.
        String regionCode = regionCodes[PreferenceCenter.getRegion(context) - 1];

        query.whereEqualTo("region", regionCode);
        // Only Event rows whose eventName is "android" match; if several match, the first returned
        // becomes obj and all of them go out as objList.
        query.whereEqualTo("eventName", "android");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                UIConfig.getInstance().stopLoading(context);
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        ParseObject obj = list.get(0);
                        callback.apiReturn(obj, list, null);
                    } else {
                        // An empty result goes to apiError with a null exception, which lets
                        // callers tell "nothing found" from a query failure that carries one.
                        callback.apiError(null);
                    }
                } else {
                    callback.apiError(e);
                }
            }
        });
    }

    /**
     * Get all treasures from Local DataStore
     *
     * @param callback will contain the treasure list result
     */
    public static void getLocalTreasures(final Context context, final ApiCallback callback) {
        UIConfig.getInstance().startLoading(context);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Treasure");
        // fromLocalDatastore reads only objects pinned on the device; LoginSync pins the server's
        // treasures under "MyTreasures" for this query to find.
        query.fromLocalDatastore();
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                UIConfig.getInstance().stopLoading(context);
                if (e == null) {
                    if (list != null && list.size() > 0) {

                        ParseObject obj = list.get(0);
                        callback.apiReturn(obj, list, null);
                    } else {
                        callback.apiError(null);
                    }
                } else {
                    callback.apiError(e);
                }
            }
        });
    }

    /**
     * Get all treasures from Remote DataStore
     *
     * @param callback will contain the treasure list result
     */
    public static void getRemoteTreasures(final Context context, final ApiCallback callback) {
        UIConfig.getInstance().startLoading(context);
        // Without fromLocalDatastore this asks the Parse server, and LoginSync pins the list it
        // returns so getLocalTreasures can read it later.
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Treasure");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                UIConfig.getInstance().stopLoading(context);
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        ParseObject obj = list.get(0);
                        callback.apiReturn(obj, list, null);
                    } else {
                        callback.apiError(null);
                    }
                } else {
                    callback.apiError(e);
                }
            }
        });
    }

    /**
     * Get Local Treasures by week number
     *
     * @param callback will return the local treasure list
     */
    public static void getLocalTreasuresInWeek(final Context context, final int week, final ApiCallback callback) {
        UIConfig.getInstance().startLoading(context);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Treasure");
        query.fromLocalDatastore();
        // Filters pinned treasures to one week and sorts by index, so obj is the lowest index;
        // e.g. week 2 treasures with indexes 3, 1 and 5 come back as 1, 3, 5.
        query.whereEqualTo("week", week);
        query.orderByAscending("index");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                UIConfig.getInstance().stopLoading(context);
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        ParseObject obj = list.get(0);
                        callback.apiReturn(obj, list, null);
                    } else {
                        callback.apiError(null);
                    }
                } else {
                    callback.apiError(e);
                }
            }
        });
    }

    /**
     * Get all earned Treasures from User Object by week number
     *
     * @param callback will return the earned treasure list
     */
    public static void getUserTreasuresInWeek(final Context context, final int week, final ApiCallback callback) {
        UIConfig.getInstance().startLoading(context);

        ParseUser user = ParseUser.getCurrentUser();
        List<ParseObject> treasureList = user.getList("earnedTreasureArray");
        // The array is read from the cached user object with no network call, so loading stops
        // right after it starts.
        UIConfig.getInstance().stopLoading(context);
        // A missing or empty array ends in apiError(null), but a non-empty array with no treasure
        // in the given week still reaches apiReturn with an empty resultList.
        if (treasureList != null && treasureList.size() > 0) {
            List<ParseObject> resultList = new ArrayList<>();
            for (ParseObject treasure : treasureList) {
                // ParseObject.getInt gives 0 for a missing field, so a treasure without a week
                // only matches week 0.
                int treasureWeek = treasure.getInt("week");
                if (week == treasureWeek) {
                    resultList.add(treasure);
                }
            }
            callback.apiReturn(null, resultList, null);
        } else {
            callback.apiError(null);
        }
    }

    /**
     * To check whether the User's treasure list contains one specific Treasure object
     */
    public static void getUserTreasuresInWeekWithIndex(final Context context, final int week, final int index, final ApiCallback callback) {
        UIConfig.getInstance().startLoading(context);

        ParseUser user = ParseUser.getCurrentUser();
        List<ParseObject> treasureList = user.getList("earnedTreasureArray");
        UIConfig.getInstance().stopLoading(context);
        if (treasureList != null && treasureList.size() > 0) {
            // The first treasure matching both week and index triggers apiReturn with all nulls,
            // and the return makes sure the callback fires only once.
            for (ParseObject treasure : treasureList) {
                int treasureWeek = treasure.getInt("week");
                int treasureIndex = treasure.getInt("index");
                if (week == treasureWeek && index == treasureIndex) {
                    callback.apiReturn(null, null, null);
                    return;
                }
            }
            // A non-empty array with no match is reported the same way as having no treasures at
            // all.
            callback.apiError(null);
        } else {
            callback.apiError(null);
        }
    }

    /**
     * To save the earned treasure in user object
     *
     * @param callback will return whether the Treasure has been saved to User object successfully.
     */
    public static void saveUserTreasure(final Context context, final ParseObject treasureObj, final ApiCallback callback) {
        UIConfig.getInstance().startLoading(context);

        final ParseUser user = ParseUser.getCurrentUser();
        List<ParseObject> treasureList = user.getList("earnedTreasureArray");
        // cloneList copies the entries before the new treasure is added, so it still holds the
        // earlier state if the save fails.
        final List<ParseObject> cloneList = new ArrayList<>();
        // A user without an array gets a fresh list; cloneList then stays empty, which becomes the
        // value restored on failure.
        if (treasureList == null) {
            treasureList = new ArrayList<>();
        } else {
            for (ParseObject treasure : treasureList) {
                cloneList.add(treasure);
            }
        }
        treasureList.add(treasureObj);
        user.put("earnedTreasureArray", treasureList);

        int week = PreferenceCenter.getEventWeek(context);
        int num = 0;
        // Counts earned treasures, including the one just added, whose week equals the event week
        // minus one; e.g. with event week 3 it counts week 2 treasures.
        for (ParseObject object : treasureList) {
            int treasureWeek = object.getInt("week");
            if (treasureWeek == (week - 1)) { // Check if gets all treasures in this week
                num++;
            }
        }

        // Only an exact count of 10 sets the flag; for event week 3 the key is
        // CollectedWeek3Treasure, and the flag is saved together with the array below.
        if (num == 10) {
            // Permanently set true when user collects all 10 treasures in a week
            user.put("CollectedWeek" + week + "Treasure", true);
        }

        user.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                UIConfig.getInstance().stopLoading(context);
                if (e == null) {
                    // Success carries no data; callers learn only that the user object was saved.
                    callback.apiReturn(null, null, null);
                } else {
                    // Restore the previous list when saving fails
                    user.put("earnedTreasureArray", cloneList);
                    callback.apiError(e);
                }
            }
        });
    }

    /**
     * Get the event of the given region for the lucky draw result.
     *
     * @param region   is a code declared in region_code_array
     * @param callback will return the event object
     */
    public static void getLuckyDrawResult(final Context context, final int week, final String region, final ApiCallback callback) {
        UIConfig.getInstance().startLoading(context);
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Event");
        // The region code comes straight from the caller here, rather than from the stored region
        // preference as in getEvent.
        query.whereEqualTo("region", region);
        query.whereEqualTo("eventName", "android");
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                UIConfig.getInstance().stopLoading(context);
                if (e == null) {
                    if (list != null && list.size() > 0) {
                        ParseObject obj = list.get(0);
                        callback.apiReturn(obj, list, null);
                    } else {
                        callback.apiError(null);
                    }
                } else {
                    callback.apiError(e);
                }
            }
        });
    }
}
