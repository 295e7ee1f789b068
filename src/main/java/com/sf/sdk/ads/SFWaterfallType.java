/*
 * String constants naming waterfall types, one per ad format; @StringDef with source retention
 * lets lint check annotated String values at compile time only.
 */
package com.sf.sdk.ads;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.SOURCE )
@StringDef( {
	SFWaterfallType.BANNER,
	SFWaterfallType.INTERSTITIAL,
	SFWaterfallType.REWARDED,
	SFWaterfallType.APP_OPEN,
	SFWaterfallType.NATIVE
} )
public @interface SFWaterfallType {
	String BANNER       = "Banner";
	String INTERSTITIAL = "Interstitial";
	String REWARDED     = "Rewarded";
	String APP_OPEN     = "AppOpen";
	String NATIVE       = "Native";
}
