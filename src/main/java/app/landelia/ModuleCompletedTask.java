/*
 * Reports to the remote pack service that one module of a session has finished, sending the
 * session id and module name in a Bundle. The reply is handed to a ModuleCompletedCallback that
 * also receives the client, resultSource, session, module and state.
 */
package app.landelia;

import android.os.Bundle;
import android.os.RemoteException;

import app.packservice.RemotePackService;
import app.packservice.RemoteTask;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ModuleCompletedTask extends RemoteTask {
    public final AssetPackServiceClient client;
    public final int sessionId;
    public final String moduleName;
    public final TaskCompletionSource resultSource;
    /**
     * Not sent to the service; it is only handed to the callback along with the session and
     * module.
     */
    public final int state;

    public ModuleCompletedTask(AssetPackServiceClient assetPackServiceClient, TaskCompletionSource taskCompletionSource, int i, String str, TaskCompletionSource taskCompletionSource2, int i2) {
        super(taskCompletionSource);
        this.client = assetPackServiceClient;
        this.sessionId = i;
        this.moduleName = str;
        this.resultSource = taskCompletionSource2;
        this.state = i2;
    }

    @Override
    public final void execute() {
        try {
            // The service comes from the client's connection at run time.
            RemotePackService service = this.client.connection.service;
            String packageName = this.client.packageName;
            int i2 = this.sessionId;
            String str = this.moduleName;
            Bundle bundle = new Bundle();
            bundle.putInt("session_id", i2);
            bundle.putString("module_name", str);
            service.notifyModuleCompleted(packageName, bundle, AssetPackServiceClient.serviceOptions(), new ModuleCompletedCallback(this.client, this.resultSource, this.sessionId, this.moduleName, this.state));
            return;
        } catch (RemoteException e) {
            // A RemoteException is only logged; this catch leaves resultSource untouched.
            AssetPackServiceClient.logger.error(e, "notifyModuleCompleted");
            return;
        }
    }
}
