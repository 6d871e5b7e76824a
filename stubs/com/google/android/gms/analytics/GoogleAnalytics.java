/*
 * Stand-in for Google Analytics, which no registry here serves. Only the members the app calls;
 * hits are not uploaded anywhere, each is reported through the installed Logger instead.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    private Logger mLogger = new Logger() {
        private int mLevel = LogLevel.WARNING;

        @Override public void verbose(String message) {}
        @Override public void info(String message) {}
        @Override public void warn(String message) {}
        @Override public void error(String message) {}
        @Override public void error(Exception exception) {}
        @Override public void setLogLevel(int level) { mLevel = level; }
        @Override public int getLogLevel() { return mLevel; }
    };

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    public Logger getLogger() {
        return mLogger;
    }

    public void setLogger(Logger logger) {
        mLogger = logger;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }
}
