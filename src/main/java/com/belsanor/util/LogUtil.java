/*
 * Sends log lines to android.util.Log under a shared tag. Each level has overloads that fill in
 * the default tag and a null throwable and then reach one five-argument method. Debug output is
 * dropped unless DEBUG is true, while info, warn and error are always written. The text comes from
 * buildLogcatString, which returns only the message.
 */
package com.belsanor.util;

import android.util.Log;

/**
 * <p>
 * Simple common logging class.  A Centralized way to customize logcat logging.
 * </p>
 */
public final class LogUtil {
    /**
     * Add your own custom tags for each class you're debugging.  For verbose output across the board you can
     * set DEBUG = true.
     */
    public static final boolean DEBUG = false;  // Generic global setting
    public static final boolean DEBUG_MEDIATOR = false;
    public static final boolean DEBUG_REQUEST = false;
    public static final boolean TESTING = false; // for testing purpose
    public static final boolean DEBUG_ADSERVERMANAGER = false;
    public static final boolean DEBUG_USERDEVICECONTEXT = false;
    public static final boolean DEBUG_ADITEM = false;
    public static final boolean DEBUG_LOCATIONCACHE = false;
    public static final boolean DEBUG_NETWORKADAPTER = false;
    public static final boolean DEBUG_USERINTERFACE = false;

    /**
     * Default tag for every overload that takes no logtag argument.
     */
    public static final String LOGTAG = "com.belsanor";

    /**
     * DEBUG is checked here and again in the five-argument overload, so while it is false every
     * debug call does nothing.
     */
    public static final void debug (String logtag, Class<?> root, String methodName, String message) {
        if (DEBUG) {
            debug(logtag, root, methodName, message, null);
        }
    }

    /**
     * Has no DEBUG check of its own and relies on the four-argument overload it calls.
     */
    public static final void debug (Class<?> root, String methodName, String message) {
        debug(LOGTAG, root, methodName, message);
    }

    /**
     * Shorter overloads pass a null throwable, which Log.d takes as no stack trace.
     */
    public static final void debug (String logtag, Class<?> root, String methodName, String message, Throwable t) {
        if (DEBUG) {
            Log.d(logtag, buildLogcatString(root, methodName, message), t);
        }
    }

    public static final void debug (Class<?> root, String methodName, String message, Throwable t) {
        if (DEBUG) {
            debug(LOGTAG, root, methodName, message, t);
        }
    }

    public static final void info (Class<?> root, String methodName, String message) {
        info(LOGTAG, root, methodName, message, null);
    }

    public static final void info (String logtag, Class<?> root, String methodName, String message) {
        info(logtag, root, methodName, message, null);
    }

    public static final void info (Class<?> root, String methodName, String message, Throwable t) {
        info(LOGTAG, root, methodName, message, t);
    }

    /**
     * Unlike debug, this level has no flag check, so info lines are always written; warn and error
     * below work the same way.
     */
    public static final void info (String logtag, Class<?> root, String methodName, String message, Throwable t) {
        Log.i(logtag, buildLogcatString(root, methodName, message), t);
    }

    public static final void warn (Class<?> root, String methodName, String message) {
        warn(LOGTAG, root, methodName, message, null);
    }

    public static final void warn (String logtag, Class<?> root, String methodName, String message) {
        warn(logtag, root, methodName, message, null);
    }

    public static final void warn (Class<?> root, String methodName, String message, Throwable t) {
        warn(LOGTAG, root, methodName, message, t);
    }

    public static final void warn (String logtag, Class<?> root, String methodName, String message, Throwable t) {
        Log.w(logtag, buildLogcatString(root, methodName, message), t);
    }

    public static final void error (Class<?> root, String methodName, String message) {
        error(LOGTAG, root, methodName, message, null);
    }

    public static final void error (String logtag, Class<?> root, String methodName, String message) {
        error(logtag, root, methodName, message, null);
    }

    public static final void error (Class<?> root, String methodName, String message, Throwable t) {
        error(LOGTAG, root, methodName, message, t);
    }

    public static final void error (String logtag, Class<?> root, String methodName, String message, Throwable t) {
        Log.e(logtag, buildLogcatString(root, methodName, message), t);
    }

    /**
     * root and methodName are ignored. The builder is always empty when checked, so "; " is never
     * added: message "timeout" gives "timeout", and a null message gives an empty string.
     */
    protected static final String buildLogcatString(Class<?> root, String methodName, String message) {
        StringBuilder str = new StringBuilder();
        if (message != null) {
            if (str.length() > 0) {
                str.append("; ");
            }
            str.append(message);
        }
        return str.toString();
    }
}
