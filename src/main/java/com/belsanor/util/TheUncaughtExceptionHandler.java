package com.belsanor.util;

/**
 * Logs what a background thread of the SDK did not catch.
 */
public final class TheUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        // Only logs; the thread has already ended by this exception, and nothing is rethrown.
        LogUtil.error(getClass(), "uncaughtException", "Uncaught in thread " + thread.getName(), t);
    }
}
