/*
 * Wraps either a platform fragment or a support fragment behind one API, so callers can start
 * activities for a result and reach the lifecycle dispatcher without knowing which kind the
 * activity hosts. of() picks the kind from the activity and attaches the matching headless
 * fragment. Results of activities started here come back to that fragment's onActivityResult,
 * which forwards them to the dispatcher returned by getDispatcher.
 */
package com.sf.sdk.lifecycle3;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.safedk.android.utils.Logger;

public final class FragmentDelegate {

    /**
     * Each constructor sets only one of these two fields. Methods check supportFragment first and
     * otherwise use fragment.
     */
    private Fragment fragment;
    private androidx.fragment.app.Fragment supportFragment;
    private LifecycleDispatcher dispatcher;

    public FragmentDelegate(Fragment fragment) {
        this.fragment = fragment;
    }

    public FragmentDelegate(androidx.fragment.app.Fragment supportFragment) {
        this.supportFragment = supportFragment;
    }

    public Activity getActivity() {
        if (supportFragment != null) {
            return supportFragment.getActivity();
        }
        return fragment.getActivity();
    }

    public Fragment getFragment() {
        return fragment;
    }

    public androidx.fragment.app.Fragment getSupportFragment() {
        return supportFragment;
    }

    public LifecycleDispatcher getDispatcher() {
        // Uses the wrapped fragment's own dispatcher when it is one of the headless lifecycle
        // fragments, so listeners get its forwarded callbacks. For any other fragment it returns a
        // dispatcher held by this delegate, which no fragment callback feeds.
        if (supportFragment instanceof SupportLifecycleFragment) {
            return ((SupportLifecycleFragment) supportFragment).getDispatcher();
        } else if (fragment instanceof ActivityLifecycleFragment) {
            return ((ActivityLifecycleFragment) fragment).getDispatcher();
        }
        if (dispatcher == null) {
            dispatcher = new LifecycleDispatcher();
        }
        return dispatcher;
    }

    public void startActivityForResult2(Intent intent, int requestCode) {
        if (supportFragment != null) {
            startFromSupportFragment(supportFragment, intent, requestCode);
        } else {
            startFromFragment(fragment, intent, requestCode);
        }
    }

    public boolean isAdded() {
        // Counts the fragment as attached whenever it is neither being removed nor detached.
        if (supportFragment != null) {
            return !supportFragment.isRemoving() && !supportFragment.isDetached();
        }
        return !fragment.isRemoving() && !fragment.isDetached();
    }

    @NonNull
    public static FragmentDelegate of(Activity activity) {
        if (activity instanceof FragmentActivity) {
            return new FragmentDelegate(SupportLifecycleFragment.getOrCreate((FragmentActivity) activity));
        } else {
            return new FragmentDelegate(ActivityLifecycleFragment.getOrCreate(activity));
        }
    }

    public static void startFromFragment(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is ignored: nothing starts and no error is raised.
        if (intent == null) return;
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startFromSupportFragment(androidx.fragment.app.Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) return;
        fragment.startActivityForResult(intent, requestCode);
    }
}
