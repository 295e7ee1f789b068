/*
 * Keeps a duplicate-free list of listeners and runs an action on each on the main thread, logging
 * a listener's exception so the rest still run.
 */
package com.sf.sdk.internal;

import com.sf.sdk.SFConsumer;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.service.AppExecutors;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SFListenerRegistry<T> {
    /**
     * The copy-on-write list lets add and clear run while a notification loop iterates over its
     * own snapshot.
     */
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final String prefix;

    public SFListenerRegistry() {
        this("");
    }

    public SFListenerRegistry(String prefix) {
        this.prefix = prefix;
    }

    public void add(T listener) {
        if (listener == null) return;
        // Duplicates are judged by equals, so adding the same listener twice leaves one entry.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void clear() {
        listeners.clear();
    }

    public void notifyAll(SFConsumer<T> action) {
        if (listeners.isEmpty()) return;
        if (AppExecutors.isMainThread()) {
            notifyAll(listeners, action);
        } else {
            // Off the main thread, the list is read when the posted task runs, so listeners added
            // before then are notified too.
            AppExecutors.executeOnMainThread(() -> notifyAll(listeners, action));
        }
    }

    private void notifyAll(List<T> listeners, SFConsumer<T> action) {
        for (T listener : listeners) {
            try {
                action.accept(listener);
            } catch (Exception e) {
                Logger.e("SFSDK", prefix + "Notify listener failed with exception: " + e.getMessage());
            }
        }
    }
}
