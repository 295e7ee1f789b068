/*
 * Builds a map from each requested pack name to its state and keeps a running total, then
 * completes resultSource with both in a PackStatesResult. For each name it looks the pack up in
 * the PackFileIndex held by the launcher holder and passes status 4 or 8 to the provider. The
 * first LocalTestingException stops the loop and fails resultSource instead, so no partial result
 * is set.
 */
package app.landelia;

import app.packprovider.ActivityLauncherHolder;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.a_2;
import com.google.android.play.core.assetpacks.bn;
import com.google.android.play.core.common.LocalTestingException;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public final class PackStatesCollector implements Runnable {
    public final PackStateProvider provider;
    public final List packNames;
    public final ActivityLauncherHolder holder;
    public final TaskCompletionSource resultSource;

    public PackStatesCollector(PackStateProvider packStateProvider, List list, ActivityLauncherHolder activityLauncherHolder, TaskCompletionSource taskCompletionSource) {
        this.provider = packStateProvider;
        this.packNames = list;
        this.holder = activityLauncherHolder;
        this.resultSource = taskCompletionSource;
    }

    @Override
    public final void run() {
        int i;
        PackStateProvider packStateProvider = this.provider;
        HashMap hashMap = new HashMap();
        long j = 0;
        for (Object packName : this.packNames) {
            String str = (String) packName;
            // The index is fetched from the holder anew for every pack name.
            PackFileIndex index = ((a_2) this.holder.value).a_5;
            try {
                index.findPack(str);
            } catch (IOException e) {
                // the result of this first lookup is not used
            }
            // packs found in the local index get status 4, all others 8
            try {
                if (index.findPack(str) != null) {
                    i = 4;
                } else {
                    i = 8;
                }
            } catch (IOException e) {
                // A lookup that throws IOException is treated like a missing pack.
                i = 8;
            }
            try {
                bn k = packStateProvider.getPackState(i, str);
                // Sums the e field of every returned state; two packs with e values of 10 and 5
                // give a total of 15.
                j += k.e;
                hashMap.put(str, k);
            } catch (LocalTestingException e2) {
                this.resultSource.setException(e2);
                return;
            }
        }
        this.resultSource.setResult(new PackStatesResult(j, hashMap));
    }
}
