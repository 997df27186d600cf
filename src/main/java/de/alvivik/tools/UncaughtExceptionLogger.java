package de.alvivik.tools;

import org.apache.log4j.Logger;

/**
 * Logs the exceptions that no code catches.
 */
public class UncaughtExceptionLogger implements Thread.UncaughtExceptionHandler {
    /**
     * The logger for this class.
     */
    private static final Logger logger = Logger.getLogger(UncaughtExceptionLogger.class);

    /**
     * Install the logger as the default handler of all threads.
     */
    public static void installHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionLogger());
    }

    /**
     * @see java.lang.Thread.UncaughtExceptionHandler#uncaughtException(java.lang.Thread, java.lang.Throwable)
     */
    public void uncaughtException(Thread thread, Throwable throwable) {
        logger.error("Uncaught exception in thread " + thread.getName(), throwable);
    }
}
