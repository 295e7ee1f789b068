/*
 * Logging contract with four level methods, two throwable variants, a throwable-only method and a
 * destroy hook.
 */
package com.sf.sdk.log;

public interface Logger2 {
    void warn(String tag, String msg);
    void info(String tag, String msg);
    void error(String tag, String msg);
    void debug(String tag, String msg);

    void warnWithThrowable(String tag, String msg, Throwable t);
    void errorWithThrowable(String tag, String msg, Throwable t);

    void printThrowable(Throwable t);
    void destroy();
}
