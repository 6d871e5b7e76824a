/*
 * Stand-in for Google Analytics' Tracker (see GoogleAnalytics in this folder). Each hit it is
 * sent is reported through the analytics Logger, with the current screen name.
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

    private final GoogleAnalytics mAnalytics;
    private final String mTrackingId;
    private String mScreenName;

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mTrackingId = trackingId;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void setScreenName(String screenName) {
        mScreenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new TreeMap<>(hit);
        fields.put("screen", mScreenName);
        mAnalytics.getLogger().verbose("Hit for " + mTrackingId + ": " + fields);
    }
}
