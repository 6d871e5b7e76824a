/*
 * Turns each broadcast it receives into a start of AlarmService, logging the receipt first; it
 * holds no state of its own.
 */
package fendavik.dva.com.fendavik.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Alarm receiver.
 */
public class AlarmReceiverService extends BroadcastReceiver {

    private static final String LTAG = "AlarmReceiverService";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(LTAG, "Received intent");
        // An explicit intent naming AlarmService, carrying none of the received intent's extras.
        Intent serviceIntent = new Intent(context, AlarmService.class);
        context.startService(serviceIntent);
    }
}
