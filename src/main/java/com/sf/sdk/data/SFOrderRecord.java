package com.sf.sdk.data;

import org.json.JSONObject;

/**
 * One refunded order as /order/refundOrderList returns it, kept as the server sent it.
 */
public class SFOrderRecord {
    private final JSONObject record;

    public SFOrderRecord(JSONObject record) {
        this.record = record == null ? new JSONObject() : record;
    }

    @Override
    public String toString() {
        return record.toString();
    }
}
