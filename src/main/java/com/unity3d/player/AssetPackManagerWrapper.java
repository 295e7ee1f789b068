/*
 * Holds one process-wide wrapper around a manager from the Play Core assetpacks package and
 * exposes the operations the player uses: state queries, downloads, cancellation, removal,
 * listener registration, mobile-data confirmation and path lookup. getInstance creates the
 * instance lazily from a context. The listener classes reach its manager, pending-name set and
 * shared listener through the static accessors. downloadPacks and queryPackStatus send the same
 * request through the manager's internal component and differ only in the completion listener they
 * attach. getPackPath first asks the pack store, and if the pack is not there it checks the app's
 * installed split and fused module names.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Looper;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.bn;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

final class AssetPackManagerWrapper {
    /**
     * Set only by getInstance; peekInstance returns null until the first getInstance call.
     */
    private static AssetPackManagerWrapper instance;
    private L1.a_2 playCoreManager;
    /**
     * Filled by AssetPackDownloadListener with names it hands to the manager; this class only
     * creates the set.
     */
    private HashSet pendingPacks;
    /**
     * Holds at most one shared AssetPackListener, created lazily by AssetPackDownloadListener
     * under the wrapper's monitor; it stays null until the first pack takes that path.
     */
    private Object listener;


	private AssetPackManagerWrapper(Context context) {
        // Construction throws once an instance exists, so the only way to obtain one is through
        // getInstance.
        if (instance != null) {
            throw new RuntimeException("AssetPackManagerWrapper should be created only once. Use getInstance() instead.");
        }
        L1.a_2 manager;
        synchronized (L1.b_2.class) {
            manager = (L1.a_2) L1.Y_2.b(context).b.a();
        }
        this.playCoreManager = manager;
        this.pendingPacks = new HashSet();
    }

    public static AssetPackManagerWrapper peekInstance() {
        return instance;
    }

    /**
     * Builds the instance on the first call; later calls ignore the context argument and return
     * the existing instance.
     */
    public static AssetPackManagerWrapper getInstance(Context context) {
        if (instance == null) {
            instance = new AssetPackManagerWrapper(context);
        }
        return instance;
    }

    /**
     * Reads the current state of each named pack, then passes the whole list to the e method of
     * the manager's internal component; a name with no state entry is taken as 0.
     */
    public final void cancelPacks(String[] packNames) {
        List packList = Arrays.asList(packNames);
        com.google.android.play.core.assetpacks.a_2 managerImpl = (com.google.android.play.core.assetpacks.a_2) this.playCoreManager;
        L1.d0_2 stateSource = managerImpl.d;
        Map packStates = (Map) stateSource.c(new L1.U_2(stateSource, packList, 1));
        HashMap states = new HashMap<>();
        for (String packName : (List<String>) packList) {
            Integer integer = (Integer) packStates.get(packName);
            states.put(packName, bn.a(packName, integer == null ? 0 : integer.intValue(), 0, 0L, 0L, 0.0, 0, "", ""));
        }
        ((L1.F0_2) managerImpl.j.a()).e(packList);
    }

    /**
     * Sends one request per name, each with its own AssetPackDownloadListener, so a failure is
     * reported for that name alone; an empty array sends nothing.
     */
    public final void downloadPacks(String[] packNames, IAssetPackManagerDownloadStatusCallback callback) {
        for (String packName : packNames) {
            List packList = Collections.singletonList(packName);
            com.google.android.play.core.assetpacks.a_2 managerImpl = (com.google.android.play.core.assetpacks.a_2) this.playCoreManager;
            ((L1.F0_2) managerImpl.j.a()).h(packList, new R2.c_2(managerImpl, 9), managerImpl.a_5.p()).addOnCompleteListener(new AssetPackDownloadListener(packName, callback));
        }
    }

    /**
     * The returned object is the handle unregisterListener expects; it is bound to the caller's
     * looper and is separate from the shared download listener.
     */
    public final Object registerListener(IAssetPackManagerDownloadStatusCallback callback) {
        AssetPackListener packListener = new AssetPackListener(this, callback, Looper.myLooper());
        ((com.google.android.play.core.assetpacks.a_2) this.playCoreManager).c(packListener);
        return packListener;
    }

    /**
     * The callback is attached only as a success listener, so a failed task never reaches it.
     */
    public final void requestMobileDataConfirmation(Activity activity, IAssetPackManagerMobileDataConfirmationCallback callback) {
        ((com.google.android.play.core.assetpacks.a_2) this.playCoreManager).d(activity).addOnSuccessListener(new MobileDataConfirmationListener(callback));
    }

    /**
     * All names go in one request, so AssetPackStatusListener receives one combined result or one
     * failure for the whole set.
     */
    public final void queryPackStatus(String[] packNames, IAssetPackManagerStatusQueryCallback callback) {
        List packList = Arrays.asList(packNames);
        com.google.android.play.core.assetpacks.a_2 managerImpl = (com.google.android.play.core.assetpacks.a_2) this.playCoreManager;
        ((L1.F0_2) managerImpl.j.a()).h(packList, new R2.c_2(managerImpl, 9), managerImpl.a_5.p()).addOnCompleteListener(new AssetPackStatusListener(packNames, callback));
    }

    public static L1.a_2 getPlayCoreManager(AssetPackManagerWrapper assetPackManagerWrapper) {
        return assetPackManagerWrapper.playCoreManager;
    }

    public static HashSet getPendingPacks(AssetPackManagerWrapper assetPackManagerWrapper) {
        return assetPackManagerWrapper.pendingPacks;
    }

    public static Object getListener(AssetPackManagerWrapper assetPackManagerWrapper) {
        return assetPackManagerWrapper.listener;
    }

    public static void setListener(AssetPackManagerWrapper assetPackManagerWrapper, Object obj) {
        assetPackManagerWrapper.listener = obj;
    }

    /**
     * Returns the c value of the found location, or an empty string when the pack is neither
     * stored nor installed with the app, or when a store lookup throws IOException.
     */
    public final String getPackPath(String packName) {
        L1.B location = null;
        com.google.android.play.core.assetpacks.a_2 managerImpl = (com.google.android.play.core.assetpacks.a_2) this.playCoreManager;
        L1.x_2 packStore = managerImpl.a_5;
        // Runs once: after the C0_2 task is submitted the manager's i flag is set, so later
        // lookups skip it.
        if (!managerImpl.i) {
            ((Executor) managerImpl.k.a()).execute(new L1.C0_2(managerImpl, 1));
            managerImpl.i = true;
        }

        boolean packStored;
        try {
            // An IOException while checking the store counts the same as the pack not being
            // stored.
            packStored = packStore.n(packName) != null;
        } catch (IOException e) {
            packStored = false;
        }

        if (packStored) {
            try {
                location = packStore.j(packName);
            } catch (IOException e) {
                location = null;
            }
        } else {
            // Fall back to the modules and splits installed with the app
            M1.c_2 packageSource = managerImpl.c;
            G3.a_2 logger = M1.c_2.c;
            PackageInfo packageInfo = null;
            try {
                PackageManager packageManager = packageSource.a.getPackageManager();
                // 128 is PackageManager.GET_META_DATA, which makes applicationInfo.metaData
                // available for the fused-modules lookup below.
                packageInfo = packageManager.getPackageInfo(packageSource.b, 128);
            } catch (PackageManager.NameNotFoundException e) {
                logger.d("App is not found in PackageManager");
            }

            HashSet<String> installedModules = new HashSet<>();
            if (packageInfo != null) {
                if (packageInfo.applicationInfo != null) {
                    BaseBundle bundle = packageInfo.applicationInfo.metaData;
                    HashSet<String> modules = new HashSet<>();
                    if (bundle != null) {
                        String string = bundle.getString("com.android.dynamic.apk.fused.modules");
                        if (string == null || string.isEmpty()) {
                            logger.a("App has no fused modules.");
                        } else {
                            // With limit -1 trailing empty pieces are kept, which is why the empty
                            // string is removed; "base,feature," yields base, feature and "",
                            // leaving only feature after both removals.
                            Collections.addAll(modules, string.split(",", -1));
                            modules.remove("");
                            modules.remove("base");
                        }
                    }
                    String[] splitNames = packageInfo.splitNames;
                    if (splitNames != null) {
                        logger.a("Adding splits from package manager: %s", Arrays.toString(splitNames));
                        Collections.addAll(modules, splitNames);
                    } else {
                        logger.a("No splits are found or app cannot be found in package manager.");
                    }

                    if (M1.b_2.a.get() != null) {
                        throw new ClassCastException();
                    }
                    // Configuration splits never count as packs: names such as config.en or
                    // feature.config.en are skipped.
                    for (String module : modules) {
                        if (!module.startsWith("config.") && !module.contains(".config.")) {
                            installedModules.add(module);
                        }
                    }
                }
            }

            // An installed module gets the shared L1.B.d location rather than a store entry.
            if (installedModules.contains(packName)) {
                location = L1.B.d;
            }
        }

        String path = location == null ? "" : location.c;
        return path;
    }

    /**
     * Submits the J3.a_2 task to the manager's executor and returns without waiting for it to
     * finish.
     */
    public final void removePack(String packName) {
        com.google.android.play.core.assetpacks.a_2 managerImpl = (com.google.android.play.core.assetpacks.a_2) this.playCoreManager;
        TaskCompletionSource taskCompletionSource = new TaskCompletionSource();
        ((Executor) managerImpl.k.a()).execute(new J3.a_2(managerImpl, packName, taskCompletionSource, false, 4));
        taskCompletionSource.getTask();
    }

    /**
     * Anything that is not an AssetPackListener is ignored; a matching listener is removed from
     * registry.d while the registry's monitor is held.
     */
    public final void unregisterListener(Object obj) {
        if (obj instanceof AssetPackListener) {
            AssetPackListener packListener = (AssetPackListener) obj;
            L1.t_2 registry = ((com.google.android.play.core.assetpacks.a_2) this.playCoreManager).b;
            synchronized (registry) {
                registry.a.f("unregisterListener");
                if (packListener == null) {
                    throw new NullPointerException("Unregistered Play Core listener should not be null.");
                }
                registry.d.remove(packListener);
                registry.a();
            }
        }
    }
}
