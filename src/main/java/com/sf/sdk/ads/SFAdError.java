/*
 * Read-only ad error details, including the mediated network's own code and message.
 */
package com.sf.sdk.ads;

public interface SFAdError {

	int getCode();

	String getMessage();

	long getLatencyMillis();

	int getMediationNetworkErrorCode();

	String getMediationNetworkErrorMessage();

}
