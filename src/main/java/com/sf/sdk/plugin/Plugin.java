/*
 * Contract a plugin implements: initialize with context and type, report installation and
 * worker-thread readiness.
 */
package com.sf.sdk.plugin;

import android.content.Context;

import androidx.annotation.NonNull;

public interface Plugin {
    void initialize(@NonNull Context context,String type);
    boolean isInstalled();

    boolean isWorkerThreadReady();
}
