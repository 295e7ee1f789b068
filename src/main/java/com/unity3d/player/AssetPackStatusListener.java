/*
 * Turns the combined result of a pack-state request into one StatusQueryResultRunnable posted to
 * the looper of the thread that built the listener, carrying parallel arrays of names, statuses
 * and error codes. On failure it tries to pin the error on one requested pack by finding that
 * pack's name in the exception message. If no name matches, it reports every requested pack with
 * status 0. In both failure paths the error code comes from the first AssetPackException in the
 * cause chain, or -100 when there is none. Nothing happens when the callback is null.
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

final class AssetPackStatusListener implements OnCompleteListener {
    private IAssetPackManagerStatusQueryCallback callback;
    private Looper looper;
    private String[] packNames;

    public AssetPackStatusListener(String[] packNames, IAssetPackManagerStatusQueryCallback callback) {
        this.callback = callback;
        this.looper = Looper.myLooper();
        this.packNames = packNames;
    }

    @Override
    public final void onComplete(Task task) {
        if (this.callback != null) {
            // The all-packs failure loop reuses i; it is still 0 there because the
            // RuntimeExecutionException comes from getResult, before the success loop runs.
            int i = 0;
            try {
                L1.C_2 packStatesResult = (L1.C_2) task.getResult();
                // Arrays are sized to the returned map, not to the requested names, and are filled
                // in the map's iteration order.
                int size = packStatesResult.b.size();
                String[] names = new String[size];
                int[] statuses = new int[size];
                int[] errorCodes = new int[size];
                for (bn next : (Collection<bn>) packStatesResult.b.values()) {
                    names[i] = next.a_5;
                    statuses[i] = next.b;
                    errorCodes[i] = next.c;
                    i++;
                }
                new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, packStatesResult.a, names, statuses, errorCodes));
            } catch (RuntimeExecutionException e) {
                boolean matched = false;
                String message = e.getMessage();
                String[] requestedPacks = this.packNames;
                int length = requestedPacks.length;
                int index = 0;
                while (true) {
                    if (index >= length) {
                        break;
                    }
                    String packName = requestedPacks[index];
                    // Requested names are tried in order and the first one contained in the
                    // message is chosen; for packs level and level2 with a message naming level2,
                    // level is chosen.
                    if (message.contains(packName)) {
                        // The matched pack alone is reported, with status 0 and a total of 0.
                        int[] statuses = {0};
                        int[] errorCodes = new int[1];
                        Throwable cause = e;
                        // Walks the cause chain starting from the exception itself; the first
                        // AssetPackException supplies the code, and -100 is written if the chain
                        // ends without one.
                        while (true) {
                            if (cause instanceof AssetPackException) {
                                errorCodes[0] = ((AssetPackException) cause).a();
                                break;
                            }
                            cause = cause.getCause();
                            if (cause == null) {
                                errorCodes[0] = -100;
                                break;
                            }
                        }
                        new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, 0, new String[]{packName}, statuses, errorCodes));
                        matched = true;
                        break;
                    } else {
                        index++;
                    }
                }
                // No name matched: each requested pack gets status 0 and the same error code,
                // recomputed from the cause chain for every index.
                if (!matched) {
                    int[] statuses = new int[this.packNames.length];
                    int[] errorCodes = new int[this.packNames.length];
                    while (true) {
                        String[] allPacks = this.packNames;
                        if (i < allPacks.length) {
                            statuses[i] = 0;
                            int[] errorCode = {-100};
                            Throwable cause = e;
                            while (true) {
                                if (cause instanceof AssetPackException) {
                                    errorCode[0] = ((AssetPackException) cause).a();
                                    break;
                                }
                                cause = cause.getCause();
                                if (cause == null) {
                                    break;
                                }
                            }
                            errorCodes[i] = errorCode[0];
                            i++;
                        } else {
                            // Posts once, after all entries are filled, and passes the requested
                            // array itself as the names.
                            new Handler(this.looper).post(new StatusQueryResultRunnable(this.callback, 0, allPacks, statuses, errorCodes));
                            return;
                        }
                    }
                }
            }
        }
    }

}
