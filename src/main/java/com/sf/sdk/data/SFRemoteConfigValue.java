package com.sf.sdk.data;

/**
 * One remote config value as text, and where it came from (the source code of Firebase Remote
 * Config: 0 static default, 1 in-app default, 2 fetched from the server).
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
