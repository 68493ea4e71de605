/*
 * Keeps one shared countdown that ticks down on a Handler in one-second steps, and sets up the
 * Parse client from string resources.
 */
package com.at.luckydraw.atluggageluckydraw.util;

import android.content.Context;
import android.os.Handler;

import com.at.luckydraw.atluggageluckydraw.R;
import com.parse.Parse;

public class ParseCenter {
    public static ParseCenter sharedInstance;

    /**
     * Creates the instance on first call without locking, and the Handler field binds to the
     * Looper of whichever thread makes that first call.
     */
    public static ParseCenter getSharedInstance() {
        if (sharedInstance == null)
            sharedInstance = new ParseCenter();
        return sharedInstance;
    }

    /**
     * Remaining blocking time in milliseconds, not seconds, and getBlockingTime returns it as is.
     */
    private int blockingCountDown;
    private Handler handler = new Handler();
    private CountDownJob countDownJob = new CountDownJob();

    public int getBlockingTime() {
        return blockingCountDown;
    }
    /**
     * Converts seconds to milliseconds and restarts the tick chain: 3 seconds gives 3000, and the
     * ticks leave 2000, 1000 and then 0, so the third tick posts nothing more.
     */
    public void setBlockingTime(int second) {
        blockingCountDown = second * 1000;
        stopCountDown();
        startCountDown();
    }

    private void startCountDown() {
        handler.postDelayed(countDownJob, 1000);
    }

    private void stopCountDown() {
        // Passing null removes every pending callback on this handler, so calling setBlockingTime
        // again leaves only one tick chain running.
        handler.removeCallbacksAndMessages(null);
    }


    private class CountDownJob implements Runnable {
        @Override
        public void run() {
            blockingCountDown -= 1000;
            if (blockingCountDown > 0)
                handler.postDelayed(this, 1000);
        }
    }


    public static void connectToParseServer(int regionIndex, Context context){
        // The application id, client key and server URL come from string resources, and the local
        // datastore is turned on.
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(context.getString(R.string.parse_application_id))
                .clientKey(context.getString(R.string.parse_client_key))
                .server(context.getString(R.string.parse_server_url))
                .enableLocalDataStore()
                .build());
    }
}
