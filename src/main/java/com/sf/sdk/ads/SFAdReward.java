/*
 * Reward data as a type string paired with an integer amount.
 */
package com.sf.sdk.ads;

public interface SFAdReward {

	String getType();

	int getAmount();

}
