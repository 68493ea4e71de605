/*
 * Connects to the Parse server for the region saved in preferences when the process starts. It
 * also builds one analytics tracker on first request and hands that same tracker to every later
 * caller.
 */
package com.at.luckydraw.atluggageluckydraw;

import android.app.Application;

import com.at.luckydraw.atluggageluckydraw.util.ParseCenter;
import com.at.luckydraw.atluggageluckydraw.util.PreferenceCenter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application {

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before any activity is created, so the connection uses the region saved by an
        // earlier run.
        ParseCenter.connectToParseServer(PreferenceCenter.getRegion(this), this);
    }

    /**
     * Gets the default {@link Tracker} for this {@link Application}.
     */
    synchronized public Tracker getDefaultTracker() {
        // The method is synchronized so two threads asking at once cannot each build a tracker.
        // After the first call, the same tracker is returned.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
