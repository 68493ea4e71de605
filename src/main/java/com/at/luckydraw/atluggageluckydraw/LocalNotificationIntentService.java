package com.at.luckydraw.atluggageluckydraw;

import android.app.IntentService;
import android.content.Intent;

import com.at.luckydraw.atluggageluckydraw.util.Constants;
import com.at.luckydraw.atluggageluckydraw.util.LocalNotificationBroadcastReceiver;

/**
 * Started by the alarms that LoginSync sets; hands the request code on to the receiver, which
 * shows the notification.
 */
public class LocalNotificationIntentService extends IntentService {

    public LocalNotificationIntentService() {
        super("LocalNotificationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent broadcast = new Intent(this, LocalNotificationBroadcastReceiver.class);
        broadcast.putExtra(Constants.REQUEST_CODE_KEY, intent.getIntExtra(Constants.REQUEST_CODE_KEY, 0));
        sendBroadcast(broadcast);
    }
}
