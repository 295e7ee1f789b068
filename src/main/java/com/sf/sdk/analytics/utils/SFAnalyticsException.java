package com.sf.sdk.analytics.utils;

/**
 * Thrown for invalid input when the analytics config runs in strict mode.
 */
public class SFAnalyticsException extends RuntimeException {

    public SFAnalyticsException(String message) {
        super(message);
    }
}
