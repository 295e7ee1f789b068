/*
 * Integer constants for an ad's states, checked by lint through @IntDef.
 */
package com.sf.sdk.ads;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@IntDef( {
	SFAdStatus.LOAD_FAILED,
	SFAdStatus.INITIAL,
	SFAdStatus.LOADING,
	SFAdStatus.LOADED,
	SFAdStatus.DISPLAYED,
	SFAdStatus.DISPLAY_FAILED,
	SFAdStatus.DISMISSED
} )
@Retention( RetentionPolicy.SOURCE )
public @interface SFAdStatus {

	// Failure states are negative while the others run from 0 to 4, so any value below zero marks
	// a failed load or display.
	int LOAD_FAILED      = -1;
	// ad has not been loaded
	int INITIAL          = 0;
	int LOADING          = 1;
	// ad is loaded, ready for use
	int LOADED           = 2;
	int DISPLAYED        = 3;
	int DISPLAY_FAILED   = -2;
	int DISMISSED        = 4;
}
