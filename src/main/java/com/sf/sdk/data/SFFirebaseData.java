/*
 * A mutable holder of Firebase install ids and the messaging token, set piece by piece and turned
 * into a JSON string by toJson.
 */
package com.sf.sdk.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What Firebase knows of this install, and the latest messaging token.
 */
public class SFFirebaseData {
    private String firebaseInstanceId;
    /**
     * A boxed Long, so null can mean no session id yet; toJson then drops the key, while a set id
     * is written as a JSON number.
     */
    private Long sessionId;
    private String appInstanceId;
    private String firebaseMessagingToken;

    public void setFirebaseInstanceId(String firebaseInstanceId) {
        this.firebaseInstanceId = firebaseInstanceId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public void setAppInstanceId(String appInstanceId) {
        this.appInstanceId = appInstanceId;
    }

    public void setFirebaseMessagingToken(String firebaseMessagingToken) {
        this.firebaseMessagingToken = firebaseMessagingToken;
    }

    /**
     * Each call builds a new object and omits null fields; a JSONException is only printed, and
     * the keys put before it are returned.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("firebaseInstanceId", firebaseInstanceId);
            json.put("sessionId", sessionId);
            json.put("appInstanceId", appInstanceId);
            json.put("firebaseMessagingToken", firebaseMessagingToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
