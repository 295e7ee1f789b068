/*
 * A platform fragment with no view, attached to an activity so that its lifecycle events and
 * activity results reach the listeners held in a LifecycleDispatcher. getOrCreate keeps one
 * instance per activity by finding it under its class-name tag, and callers then register on
 * getDispatcher. The dispatcher is created on first request, so the callbacks forward nothing
 * before that.
 */
package com.sf.sdk.lifecycle3;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

public class ActivityLifecycleFragment extends Fragment {
    private LifecycleDispatcher dispatcher;

    public LifecycleDispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new LifecycleDispatcher();
        }
        return dispatcher;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (dispatcher != null) {
            dispatcher.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dispatcher != null) {
            dispatcher.dispatchDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dispatcher != null) {
            dispatcher.dispatchPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dispatcher != null) {
            dispatcher.dispatchResume();
        }
    }

    /**
     * The tag lookup returns an instance added by an earlier call. commitAllowingStateLoss lets
     * the add go through even after the activity has saved its state, and
     * executePendingTransactions applies it at once, so the next call finds it by tag instead of
     * adding a second one.
     */
    public static ActivityLifecycleFragment getOrCreate(Activity activity) {
        FragmentManager fragmentManager = activity.getFragmentManager();
        ActivityLifecycleFragment headlessFragment =
                (ActivityLifecycleFragment) fragmentManager.findFragmentByTag(ActivityLifecycleFragment.class.getCanonicalName());
        if (headlessFragment == null) {
            headlessFragment = new ActivityLifecycleFragment();
            fragmentManager.beginTransaction().add(android.R.id.content, headlessFragment, ActivityLifecycleFragment.class.getCanonicalName()).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return headlessFragment;
    }
}
