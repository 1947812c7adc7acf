package com.bradetec.xq;

/**
 * The container's log.
 */
public interface XQLog
{
    void logInformation(String message);

    void logWarning(String message);

    void logWarning(Throwable e);

    void logError(String message);

    void logError(Throwable e);

    void logDebug(String message);

    void logDebug(Throwable e);

    boolean isDebugLoggingEnabled();

    /**
     * @return a writer whose lines go to the log as information
     */
    java.io.PrintWriter getPrintWriter();
}
