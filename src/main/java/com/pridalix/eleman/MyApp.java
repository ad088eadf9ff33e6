/*
 * Registers itself for activity lifecycle callbacks and passes the start and stop of the current
 * MainActivity instance to it as foreground and background signals. It also caches one analytics
 * tracker per enum constant, and every other lifecycle callback is empty.
 */
package com.pridalix.eleman;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The app's Application: hands out one analytics tracker per name and tells the page in
 * MainActivity when the app comes to the foreground or leaves it.
 */
public class MyApp extends Application implements Application.ActivityLifecycleCallbacks {

    public enum TrackerName {
        APP_TRACKER
    }

    /**
     * Filled lazily by getTracker and only touched inside that synchronized method.
     */
    private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Synchronized so that concurrent first calls for one constant create a single tracker. The
     * constant's name() becomes the tracker name, for example APP_TRACKER.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(trackerId.name()));
        }
        return mTrackers.get(trackerId);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Compared by identity with the instance MainActivity reports, so other activities that
        // start or stop send no signal.
        if (activity == MainActivity.getInstance()) {
            MainActivity.getInstance().setAppInForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == MainActivity.getInstance()) {
            MainActivity.getInstance().setAppInBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
