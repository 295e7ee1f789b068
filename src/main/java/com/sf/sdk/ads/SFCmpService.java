package com.sf.sdk.ads;

import android.app.Activity;

import com.sf.sdk.listeners.SFCmpCompletedListener;
import com.sf.sdk.listeners.SFCmpLoadedListener;

public interface SFCmpService {

	/**
	 * Every method that presents a form needs an Activity to host it.
	 */
	void showConsentForm( Activity activity );

	void setCmpLoadedListener( SFCmpLoadedListener cmpLoadedListener );

	void setCmpCompletedListener( SFCmpCompletedListener cmpCompletedListener );

	/**
	 * This and showPrivacyOptionsForm take their callback per call; showConsentForm takes none and
	 * has no callback parameter.
	 */
	void launchConsentFlow( Activity activity, SFCmpCompletedListener launchConsentFlowCallback );

	void showPrivacyOptionsForm( Activity activity, SFCmpCompletedListener showPrivacyOptionsCallback );

	void reset();

	boolean isEnabled();

	boolean isConsentFormReady();

	boolean hasUserConsent();

	boolean canRequestAds();

	boolean isCmpSuSupported();

	/**
	 * Whether the user is required to view a privacy options form when accessing a
	 * privacy options entry point.
	 *
	 * @return true if required, false otherwise
	 */
	boolean isPrivacyOptionsRequired();

}
