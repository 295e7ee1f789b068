package com.sf.sdk.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.admanager.internal.SFAdManagerImpl;
import com.sf.sdk.data.SFAdRequest;
import com.sf.sdk.data.SFAdSettings;
import com.sf.sdk.listeners.SFAdInitializationListener;
import com.sf.sdk.listeners.SFAdListener;
import com.sf.sdk.listeners.SFAdRevenueListener;

public abstract class SFAdManager {

	/**
	 * Local AdManager singleton
	 */
	public static SFAdManager getInstance() {
		// Every call returns whatever instance the implementation holds; this abstract type keeps
		// no state itself.
		return SFAdManagerImpl.getInstance();
	}

	/**
	 * Set the AdListener instance which will be notified of ad status events.
	 */
	public abstract void setAdListener( SFAdListener listener );

	public abstract void setAdRevenueListener( SFAdRevenueListener listener );

	/**
	 * Lint flags strings outside SFAdPlatform, but any String still compiles and is passed at
	 * runtime.
	 */
	public abstract void setTestAdPlatform( @SFAdPlatform String adPlatform );

	/**
	 * Initialize the ad SDKs. This method takes {@link SFAdSettings} to set any app
	 * specific settings.
	 */
	public abstract void initializeSdk( final SFAdSettings settings );

	public abstract void initializeSdk( final SFAdSettings settings, SFAdInitializationListener adInitializationListener );

	/**
	 * Initialize the ad SDKs. This method will use defaults for app specific settings.
	 */
	public abstract void initializeSdk();

	public abstract boolean isInitialized();

	public abstract void setAdAutoLoad( boolean autoLoad );

	public abstract SFAdWrapper createInterstitialAd();

	public abstract SFAdWrapper createRewardedAd();

	public abstract SFAdWrapper createAppOpenAd();

	/**
	 * Banner is the only format created from a request; the other factories take no arguments.
	 */
	public abstract SFAdWrapper createBannerAd( @NonNull SFAdRequest request );

	public abstract SFAdWrapper createNativeAd();

	public abstract SFCmpService getCmpService();

	public abstract void destroy();

	public abstract void setUserIdentifier( String userIdentifier );

	/**
	 * Marked nullable, so callers must check the result before reading revenue from it.
	 */
	public @Nullable
	abstract SFAdRevenue getFirstAdRevenue( String adUnitId );

}
