/*
 * Handles the completion of a single-pack state request made by
 * AssetPackManagerWrapper.downloadPacks and turns it into DownloadStatusRunnable posts on the
 * looper of the thread that built the listener. A failed task yields one report for the requested
 * name, with the error code taken from the first AssetPackException in the cause chain. Some
 * returned packs have an error field of 0 and a status other than 4, 5 or 0. Each of these is
 * handed to the shared wrapper's manager instead, which registers or extends the wrapper's single
 * AssetPackListener under the wrapper's lock. Every other pack is reported at once.
 */
package com.unity3d.player;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackException;
import com.google.android.play.core.assetpacks.bn;

import java.util.Collection;
import java.util.Collections;

final class AssetPackDownloadListener implements OnCompleteListener {
    private IAssetPackManagerDownloadStatusCallback callback;
    private Looper looper;
    private String packName;

    public AssetPackDownloadListener(String packName, IAssetPackManagerDownloadStatusCallback callback) {
        this.callback = callback;
        // Captured at construction so later results are posted back to the creating thread;
        // Looper.myLooper() returns null on a thread without a looper, and the Handlers built in
        // onComplete need a real one.
        this.looper = Looper.myLooper();
        this.packName = packName;
    }

    @Override
    public final void onComplete(Task task) {
        L1.C_2 packStatesResult;
        try {
            packStatesResult = (L1.C_2) task.getResult();
        } catch (RuntimeExecutionException exception) {
            Throwable cause = exception;
            String name = this.packName;
            // -100 is kept when no AssetPackException appears anywhere in the cause chain.
            int status = -100;
            // Walks getCause() links starting from the RuntimeExecutionException itself, and the
            // first AssetPackException found supplies the code; a wrapper whose cause is an
            // AssetPackException reports that exception's a() value.
            while (true) {
                if (cause instanceof AssetPackException) {
                    status = ((AssetPackException) cause).a();
                    break;
                }
                cause = cause.getCause();
                if (cause == null) {
                    break;
                }
            }
            // The failure report carries only the name and the error code, with status 0 and every
            // size 0.
            new Handler(this.looper).post(new DownloadStatusRunnable(Collections.singleton(this.callback), name, 0, 0, 0, 0, status));
            return;
        }
        if (packStatesResult.b.size() != 0) {
            for (bn packState : (Collection<bn>) packStatesResult.b.values()) {
                int errorCode = packState.c;
                if (errorCode == 0) {
                    int statusCode = packState.b;
                    // Only error-free packs whose status is outside 4, 5 and 0 take this branch;
                    // everything else falls through to an immediate report below.
                    if (statusCode != 4 && statusCode != 5 && statusCode != 0) {
                        String assetPackName1 = packState.a_5;
                        AssetPackManagerWrapper wrapper = AssetPackManagerWrapper.peekInstance();
                        IAssetPackManagerDownloadStatusCallback downloadCallback = this.callback;
                        Looper looper = this.looper;
                        // Holds the wrapper's monitor so the check-then-create of its one listener
                        // and the pending-set update cannot interleave with another completion; a
                        // later pack reuses the existing listener and only adds this callback.
                        synchronized (AssetPackManagerWrapper.peekInstance()) {
                            if (AssetPackManagerWrapper.getListener(wrapper) == null) {
                                AssetPackListener listener = new AssetPackListener(wrapper, downloadCallback, looper);
                                ((com.google.android.play.core.assetpacks.a_2) AssetPackManagerWrapper.getPlayCoreManager(wrapper)).c(listener);
                                AssetPackManagerWrapper.setListener(wrapper, listener);
                            } else {
                                ((AssetPackListener) AssetPackManagerWrapper.getListener(wrapper)).addCallback(downloadCallback);
                            }
                            AssetPackManagerWrapper.getPendingPacks(wrapper).add(assetPackName1);
                            ((com.google.android.play.core.assetpacks.a_2) AssetPackManagerWrapper.getPlayCoreManager(wrapper)).a(Collections.singletonList(assetPackName1));
                        }
                        // No report is posted here for a pack handed to the manager.
                        continue;
                    }
                }
                String assetPackName = packState.a_5;
                int status = packState.b;
                // The total comes from the whole result, not from the individual pack, so every
                // pack in one result reports the same total.
                long totalSize = packStatesResult.a;
                long downloadedSize = 0;
                // Only status 4 reports downloaded bytes equal to the total; every other status
                // reports 0 downloaded.
                if (status == 4) {
                    downloadedSize = totalSize;
                }
                new Handler(this.looper).post(new DownloadStatusRunnable(Collections.singleton(this.callback), assetPackName, status, totalSize, downloadedSize, 0, errorCode));
            }
        }
    }

}
