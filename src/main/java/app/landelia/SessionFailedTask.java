/*
 * Tells the remote pack service that a whole session has failed, sending only the session id in a
 * Bundle. The reply is handed to a ServiceCallback built with the client and resultSource.
 */
package app.landelia;

import android.os.Bundle;
import android.os.RemoteException;

import app.packservice.RemotePackService;
import app.packservice.RemoteTask;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class SessionFailedTask extends RemoteTask {
    public final AssetPackServiceClient client;
    public final int sessionId;
    public final TaskCompletionSource resultSource;

    public SessionFailedTask(AssetPackServiceClient assetPackServiceClient, TaskCompletionSource taskCompletionSource, int i, TaskCompletionSource taskCompletionSource2) {
        super(taskCompletionSource);
        this.client = assetPackServiceClient;
        this.sessionId = i;
        this.resultSource = taskCompletionSource2;
    }

    @Override
    public final void execute() {
        try {
            // The service is read from the client's connection when the task runs.
            RemotePackService service = this.client.connection.service;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", this.sessionId);
            // ServiceCallback gets 3 as its last argument, where chunk notification passes 2 and
            // descriptor requests pass 1.
            service.notifySessionFailed(this.client.packageName, bundle, AssetPackServiceClient.serviceOptions(), new ServiceCallback(this.client, this.resultSource, 3));
            return;
        } catch (RemoteException e) {
            // Failure is only logged; this catch leaves resultSource untouched.
            AssetPackServiceClient.logger.error(e, "notifySessionFailed");
            return;
        }
    }
}
