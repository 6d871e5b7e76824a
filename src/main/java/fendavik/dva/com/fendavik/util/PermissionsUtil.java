/*
 * Wraps the support library's permission calls, with one check and one request for each capability
 * the screens use. Each request carries its own code so onRequestPermissionsResult can tell which
 * answer arrived.
 */
package fendavik.dva.com.fendavik.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks the runtime permissions the screens need and asks for those that are missing.
 */
public class PermissionsUtil {

    /**
     * Distinct codes 1 to 4; the result of a request comes back with the same code.
     */
    public static final int REQUEST_CONTACTS = 1;
    public static final int REQUEST_CALLS = 2;
    public static final int REQUEST_STORAGE = 3;
    public static final int REQUEST_RECORD = 4;

    private static boolean isAllowed(Activity activity, String permission) {
        // ContextCompat also answers on releases without runtime permissions, where a permission
        // declared in the manifest reports as granted.
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isReadContactsAllowed(Activity activity) {
        return isAllowed(activity, Manifest.permission.READ_CONTACTS);
    }

    public static void requestContactPermission(Activity activity) {
        // The request is asynchronous: the answer arrives later in the activity's callback, not as
        // a return value.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS);
    }

    public static boolean isCallsAllowed(Activity activity) {
        return isAllowed(activity, Manifest.permission.CALL_PHONE);
    }

    public static void requestCallsPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALLS);
    }

    public static boolean isReadStorageAllowed(Activity activity) {
        return isAllowed(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void requestStoragePermission(Activity activity) {
        // Write storage is asked for in the same request as read, so the user answers both at
        // once.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    public static boolean isRecordAudioAllowed(Activity activity) {
        return isAllowed(activity, Manifest.permission.RECORD_AUDIO);
    }

    public static void requestRecordPermission(Activity activity) {
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD);
    }
}
