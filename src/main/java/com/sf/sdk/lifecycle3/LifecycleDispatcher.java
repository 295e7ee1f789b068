/*
 * Holds listeners and passes each lifecycle event and activity result to all of them, in the order
 * they were registered.
 */
package com.sf.sdk.lifecycle3;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LifecycleDispatcher {
    /**
     * Copy-on-write storage lets a listener add or remove listeners during a dispatch. Each loop
     * walks a snapshot, so such changes apply from the next event.
     */
    private final List<ActivityResultRegistry> listeners = new CopyOnWriteArrayList<>();

    public void addListener(ActivityResultRegistry listener) {
        // Adding the same listener twice has no extra effect.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityResultRegistry listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    public void dispatchResume() {
        for (ActivityResultRegistry listener : listeners) {
            listener.onResume();
        }
    }

    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (ActivityResultRegistry listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dispatchPause() {
        for (ActivityResultRegistry listener : listeners) {
            listener.onPause();
        }
    }

    public void dispatchDestroy() {
        for (ActivityResultRegistry listener : listeners) {
            listener.onDestroy();
        }
        // Once destroy is delivered the list is emptied, so later events reach nobody.
        listeners.clear();
    }
}
