package com.sf.sdk.model;

/**
 * The server's answer to an order completion (and its check): "checkState" of the reply data,
 * 1 complete, 2 failed, 3 unknown.
 */
public class CheckResult {

    private int checkState;

    public int getCheckState() {
        return checkState;
    }

    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }
}
