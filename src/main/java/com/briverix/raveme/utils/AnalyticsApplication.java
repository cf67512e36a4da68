/*
 * Builds one Google Analytics tracker for the whole app on first request, from the global_tracker
 * XML resource, and hands the same tracker to every later caller.
 */
package com.briverix.raveme.utils;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.briverix.raveme.R;

public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // Hits that are queued on the device are sent every 10 seconds.
            analytics.setLocalDispatchPeriod(10);

            mTracker = analytics.newTracker(R.xml.global_tracker);
        }

        return mTracker;
    }
}
