package com.sf.sdk.payment;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.sf.sdk.SFRequestResultListener;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.plugin.Plugin;

import java.util.List;

import org.json.JSONObject;

/**
 * Payment plugin contract. PaymentManager calls initialize on start, attach per activity, payOrder
 * after OrderApi creates the order, and destroy on teardown.
 */
public interface PaymentComponent extends Plugin {

    void initialize();

    void attach(Activity activity);

    void handleOrder(SFOrder sfOrder);

    PurchaseRecord parseOrder(JSONObject orderJson);

    void payOrder(Activity activity, SFOrder sfOrder);

    void payWithListener(Activity activity, @Nullable SFRequestResultListener<String> listener);

    void setProductIds(List<String> productIds);

    /**
     * Drops the product ids still waiting to be queried.
     */
    void clearProducts();

    /**
     * Whether the payment process is going on
     *
     * @return If true, indicates that the payment process is going on and the new payment is prohibited
     */
    boolean isProcessing();

    /**
     * Drops the in-memory payment state and keeps the connection.
     */
    void release();

    void destroy();
}
