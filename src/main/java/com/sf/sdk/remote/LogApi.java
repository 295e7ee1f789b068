package com.sf.sdk.remote;

import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.api.SignedApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote API for SDK log uploads.
 */
public class LogApi {

    /**
     * Upload a batch of log entries to the SDK log service.
     *
     * @param logs     JSON array of log entries
     * @param callback result callback
     */
    public static void uploadLog(final JSONArray logs, final ResultCallback<Void> callback) {
        // The whole batch goes out as one "json" parameter holding the array's JSON text.
        new SignedApiRequest.Builder("/server/sdkclient/log")
                .addParam("json", logs.toString())
                .build().post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) {
                        // The response body is never read; any response that reaches onResponse
                        // counts as success.
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

}
