package com.sf.sdk.data;

/**
 * One remote config value as text, with its source: 0 static (no value), 1 in-app default,
 * 2 fetched from the server.
 */
public class SFRemoteConfigValue {
    private final String value;
    private final int source;

    public SFRemoteConfigValue(String value, int source) {
        this.value = value;
        this.source = source;
    }

    public String getValue() {
        return value;
    }

    public int getSource() {
        return source;
    }
}
