/*
 * Stand-in for Google Analytics' Logger (see GoogleAnalytics in this folder).
 */
package com.google.android.gms.analytics;

public interface Logger {

    void verbose(String message);

    void info(String message);

    void warn(String message);

    void error(String message);

    void error(Exception exception);

    void setLogLevel(int level);

    int getLogLevel();

    class LogLevel {
        public static final int VERBOSE = 0;
        public static final int INFO = 1;
        public static final int WARNING = 2;
        public static final int ERROR = 3;
    }
}
