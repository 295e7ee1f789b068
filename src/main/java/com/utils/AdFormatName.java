/*
 * An annotation type kept only in source that holds the ad format names as string constants, each
 * equal to its own constant's name.
 */
package com.utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AdFormatName {
    String LEADER = "LEADER";
    String INTERSTITIAL = "INTERSTITIAL";
    String REWARDED = "REWARDED";
    String BANNER = "BANNER";
    String MREC = "MREC";
    String APP_OPEN = "APP_OPEN";
    String NATIVE = "NATIVE";
    String REWARDED_INTERSTITIAL = "REWARDED_INTERSTITIAL";

}
