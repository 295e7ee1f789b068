/*
 * String constants naming ad formats; @StringDef lets lint reject other strings wherever
 * SFAdFormat is annotated, and source retention drops the annotation after compiling.
 */
package com.sf.sdk.ads;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention( RetentionPolicy.SOURCE )
@StringDef( {
	SFAdFormat.BANNER,
	SFAdFormat.INTERSTITIAL,
	SFAdFormat.REWARDED,
	SFAdFormat.APP_OPEN,
	SFAdFormat.NATIVE
} )
public @interface SFAdFormat {
	String BANNER       = "Banner";
	String INTERSTITIAL = "Interstitial";
	String REWARDED     = "Rewarded";
	String APP_OPEN     = "AppOpen";
	String NATIVE       = "Native";
}
