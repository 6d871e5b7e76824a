/*
 * Formats second or millisecond counts as clock strings by splitting them into hours, minutes and
 * seconds.
 */
package fendavik.dva.com.fendavik.util;

public class DateUtil {
    public static final int HOUR_TO_MILLIS = 3600000;
    public static final int HOUR_TO_MIN = 60;
    public static final int MIN_TO_SECS = 60;
    public static final int SEC_TO_MILLIS = 1000;

    public static String formatToTimeFromSeconds(long seconds){
        // The cast applies to seconds before dividing, so counts beyond int range wrap. Example:
        // 3725 splits into 1 h, 2 min, 5 s and formats as 1:02:05, while 125 gives 02:05.
        int hours = (int) seconds / (HOUR_TO_MIN * MIN_TO_SECS);
        int minutes = (int) (seconds / MIN_TO_SECS) - (hours * HOUR_TO_MIN);
        int remSeconds = (int) seconds - (hours * HOUR_TO_MIN * MIN_TO_SECS) - (minutes * MIN_TO_SECS);

        String timeString;

        if(hours > 0){
            timeString = String.format("%d:%02d:%02d", hours, minutes, remSeconds);
        }
        else{
            timeString = String.format("%02d:%02d", minutes, remSeconds);
        }

        return timeString;
    }

    public static String formatToMinutesFromSeconds(long seconds) {
        int hours = (int) seconds / (HOUR_TO_MIN * MIN_TO_SECS);
        int minutes = (int)(seconds / MIN_TO_SECS) - (hours * HOUR_TO_MIN);
        int remSeconds = (int)seconds - (hours * HOUR_TO_MIN * MIN_TO_SECS) - (minutes * MIN_TO_SECS);

        // Hours count as minutes, so 3725 gives 62:05.
        String timeString = String.format("%d:%02d", hours * HOUR_TO_MIN + minutes, remSeconds);

        return timeString;
    }

    /**
     * Example: 59999 ms becomes 59 s and formats as 00:59.
     */
    public static String formatToTimeFromMillis(long milliseconds)
    {
        // Note: integer division truncates.
        return formatToTimeFromSeconds(milliseconds / SEC_TO_MILLIS);
    }
}
