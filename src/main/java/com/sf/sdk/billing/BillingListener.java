/*
 * Callbacks for BillingConnector's setup: ready with the client, or failed.
 */
package com.sf.sdk.billing;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;

public interface BillingListener {

    void onClientReady(@Nullable BillingClient client);

    void onClientFailed();
}
