/*
 * Holds shared constants: integer codes for a user mode and an edit mode, and string keys whose
 * values, like their names, start with PREFS_KEY_.
 */
package fendavik.dva.com.fendavik.model;

public class Consts {

    /**
     * Codes 0 to 2 for a user mode; the edit modes below reuse the same three numbers, so an int
     * alone does not show which group it belongs to.
     */
    public static final Integer USER_MODE_REGULAR = 0;
    public static final Integer USER_MODE_ON_BOARD = 1;
    public static final Integer USER_MODE_SETTINGS = 2;

    public static final Integer EDIT_MODE_ADD = 0;
    public static final Integer EDIT_MODE_VIEW = 1;
    public static final Integer EDIT_MODE_EDIT = 2;

    public static final String PREFS_KEY_SETUP_WELCOME = "PREFS_KEY_SETUP_WELCOME";
    /**
     * Its string lacks the SETUP_ part of the constant name, as do the two CREATE keys below;
     * anything matching the raw string must use the value, not the name.
     */
    public static final String PREFS_KEY_SETUP_ACCEPTED_LICENSE = "PREFS_KEY_ACCEPTED_LICENSE";
    public static final String PREFS_KEY_SETUP_DATA_COLLECTION = "PREFS_KEY_SETUP_DATA_COLLECTION";
    public static final String PREFS_KEY_DATA_COLLECTION = "PREFS_KEY_DATA_COLLECTION";
    public static final String PREFS_KEY_SETUP_REMINDER_NOTIFICATION = "PREFS_KEY_SETUP_REMINDER_NOTIFICATION";
    public static final String PREFS_KEY_NOTIFICATION_REMINDER = "PREFS_KEY_NOTIFICATION_REMINDER";
    public static final String PREFS_KEY_SETUP_CREATE_SUPPORT_NETWORK = "PREFS_KEY_CREATE_SUPPORT_NETWORK";
    public static final String PREFS_KEY_SETUP_CREATE_POSITIVE_REMINDER = "PREFS_KEY_CREATE_POSITIVE_REMINDER";

    public static final String PREFS_KEY_USER_MODE = "PREFS_KEY_USER_MODE";
    public static final String PREFS_KEY_EDIT_MODE = "PREFS_KEY_EDIT_MODE";
    public static final String PREFS_KEY_SUPPORT_MODE = "PREFS_KEY_SUPPORT_MODE";

    public static final String PREFS_KEY_IS_SETUP = "PREFS_KEY_IS_SETUP";
    public static final String PREFS_KEY_MALE_FEMALE = "PREFS_KEY_MALE_FEMALE";
    public static final String PREFS_KEY_IS_FROM_SETTINGS = "PREFS_KEY_IS_FROM_SETTINGS";
    public static final String PREFS_KEY_NEXT_REMINDER = "PREFS_KEY_NEXT_REMINDER";
    public static final String PREFS_KEY_REMINDER_NOTES = "PREFS_KEY_REMINDER_NOTES_";
    public static final String PREFS_KEY_CONTACTS = "PREFS_KEY_CONTACTS";
}
