/*
 * Pairs a label with an offset that applyOffset subtracts from a value; for example, 1000 with
 * offset 200 gives 800.
 */
package com.sf.sdk.model;

public class ClockOffset {

    private String label;
    private long offset;

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long applyOffset(long message) {
        return message - offset;
    }
}
