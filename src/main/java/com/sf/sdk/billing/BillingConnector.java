/*
 * Keeps one Play BillingClient connected for the SDK and reports the outcome to a BillingListener.
 * connect stores the context and both listeners, resets the retry count, builds a client and
 * starts the connection. Play's setup and disconnect callbacks then come back through
 * onSetupFinished and onDisconnected. Failed setups and disconnects go through scheduleRetry,
 * which posts the shared reconnectTask on the main thread with growing delays, at most three times
 * between connect calls. The connecting flag and retryCount are shared by all these paths, and the
 * client stays in its field until connect drops it.
 */
package com.sf.sdk.billing;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.sf.sdk.common.log.Logger;
import com.sf.sdk.service.AppExecutors;

import java.util.concurrent.TimeUnit;

public class BillingConnector {
    /**
     * Caps the number of retries scheduled between connect calls, and also the exponent of the
     * retry delay.
     */
    private static final int MAX_RETRY_COUNT = 3;
    private Context context;
    private BillingClient billingClient;
    private BillingListener listener;
    private PurchasesUpdatedListener purchasesListener;
    /**
     * True from startConnection until setup finishes or a retry is scheduled. connect returns
     * early while it is set, but a retry waiting out its delay does not block a new connect.
     */
    private boolean connecting;
    /**
     * Retries scheduled since the last connect. It is reset only there, so disconnects after a
     * successful setup draw on the same budget of three.
     */
    private int retryCount = 0;
    /**
     * One shared instance, so removeCallbacks can cancel a pending reconnect before another is
     * posted or once a setup result arrives.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            startConnection();
        }
    };

    /**
     * Called on a failed setup, on a disconnect and when startConnection throws. With retryCount
     * already at 3 it only clears connecting and schedules nothing.
     */
    private void scheduleRetry() {
        connecting = false;
        if (retryCount < MAX_RETRY_COUNT) {
            ++retryCount;
            // exponential backoff: 2s, 4s, 8s
            long delay = TimeUnit.SECONDS.toMillis((long) Math.pow(2.0, Math.min(retryCount, MAX_RETRY_COUNT)));
            // Removing first leaves at most one reconnect pending, even when a disconnect and a
            // failed setup both schedule one.
            AppExecutors.removeCallbacks(reconnectTask);
            AppExecutors.postDelayedToMainThread(reconnectTask, delay);
        }
    }

    private void startConnection() {
        try {
            connecting = true;
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    BillingConnector.this.onDisconnected();
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    onSetupFinished(billingResult);
                }
            });
        } catch (Exception e) {
            // A throw counts as a failed attempt and uses the same retry budget, without telling
            // the listener.
            scheduleRetry();
        }
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    public boolean isReady() {
        return billingClient != null && billingClient.isReady();
    }

    private void createClient() {
        // Built when there is none; connect() drops an ended client, which cannot be reused.
        if (billingClient == null) {
            // The purchase listener set here receives purchase updates for this client; pending
            // purchases are enabled for one-time products only.
            billingClient = BillingClient.newBuilder(this.context)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .setListener(this.purchasesListener)
                    .enableAutoServiceReconnection()
                    .build();
        }
    }

    public void connect(@NonNull final Context context, @NonNull BillingListener listener, @NonNull PurchasesUpdatedListener purchasesListener) {
        if (connecting) {
            return;
        }
        // A ready client is kept as it is, and the new context and listeners are not stored.
        if (billingClient != null && billingClient.isReady()) {
            Logger.e("SFSDK", "Google BillingClient is ready.");
            return;
        }
        try {
            if (billingClient != null) {
                // An existing client that is not ready is ended and dropped before connecting again.
                billingClient.endConnection();
                billingClient = null;
            }
            this.context = context;
            this.listener = listener;
            this.purchasesListener = purchasesListener;
            // Each connect gets a fresh budget of three retries.
            retryCount = 0;
            createClient();
            startConnection();
            Logger.i("SFSDK", "Google BillingClient starts connecting...");
        } catch (Exception e) {
            // Clearing the flag lets a later connect try again; the listener is not told of this
            // failure.
            connecting = false;
            Logger.e("SFSDK", "Failed to connect BillingClient", e);
        }
    }

    public void endConnection() {
        // Ends only a ready client and keeps the reference. A later connect finds it not ready,
        // then ends and drops it.
        boolean ready = billingClient != null && billingClient.isReady();
        if (ready) {
            Logger.i("SFSDK", "Google BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    private void onSetupFinished(@NonNull BillingResult billingResult) {
        connecting = false;
        // Any setup result cancels a reconnect still pending.
        AppExecutors.removeCallbacks(reconnectTask);

        int resultCode = billingResult.getResponseCode();
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            Logger.i("SFSDK", "Google BillingClient is ready.");
            if (listener != null) {
                listener.onClientReady(billingClient);
            }
        } else {
            Logger.e("SFSDK", "Google BillingClient setup failed. code:" + resultCode + ", message:" + billingResult.getDebugMessage());
            // Example: after connect and three failed retries retryCount is 3, so the fourth
            // failed setup skips the retry and calls onClientFailed.
            if (retryCount < MAX_RETRY_COUNT) {
                scheduleRetry();
                return;
            }
            if (listener != null) {
                listener.onClientFailed();
            }
        }
    }

    /**
     * Only schedules a retry; the listener hears nothing of the disconnect.
     */
    private void onDisconnected() {
        Logger.i("SFSDK", "Google BillingClient service disconnected.");
        scheduleRetry();
    }
}
