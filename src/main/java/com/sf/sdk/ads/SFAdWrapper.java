/*
 * Contract for one ad of any format: load it, check whether it is ready or loading, show it for a
 * placement, and destroy it. Banners add visibility and auto-refresh controls, and native ads take
 * a layout template when shown.
 */
package com.sf.sdk.ads;

import android.content.Context;

import com.sf.sdk.data.SFAdRequest;
import com.sf.sdk.listeners.SFAdListener;
import com.sf.sdk.listeners.SFAdRevenueListener;

public interface SFAdWrapper {

	boolean isAdViewAd();

	boolean isFullscreenAd();

	boolean isNativeAd();

	void loadAd();

	void showAd( String placement );

	void showNativeAd( String placement, SFNativeAdTemplate sfNativeAdTemplate );

	void dismissNativeAd();

	void destroy();

	boolean isReady();

	boolean isLoading();

	boolean isDestroyed();

	void setBannerVisibility( boolean isVisible );

	boolean isBannerVisible();

	void setBannerAutoRefresh( boolean enabled );

	boolean isBannerAutoRefresh();

	Context getContext();

	void setPlacement( String placement );

	String getAdFormat();

	String getPlatform();

	String getAdUnitId();

	/**
	 * Typed as Object, so a caller needs a cast to use the underlying ad.
	 */
	Object getAd();

	void setAdListener( SFAdListener listener );

	void setAdRevenueListener( SFAdRevenueListener listener );

	void setAdRequest( SFAdRequest request );

	/**
	 * @return waterfall
	 */
	String getWaterfall();

}
