package com.sf.sdk.lifecycle3;

import android.content.Intent;

/**
 * Receives the lifecycle events and activity results of a lifecycle fragment through its
 * LifecycleDispatcher. Not the androidx class of the same name.
 */
public interface ActivityResultRegistry {
    void onResume();

    void onPause();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
