package com.zenralia.view.photoview.log;

/**
 * Log manager. Holds the logger used by the photo view classes.
 *
 */
public final class LogManager {

    /** The logger. */
    private static Logger logger = new DefaultLogger();

    /**
     * Sets the logger.
     *
     * @param logger the new logger
     */
    public static void setLogger(Logger logger) {
        // Replaces the logger for every caller. Null is stored as given and is then returned by
        // getLogger.
        LogManager.logger = logger;
    }

    /**
     * Gets the logger.
     *
     * @return the logger
     */
    public static Logger getLogger() {
        return logger;
    }
}
