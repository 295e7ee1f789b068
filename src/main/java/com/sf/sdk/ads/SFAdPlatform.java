/*
 * String constants naming ad platforms, checked by lint through @StringDef;
 * SFAdManager.setTestAdPlatform takes one of them.
 */
package com.sf.sdk.ads;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.SOURCE )
@StringDef( {
	SFAdPlatform.ADMOB,
	SFAdPlatform.MAX,
	SFAdPlatform.MIXED
} )
public @interface SFAdPlatform {
	String ADMOB = "AdMob";
	String MAX   = "MAX";
	String MIXED = "Mixed";
}
