package com.sf.sdk.listeners;

import com.sf.sdk.ads.SFAd;
import com.sf.sdk.ads.SFAdRevenue;

/**
 * Notified when an ad has earned revenue.
 */
public interface SFAdRevenueListener {

    /**
     * @param ad      The ad that earned the revenue.
     * @param revenue The revenue paid for it.
     */
    void onAdRevenuePaid(SFAd ad, SFAdRevenue revenue);
}
