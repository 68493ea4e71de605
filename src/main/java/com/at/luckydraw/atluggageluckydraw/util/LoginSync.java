/*
 * Runs a one-at-a-time login sync that makes sure Treasure objects are pinned on the device and
 * then schedules reminder alarms. startLoginSync stores the context and callback and calls
 * checkTreasures: if local treasures exist the sync is done, otherwise syncTreasures fetches them
 * from the server, replaces the "MyTreasures" pin group and sets syncTreasure. checkSyncProgress
 * reports syncDone once that flag is set and then calls initLocalNotifications. loginSyncActive
 * blocks overlapping runs and is cleared on success and on each failure path.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.at.luckydraw.atluggageluckydraw.LocalNotificationIntentService;
import com.at.luckydraw.atluggageluckydraw.callback.ApiCallback;
import com.at.luckydraw.atluggageluckydraw.callback.LoginSyncCallback;
import com.parse.DeleteCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.Date;
import java.util.List;

public class LoginSync {

    private static LoginSync sharedInstance;
    private LoginSyncCallback loginSyncCallback;
    /**
     * True from startLoginSync until syncDone or syncFail; a start while it is true is ignored,
     * and the first caller's callback is kept.
     */
    private boolean loginSyncActive;
    private Context context;
    /**
     * Set once treasures are known to be pinned locally; checkSyncProgress does nothing until it
     * is true.
     */
    private boolean syncTreasure;

    public static LoginSync getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new LoginSync();
        }
        return sharedInstance;
    }

    public void startLoginSync(Context context, LoginSyncCallback callback) {
        if (!loginSyncActive) {
            this.context = context;
            syncTreasure = false;
            this.loginSyncCallback = callback;
            loginSyncActive = true;
            checkTreasures();
        }
    }

    public void checkSyncProgress() {
        if (loginSyncActive) {
            if (syncTreasure) {
                if (loginSyncCallback != null) {
                    // Cleared before syncDone so the callback can start a new sync; alarms are
                    // scheduled only after a successful sync.
                    loginSyncActive = false;
                    loginSyncCallback.syncDone();

                    // Check to set alarm for OS
                    initLocalNotifications();
                }
            }
        }
    }


    private void checkTreasures() {
        // Check treasure
        ApiCenter.getLocalTreasures(context, new ApiCallback() {
            @Override
            public void apiReturn(final ParseObject obj, final List<ParseObject> objList, final Date time) {
                // Any pinned treasure counts as synced; the local set is not compared with the
                // server's.
                if (objList != null && objList.size() > 0) {
                    syncTreasure = true;
                    checkSyncProgress();
                } else {
                    syncTreasures();
                }
            }

            @Override
            public void apiError(final ParseException error) {
                // A local query error and an empty local result both fall back to fetching from
                // the server.
                syncTreasures();
            }
        });
    }

    private void syncTreasures() {
        // Pin all
        ApiCenter.getRemoteTreasures(context, new ApiCallback() {
            @Override
            public void apiReturn(final ParseObject obj, final List<ParseObject> objList, final Date time) {
                if (objList != null && objList.size() > 0) {
                    final String TREASURE_TAG_NAME = "MyTreasures";
                    // Unpinning the tag first drops the previous set, so the pin group holds
                    // exactly the fetched list; pinning runs whatever the unpin reports.
                    ParseObject.unpinAllInBackground(TREASURE_TAG_NAME, new DeleteCallback() {
                        @Override
                        public void done(final ParseException e) {
                            ParseObject.pinAllInBackground(TREASURE_TAG_NAME, objList, new SaveCallback() {
                                @Override
                                public void done(final ParseException e) {
                                    if (e == null) {
                                        syncTreasure = true;
                                        checkSyncProgress();
                                    } else {
                                        loginSyncActive = false;
                                        loginSyncCallback.syncFail(e);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // An empty server result fails the sync with a null exception.
                    loginSyncActive = false;
                    loginSyncCallback.syncFail(null);
                }
            }

            @Override
            public void apiError(final ParseException error) {
                loginSyncActive = false;
                loginSyncCallback.syncFail(error);
            }
        });
    }

    private void initLocalNotifications() {
        // Init alarm to check if all items has been collected at the end of the week
        int week = PreferenceCenter.getEventWeek(context);
        ParseUser user = ParseUser.getCurrentUser();

        // Without a logged-in user, or without an earnedTreasureArray, no alarm is scheduled at
        // all.
        if (user != null) {
            List<ParseObject> treasureList = user.getList("earnedTreasureArray");
            if (treasureList != null) {
                int num = 0;
                for (ParseObject object : treasureList) {
                    int treasureWeek = object.getInt("week");
                    // Counts earned treasures from the event week minus one; e.g. with event week
                    // 3 and only 7 week 2 treasures, num is 7 and the missing-item alarm is set.
                    if (treasureWeek == (week - 1)) { // Check if gets all treasures in this week
                        num++;
                    }
                }

                PendingIntent pendingIntent;
                AlarmManager alarmManager;

                // If missing items
                if (num < 10) {
                    Debug.log("set Item");
                    int requestCode = Constants.REQUEST_CODE_MISSING_ITEM_NOTIFICATION;
                    Intent intent = new Intent(context, LocalNotificationIntentService.class);
                    intent.putExtra(Constants.REQUEST_CODE_KEY, requestCode);
                    // Each kind has its own request code, so the two PendingIntents stay separate;
                    // with FLAG_UPDATE_CURRENT a later sync resets the same alarm instead of
                    // adding another.
                    pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    // From KitKat on, set() may be deferred by the system, so setExact is used to
                    // fire at the time Util.getTimeInMillisFor(1440) returns.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Util.getTimeInMillisFor(1440), pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, Util.getTimeInMillisFor(1440), pendingIntent);
                    }
                }

                // If the coupon of this week has not been earned
                Debug.log("set Coupon");
                // The coupon alarm depends only on whether earnedCoupon plus the event week (e.g.
                // earnedCoupon3) is set on the user, not on the item count.
                ParseObject coupon = user.getParseObject("earnedCoupon" + week);
                if (coupon == null) {
                    int requestCode = Constants.REQUEST_CODE_MISSING_COUPON_NOTIFICATION;
                    Intent intent = new Intent(context, LocalNotificationIntentService.class);
                    intent.putExtra(Constants.REQUEST_CODE_KEY, requestCode);
                    pendingIntent = PendingIntent.getService(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        alarmManager.setExact(AlarmManager.RTC_WAKEUP, Util.getTimeInMillisFor(1440), pendingIntent);
                    } else {
                        alarmManager.set(AlarmManager.RTC_WAKEUP, Util.getTimeInMillisFor(1440), pendingIntent);
                    }
                }
            }
        }
    }
}
