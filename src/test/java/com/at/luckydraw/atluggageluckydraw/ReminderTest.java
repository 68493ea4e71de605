/*
 * Fires every alarm that entering the event scheduled for a user missing items and a coupon, and
 * runs each resulting notification intent service by hand. The posted notifications must carry the
 * missing-item and missing-coupon texts and open HomeActivity.
 */
package com.at.luckydraw.atluggageluckydraw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

public class ReminderTest extends AppTest {

    @Test
    public void theAlarmsPostTheirNotificationsWhichOpenHomeActivity() throws Exception {
        HomeActivity home = signIn(R.id.region_taiwan_button, EnterEventTest.userMissingItemsAndCoupon("tw"));
        enteredEvent(home);
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Sending the alarm's PendingIntent only records a service start, so the test builds
            // LocalNotificationIntentService from that intent and calls handleIntent itself.
            alarm.operation.send();
            Intent started = shadowOf(app()).getNextStartedService();
            Robolectric.buildIntentService(LocalNotificationIntentService.class, started).create().handleIntent();
            idle();
        }

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            texts.add(notification.extras.getString(Notification.EXTRA_TEXT));
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        }
        // Both lists are sorted, since the notifications need not come back in alarm order.
        texts.sort(null);
        List<String> expected = new ArrayList<>(List.of(string(R.string.notification_missing_item),
                string(R.string.notification_missing_coupon)));
        expected.sort(null);
        assertEquals(expected, texts);
    }
}
