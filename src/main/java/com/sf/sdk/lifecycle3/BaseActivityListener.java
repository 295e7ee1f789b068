package com.sf.sdk.lifecycle3;

import android.content.Intent;

/**
 * ActivityResultRegistry with empty bodies; subclasses override the events they need.
 */
public class BaseActivityListener implements ActivityResultRegistry {

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
