/*
 * Read-only revenue data for an ad: amount, precision, formatted text and currency.
 */
package com.sf.sdk.ads;

public interface SFAdRevenue {

    String getRevenuePrecision();

    double getRevenue();

    String formatRevenue();

    int getRevenueNumber();

    String getCurrencyCode();

}
