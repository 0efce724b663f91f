package com.zenralia.view.photoview.log;

/**
 * Logger for the photoview.
 *
 */
public interface Logger {

    /**
     * Verbose.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    public int verbose(String tag, String msg);

    /**
     * Verbose.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr the tr
     * @return the int
     */
    public int verbose(String tag, String msg, Throwable tr);

    /**
     * Debug.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    public int debug(String tag, String msg);

    /**
     * Debug.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr the tr
     * @return the int
     */
    public int debug(String tag, String msg, Throwable tr);

    /**
     * Info.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    public int info(String tag, String msg);

    /**
     * Info.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr the tr
     * @return the int
     */
    public int info(String tag, String msg, Throwable tr);

    /**
     * Warning.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    public int warning(String tag, String msg);

    /**
     * Warning.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr the tr
     * @return the int
     */
    public int warning(String tag, String msg, Throwable tr);

    /**
     * Error.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    public int error(String tag, String msg);

    /**
     * Error.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr the tr
     * @return the int
     */
    public int error(String tag, String msg, Throwable tr);
}
