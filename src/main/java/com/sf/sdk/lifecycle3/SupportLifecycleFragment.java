/*
 * The androidx counterpart of the platform lifecycle fragment: a fragment with no view, added to a
 * FragmentActivity, that forwards resume, pause, destroy and activity results to its
 * LifecycleDispatcher. getOrCreate returns the single instance stored under the class-name tag,
 * and callers register listeners through getDispatcher.
 */
package com.sf.sdk.lifecycle3;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SupportLifecycleFragment extends Fragment {

    /**
     * Created on the first getDispatcher call. Until then every callback below skips forwarding.
     */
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
     * Looks for an existing instance first, so repeated calls share one dispatcher. The add is
     * committed allowing state loss, so it still succeeds after onSaveInstanceState, and
     * executePendingTransactions makes the fragment findable by tag right away.
     */
    public static SupportLifecycleFragment getOrCreate(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        SupportLifecycleFragment headlessFragment =
                (SupportLifecycleFragment) fragmentManager.findFragmentByTag(SupportLifecycleFragment.class.getCanonicalName());
        if (headlessFragment == null) {
            headlessFragment = new SupportLifecycleFragment();

            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(android.R.id.content, headlessFragment, SupportLifecycleFragment.class.getCanonicalName());
            fragmentTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return headlessFragment;
    }
}
