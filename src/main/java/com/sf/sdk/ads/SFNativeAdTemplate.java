/*
 * Immutable description of how to lay out a native ad: a container FrameLayout, a layout resource,
 * and a view id for each ad element. The Builder takes the two required values in its constructor,
 * collects optional view ids through chained setters, and build() copies them into the template's
 * final fields. Any id left unset stays -1. SFAdWrapper.showNativeAd takes such a template
 * together with a placement.
 */
package com.sf.sdk.ads;

import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;

public class SFNativeAdTemplate {

	/**
	 * Kept by reference; nothing in this class inflates the layout into it or attaches views.
	 */
	private final FrameLayout container;
	private final int         layoutResourceId;
	private final int         iconImageViewId;
	private final int         titleTextViewId;
	private final int         bodyTextViewId;
	private final int         advertiserTextViewId;
	private final int         storeTextViewId;
	private final int         priceTextViewId;
	private final int         starRatingViewId;
	private final int         callToActionViewId;
	private final int         mediaContentViewId;
	private final int         optionsContentViewId;
	private final int         nativeAdCloseViewId;

	/**
	 * Private, so instances come only from Builder.build(); every builder field is copied, so
	 * later setter calls on the builder do not alter a template already built.
	 */
	private SFNativeAdTemplate( Builder builder ) {
		container = builder.container;
		layoutResourceId = builder.layoutResourceId;
		iconImageViewId = builder.iconImageViewId;
		titleTextViewId = builder.titleTextViewId;
		bodyTextViewId = builder.bodyTextViewId;
		advertiserTextViewId = builder.advertiserTextViewId;
		storeTextViewId = builder.storeTextViewId;
		priceTextViewId = builder.priceTextViewId;
		starRatingViewId = builder.starRatingViewId;
		callToActionViewId = builder.callToActionViewId;
		mediaContentViewId = builder.mediaContentViewId;
		optionsContentViewId = builder.optionsContentViewId;
		nativeAdCloseViewId = builder.nativeAdCloseViewId;
	}

	public FrameLayout getContainer() {
		return container;
	}

	public int getLayoutResourceId() {
		return layoutResourceId;
	}

	public int getIconImageViewId() {
		return iconImageViewId;
	}

	public int getTitleTextViewId() {
		return titleTextViewId;
	}

	public int getBodyTextViewId() {
		return bodyTextViewId;
	}

	public int getAdvertiserTextViewId() {
		return advertiserTextViewId;
	}

	public int getStoreTextViewId() {
		return storeTextViewId;
	}

	public int getPriceTextViewId() {
		return priceTextViewId;
	}

	public int getStarRatingViewId() {
		return starRatingViewId;
	}

	public int getCallToActionViewId() {
		return callToActionViewId;
	}

	public int getMediaContentViewId() {
		return mediaContentViewId;
	}

	public int getOptionsContentViewId() {
		return optionsContentViewId;
	}

	public int getNativeAdCloseViewId() {
		return nativeAdCloseViewId;
	}

	/**
	 * A builder can be reused: each build() call makes a new template from the builder's current
	 * values, so templates built before and after a setter call differ only in that id.
	 */
	public static final class Builder {

		/**
		 * No null or zero check is made here, so whatever is passed reaches the template
		 * unchanged.
		 */
		public Builder( FrameLayout container, @LayoutRes int layoutResourceId ) {
			this.container = container;
			this.layoutResourceId = layoutResourceId;
		}

		private final FrameLayout container;
		private final int         layoutResourceId;
		/**
		 * -1 marks an id that was never set; for example, building with only
		 * setTitleTextViewId(R.id.title) leaves getIconImageViewId() returning -1.
		 */
		private       int         iconImageViewId      = -1;
		private       int         titleTextViewId      = -1;
		private       int         bodyTextViewId       = -1;
		private       int         advertiserTextViewId = -1;
		private       int         storeTextViewId      = -1;
		private       int         priceTextViewId      = -1;
		private       int         starRatingViewId     = -1;
		private       int         callToActionViewId   = -1;
		private       int         mediaContentViewId   = -1;
		private       int         optionsContentViewId = -1;
		private       int         nativeAdCloseViewId  = -1;

		/**
		 * Each setter overwrites any earlier value and returns this for chaining; ids are not
		 * validated.
		 */
		public Builder setIconImageViewId( @IdRes int iconImageViewId ) {
			this.iconImageViewId = iconImageViewId;
			return this;
		}

		public Builder setTitleTextViewId( @IdRes int titleTextViewId ) {
			this.titleTextViewId = titleTextViewId;
			return this;
		}

		public Builder setBodyTextViewId( @IdRes int bodyTextViewId ) {
			this.bodyTextViewId = bodyTextViewId;
			return this;
		}

		public Builder setAdvertiserTextViewId( @IdRes int advertiserTextViewId ) {
			this.advertiserTextViewId = advertiserTextViewId;
			return this;
		}

		public Builder setStoreTextViewId( @IdRes int storeTextViewId ) {
			this.storeTextViewId = storeTextViewId;
			return this;
		}

		public Builder setPriceTextViewId( @IdRes int priceTextViewId ) {
			this.priceTextViewId = priceTextViewId;
			return this;
		}

		public Builder setStarRatingViewId( @IdRes int starRatingViewId ) {
			this.starRatingViewId = starRatingViewId;
			return this;
		}

		public Builder setCallToActionViewId( @IdRes int callToActionViewId ) {
			this.callToActionViewId = callToActionViewId;
			return this;
		}

		public Builder setMediaContentViewId( @IdRes int mediaContentViewId ) {
			this.mediaContentViewId = mediaContentViewId;
			return this;
		}

		public Builder setOptionsContentViewId( @IdRes int optionsContentViewId ) {
			this.optionsContentViewId = optionsContentViewId;
			return this;
		}

		public Builder setNativeAdCloseViewId( int nativeAdCloseViewId ) {
			this.nativeAdCloseViewId = nativeAdCloseViewId;
			return this;
		}

		public SFNativeAdTemplate build() {
			return new SFNativeAdTemplate( this );
		}
	}
}
