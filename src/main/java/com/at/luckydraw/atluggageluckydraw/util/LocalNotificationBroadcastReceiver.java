/*
 * Turns a broadcast that carries a request code extra into a high-priority notification that opens
 * HomeActivity. onReceive picks the message text from the code and saves the context in a field,
 * which showLocalNotification then uses to build and post the notification.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.at.luckydraw.atluggageluckydraw.HomeActivity;
import com.at.luckydraw.atluggageluckydraw.R;

public class LocalNotificationBroadcastReceiver extends BroadcastReceiver {

    private Context context;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        this.context = context;
        // A missing extra reads as 0, which matches neither code, so no notification is shown.
        int requestCode = intent.getIntExtra(Constants.REQUEST_CODE_KEY, 0);
        if (requestCode == Constants.REQUEST_CODE_MISSING_ITEM_NOTIFICATION) {
            showLocalNotification(context.getString(R.string.notification_missing_item));
        } else if (requestCode == Constants.REQUEST_CODE_MISSING_COUPON_NOTIFICATION) {
            showLocalNotification(context.getString(R.string.notification_missing_coupon));
        }
    }

    private void showLocalNotification(String msg) {
        // Create the notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.app_name)).setContentText(msg);

        Notification notification = mBuilder.build();
        notification.priority = Notification.PRIORITY_HIGH;

        notification.largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        notification.icon = R.mipmap.ic_launcher;

        // Define the activity to open when the user clicks on this notification
        Intent mIntent = new Intent(context, HomeActivity.class);
        mIntent.setAction(Intent.ACTION_MAIN);
        mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // A receiver has no activity task of its own, so NEW_TASK is needed to start HomeActivity;
        // MAIN with LAUNCHER makes the start look like a launcher tap.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, both notification kinds share one
        // PendingIntent, which is refreshed each time.
        PendingIntent resultPendingIntent
                = PendingIntent.getActivity(
                context,
                0,
                mIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // The notification is posted with msg.hashCode() as its id, so posting the same text again
        // replaces the earlier one instead of adding another.
        notification.contentIntent = resultPendingIntent;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(msg.hashCode(), notification);
    }
}
