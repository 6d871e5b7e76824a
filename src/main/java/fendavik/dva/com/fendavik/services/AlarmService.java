package fendavik.dva.com.fendavik.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import fendavik.dva.com.fendavik.R;
import fendavik.dva.com.fendavik.SplashActivity;
import fendavik.dva.com.fendavik.fragments.ReminderNotificationFragment;

/**
 * Handles alarm notifications.
 */
public class AlarmService extends Service {

    private static final String LTAG = "AlarmService";
    /**
     * Serves as the notification id and as the request code of the notification's and the
     * reminder alarm's PendingIntents, so each reminder replaces the previous one instead of
     * stacking.
     */
    public static final int notificationID = 12001;
    private NotificationManager mManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Intent splashIntent = new Intent(this, SplashActivity.class);
        // FLAG_ONE_SHOT lets this intent fire only once; tapping the notification opens
        // SplashActivity.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this,
                notificationID, splashIntent, PendingIntent.FLAG_ONE_SHOT);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentIntent(pendingNotificationIntent)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.reminder_text))
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true);
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Log.i(LTAG, "Cancelled previous notification");
        // Cancelling first under the same id ensures only one reminder is ever shown at a time.
        notificationManager.cancel(notificationID);
        notificationManager.notify(notificationID, notification);
        Log.i(LTAG, "Sent notification");

        // reschedule the next reminder
        ReminderNotificationFragment.cancelAlarm(this);
        ReminderNotificationFragment.setupAlarm(this);
        // The work is done, so the service stops instead of staying in the background.
        stopSelf(startId);
        // START_NOT_STICKY stops the system restarting this service with a null intent if it is
        // killed.
        return START_NOT_STICKY;
    }


    public void setAlarm() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
