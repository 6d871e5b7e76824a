/*
 * Holds the process-wide application context and one lazily built Google Analytics tracker, and
 * sends screen-view and event hits through it. Both send methods read the data-collection opt-in
 * from shared preferences on every call and drop the hit when it is absent or false. Both get the
 * tracker from getTracker, which builds it on first use and reuses it afterwards. The context
 * stored in onCreate is static, so getContext returns null until the system has created the
 * application.
 */
package fendavik.dva.com.fendavik;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import fendavik.dva.com.fendavik.model.Consts;

public class FendaVikApplication extends Application {
    private Tracker mTracker =  null;

    private static FendaVikApplication mFendaVikApplication;
    /**
     * Set in onCreate from getApplicationContext, so it outlives any single activity.
     */
    private static Context mContext;

    public static FendaVikApplication getInstance() {
        if (mFendaVikApplication == null) {
            mFendaVikApplication = new FendaVikApplication();
        }
        return mFendaVikApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Synchronized so that concurrent first calls cannot build two trackers; the first call fixes
     * the logger and tracking code for every later hit.
     */
    synchronized Tracker getTracker(Context context) {
        if (mTracker ==null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
            // Only verbose messages reach Logcat, under the "DVA Analytics" tag; error, info, warn
            // and level changes are discarded.
            analytics.setLogger(new Logger() {
                @Override
                public void verbose(String message) {
                    Log.v("DVA Analytics", message);
                }

                @Override
                public void error(String message) {

                }

                @Override
                public void info(String message) {

                }

                @Override
                public void setLogLevel(int level) {

                }

                @Override
                public void error(Exception ex) {

                }

                @Override
                public void warn(String message) {

                }

                @Override
                public int getLogLevel() {
                    return Logger.LogLevel.VERBOSE;
                }
            });
            Tracker t = analytics.newTracker(BuildConfig.TRACKINGCODE);
            // Advertising-ID collection is switched on for every hit this tracker sends.
            t.enableAdvertisingIdCollection(true);
            mTracker = t;
        }
        return mTracker;
    }


    /**
     * Use this to track APP SCREEN VIEW
     */
    public void sendGoogleAScreenView (Context context, String strScreenView) {
        // Opt-in is read from PREFS_KEY_DATA_COLLECTION, a different key from the setup flag
        // MainActivity checks. A missing value means no tracking.
        boolean acceptedDataTracking = context.getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE)
                .getBoolean(Consts.PREFS_KEY_DATA_COLLECTION, false);
        if (acceptedDataTracking) {
            // Both calls return the same cached tracker; the screen name set here stays on it and
            // is attached to this hit.
            getTracker(context).setScreenName(strScreenView);
            getTracker(context).send(new HitBuilders.AppViewBuilder().build());
        }
    }

    /**
     * Use this to track APP EVENT
     */
    public void sendGoogleAnEvent (Context  context , String eventCategory , String
            eventAction , String eventLabel){
        boolean acceptedDataTracking = context.getSharedPreferences("Operation_life_shared_Preferences", Context.MODE_PRIVATE)
                .getBoolean(Consts.PREFS_KEY_DATA_COLLECTION, false);
        if (acceptedDataTracking) {
            // Sends nothing when the opt-in is not stored as true.
            getTracker(context).send(new HitBuilders.EventBuilder()
                    .setCategory(eventCategory)
                    .setAction(eventAction)
                    .setLabel(eventLabel)
                    .build());
        }

    }

}
