/*
 * Holds, in final fields, where and how to show an ad: the host Activity, a gravity, a size and an
 * optional container, filled in through the nested Builder.
 */
package com.sf.sdk.data;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

import com.sf.sdk.ads.SFAdSize;

public final class SFAdRequest {

    private final Activity activity;

    private final int gravity;

    private final SFAdSize adSize;

    private final ViewGroup adContainer;

    private SFAdRequest(Builder builder) {
        activity = builder.activity;
        gravity = builder.gravity;
        adSize = builder.adSize;
        adContainer = builder.adContainer;
    }

    public Activity getActivity() {
        return activity;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public SFAdSize getAdSize() {
        return adSize;
    }

    public int getGravity() {
        return gravity;
    }

    public static final class Builder {

        /**
         * The Activity is fixed when the Builder is created and has no setter.
         */
        private final Activity activity;

        private int gravity;

        private SFAdSize adSize;

        /**
         * No default, so getAdContainer returns null unless setAdContainer was called.
         */
        private ViewGroup adContainer;

        public Builder(Activity activity) {
            this.activity = activity;
            // The default gravity combines bottom and horizontal centering with a bitwise OR;
            // setGravity replaces the whole value, not one part.
            gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            adSize = SFAdSize.BANNER;
        }

        public SFAdRequest build() {
            return new SFAdRequest(this);
        }

        public Builder setAdContainer(ViewGroup adContainer) {
            this.adContainer = adContainer;
            return this;
        }

        public Builder setAdSize(SFAdSize adSize) {
            this.adSize = adSize;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }
    }

}
