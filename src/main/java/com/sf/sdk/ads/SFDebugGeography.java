package com.sf.sdk.ads;

/**
 * The region a consent flow pretends the device is in, for testing. The values are the consent
 * SDK's debug geography codes.
 */
public enum SFDebugGeography {
    DISABLED(0),
    EEA(1),
    NOT_EEA(2),
    REGULATED_US_STATE(3),
    OTHER(4);

    private final int value;

    SFDebugGeography(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
