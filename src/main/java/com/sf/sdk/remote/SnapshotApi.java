package com.sf.sdk.remote;

import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.api.SignedApiRequest;
import com.sf.sdk.util.DeviceIdentity;

import org.json.JSONObject;

/**
 * Remote API for cloud save data snapshots.
 */
public class SnapshotApi {

    /**
     * Write a save data snapshot to the cloud server.
     *
     * @param uid      user ID
     * @param fileName snapshot file name
     * @param data     save data
     * @param callback result callback
     */
    public static void writeSnapshot(final String uid, final String fileName, final String data,
                                     final ResultCallback<Void> callback) {
        // The save data goes out as a single "data" parameter, together with the device ID.
        new SignedApiRequest.Builder("/snapshot/writeSnapshot")
                .addParam("uid", uid)
                .addParam("fileName", fileName)
                .addParam("data", data)
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .build()
                .post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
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

    /**
     * Read a save data snapshot from the cloud server.
     *
     * @param uid      user ID
     * @param fileName snapshot file name
     * @param callback result callback with the save data
     */
    public static void readSnapshot(final String uid, final String fileName,
                                    final ResultCallback<String> callback) {
        new SignedApiRequest.Builder("/snapshot/readSnapshots")
                .addParam("uid", uid)
                .addParam("fileName", fileName)
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .build()
                .post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        // optString returns "" when "data" is absent, so an empty save and a
                        // missing one look the same and the result is never null. A non-string
                        // value arrives as its JSON text.
                        String data = root.optString("data");
                        callback.onSuccess(data);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Delete a save data snapshot from the cloud server.
     *
     * @param uid      user ID
     * @param fileName snapshot file name
     * @param callback result callback with the deleted file name
     */
    public static void deleteSnapshot(final String uid, final String fileName,
                                      final ResultCallback<String> callback) {
        new SignedApiRequest.Builder("/snapshot/deleteSnapshot")
                .addParam("uid", uid)
                .addParam("fileName", fileName)
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .build()
                .post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        // Success reports the requested file name, not anything read from the
                        // response.
                        callback.onSuccess(fileName);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

}
