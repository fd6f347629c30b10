package com.appsflyer.props;

/**
 * How much the library writes to the Android log; NONE writes nothing there.
 */
public enum LogLevel {
    /**
     * Only NONE is checked; every other level logs the same lines.
     */
    NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE
}
