/*
 * Implements the fetcher with the Play Install Referrer library. connect opens an
 * InstallReferrerClient, and its setup callback starts an asynchronous read once the client is
 * ready. queryReferrer turns the returned details into a JSON object that the base class tracks.
 * The client field is the shared connection: disconnect ends and clears it, and each connect
 * disconnects first, so only one client is held at a time. Readiness problems and service
 * disconnects go through the base class's bounded retry.
 */
package com.sf.sdk.session;

import android.content.Context;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.sf.sdk.common.log.Logger;

import org.json.JSONObject;

public class PlayInstallReferrer extends InstallReferrerFetcher {

    private InstallReferrerClient client;

    /**
     * Each instance has its own retry counter and its own client.
     */
    public static PlayInstallReferrer newInstance() {
        return new PlayInstallReferrer();
    }


    @Override
    public void disconnect() {
        try {
            if (client != null) {
                client.endConnection();
                // Clearing the field lets a later connect start from a fresh client and makes
                // repeated disconnects do nothing.
                client = null;
            }
        } catch (Exception e) {
            Logger.e("SFSDK", "Error ending InstallReferrer connection", e);
        }
    }

    @Override
    public JSONObject queryReferrer() throws Exception {
        // Needs a connected client. It is called from readReferrerAsync after setup reported OK,
        // before that read's own disconnect clears the field.
        ReferrerDetails details = client.getInstallReferrer();
        JSONObject obj = new JSONObject();
        // putOpt leaves out any key whose value is null, such as a missing referrer string.
        obj.putOpt("install_referrer", details.getInstallReferrer());
        obj.putOpt("referrer_click_timestamp_seconds", details.getReferrerClickTimestampSeconds());
        obj.putOpt("install_begin_timestamp_seconds", details.getInstallBeginTimestampSeconds());
        obj.putOpt("referrer_click_timestamp_server_seconds", details.getReferrerClickTimestampServerSeconds());
        obj.putOpt("install_begin_timestamp_server_seconds", details.getInstallBeginTimestampServerSeconds());
        obj.putOpt("google_play_instant", details.getGooglePlayInstantParam());
        obj.putOpt("install_version", details.getInstallVersion());
        return obj;
    }

    @Override
    public void connect(final Context context) {
        // Ends any previous connection first, so repeated fetches or retries never hold two bound
        // clients.
        disconnect();
        client = InstallReferrerClient.newBuilder(context).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                switch (responseCode) {
                    case InstallReferrerResponse.OK:
                        try {
                            // OK alone is not enough: a client that is not ready, or a readiness
                            // check that throws, leads to a retry instead of a read.
                            if (client.isReady()) {
                                readReferrerAsync();
                            } else {
                                scheduleRetry(context);
                            }
                        } catch (Exception e) {
                            scheduleRetry(context);
                        }
                        break;
                    // The remaining codes are only logged and schedule no retry, so fetching stops
                    // for this instance.
                    case InstallReferrerResponse.SERVICE_UNAVAILABLE:
                        Logger.i("SFSDK", "Could not initiate connection to the Install Referrer service.");
                        break;
                    case InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                        Logger.i("SFSDK", "Install Referrer API not supported by the installed Play Store app.");
                        break;
                    case InstallReferrerResponse.SERVICE_DISCONNECTED:
                        Logger.i("SFSDK", "Play Store service is not connected now - potentially transient state.");
                        break;
                    case InstallReferrerResponse.DEVELOPER_ERROR:
                        Logger.i("SFSDK", "General errors caused by incorrect usage");
                        break;
                    case InstallReferrerResponse.PERMISSION_ERROR:
                        Logger.i("SFSDK", "The system does not allow the application to bind to the service.");
                        break;
                    default:
                        Logger.i("SFSDK", "Google Play Install Referrer responseCode: " + responseCode);
                }
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
                // A dropped connection schedules a retry, within the base class's limit of three
                // attempts.
                scheduleRetry(context);
            }
        });
    }

}
