/*
 * Sends each call to android.util.Log at the matching level, with the throwable overloads passing
 * it along. printThrowable writes the stack trace to standard error. destroy does nothing because
 * nothing is held.
 */
package com.sf.sdk.log;

import android.util.Log;

public class AndroidLogger implements Logger2 {
    @Override
    public void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    @Override
    public void warnWithThrowable(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    @Override
    public void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    @Override
    public void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    @Override
    public void errorWithThrowable(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    @Override
    public void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    @Override
    public void printThrowable(Throwable t) {
        t.printStackTrace();
    }

    @Override
    public void destroy() {

    }
}
