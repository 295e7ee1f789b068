/*
 * Sends one of two per-chunk requests to the remote pack service, both identifying the chunk by
 * session id, module name, slice id and chunk number in a Bundle. The variant field picks between
 * reporting the chunk as transferred and asking for its file descriptor. Either way, the reply is
 * handed to a ServiceCallback built with the client and resultSource.
 */
package app.landelia;

import android.os.Bundle;
import android.os.RemoteException;

import app.packservice.RemotePackService;
import app.packservice.RemoteTask;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ChunkTransferTask extends RemoteTask {
    // 0 notifies a transferred chunk, any other value requests the chunk's file descriptor
    public final int variant;
    public final AssetPackServiceClient client;
    public final int sessionId;
    public final String moduleName;
    public final String sliceId;
    public final int chunkNumber;
    public final TaskCompletionSource resultSource;

    /**
     * The first completion source goes to RemoteTask. The second, resultSource, is given to the
     * reply callback and is failed directly when a descriptor request throws.
     */
    public ChunkTransferTask(AssetPackServiceClient assetPackServiceClient, TaskCompletionSource taskCompletionSource, int i, String str, String str2, int i2, TaskCompletionSource taskCompletionSource2, int variant) {
        super(taskCompletionSource);
        this.variant = variant;
        this.client = assetPackServiceClient;
        this.sessionId = i;
        this.moduleName = str;
        this.sliceId = str2;
        this.chunkNumber = i2;
        this.resultSource = taskCompletionSource2;
    }

    @Override
    public final void execute() {
        switch (this.variant) {
            case 0:
                try {
                    // The service is read from the client's connection when the task runs, not
                    // when it is built.
                    RemotePackService service = this.client.connection.service;
                    Bundle bundle = new Bundle();
                    bundle.putInt("session_id", this.sessionId);
                    bundle.putString("module_name", this.moduleName);
                    bundle.putString("slice_id", this.sliceId);
                    bundle.putInt("chunk_number", this.chunkNumber);
                    // Passes 2 as the ServiceCallback's last argument, where the descriptor branch
                    // passes 1 and session failure passes 3.
                    service.notifyChunkTransferred(this.client.packageName, bundle, AssetPackServiceClient.serviceOptions(), new ServiceCallback(this.client, this.resultSource, 2));
                    return;
                } catch (RemoteException e) {
                    // A failed notification is only logged; this catch leaves resultSource
                    // untouched.
                    AssetPackServiceClient.logger.error(e, "notifyChunkTransferred");
                    return;
                }
            default:
                try {
                    RemotePackService service = this.client.connection.service;
                    Bundle bundle = new Bundle();
                    bundle.putInt("session_id", this.sessionId);
                    bundle.putString("module_name", this.moduleName);
                    bundle.putString("slice_id", this.sliceId);
                    bundle.putInt("chunk_number", this.chunkNumber);
                    service.getChunkFileDescriptor(this.client.packageName, bundle, AssetPackServiceClient.serviceOptions(), new ServiceCallback(this.client, this.resultSource, 1));
                    return;
                } catch (RemoteException e2) {
                    AssetPackServiceClient.logger.log("getChunkFileDescriptor(%s, %s, %d, session=%d)", this.moduleName, this.sliceId, Integer.valueOf(this.chunkNumber), Integer.valueOf(this.sessionId));
                    // Unlike the notify branch, a failed descriptor request logs the chunk's
                    // identity and fails resultSource with the wrapped RemoteException.
                    this.resultSource.trySetException(new RuntimeException(e2));
                    return;
                }
        }
    }
}
