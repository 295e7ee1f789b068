/*
 * Wraps the server's order endpoints: creating an order, checking and confirming store purchases,
 * updating platform pricing, reading order details and product IDs, and requesting refunds or
 * listing refund records. Each method builds one SignedApiRequest with form parameters, sends it,
 * and converts the reply's "data" field into a model object for the caller's ResultCallback.
 * Failures arriving in onFailed are forwarded unchanged, while a reply lacking the expected "data"
 * is reported as code -2 with a null message by most of the methods. The check and confirm calls
 * build their path from the review manager's store name.
 */
package com.sf.sdk.remote;

import com.sf.sdk.api.JsonCallback;
import com.sf.sdk.api.ResultCallback;
import com.sf.sdk.api.SignedApiRequest;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderRecord;
import com.sf.sdk.data.SFOrderResult;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.model.CheckResult;
import com.sf.sdk.model.PurchaseRecord;
import com.sf.sdk.session.SdkPlatform;
import com.sf.sdk.util.DeviceIdentity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Remote API for order and refund operations.
 */
public class OrderApi {

    /**
     * Create a new order on the server.
     *
     * @param order    order description object
     * @param uid      user ID
     * @param callback result callback with the created order result
     */
    public static void createOrder(SFOrder order, String uid,
                                   ResultCallback<SFOrderResult> callback) {
        // channelID is sent as the literal "0" and deviceID comes from DeviceIdentity rather than
        // the order; every other field is copied from the SFOrder, with pay type, order type and
        // price converted through String.valueOf.
        new SignedApiRequest.Builder("/order/create")
                .addParam("uid", uid)
                .addParam("channelID", "0")
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .addParam("payType", String.valueOf(order.getPayType()))
                .addParam("orderType", String.valueOf(order.getOrderType()))
                .addParam("cpOrderID", order.getCpOrderID())
                .addParam("extra", order.getExtra())
                .addParam("payNotifyUrl", order.getPayNotifyUrl())
                .addParam("price", String.valueOf(order.getPrice()))
                .addParam("currency", order.getCurrency())
                .addParam("productID", order.getProductID())
                .addParam("productName", order.getProductName())
                .addParam("productDesc", order.getProductDesc())
                .addParam("serverID", order.getServerID())
                .addParam("serverName", order.getServerName())
                .addParam("roleID", order.getRoleID())
                .addParam("roleName", order.getRoleName())
                .addParam("roleLevel", order.getRoleLevel())
                .addParam("vip", order.getVipLevel())
                .build()
                .post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        // optJSONObject yields null when "data" is absent or not an object, and
                        // that case is reported as -2 instead of throwing.
                        JSONObject data = root.optJSONObject("data");
                        if (data == null) {
                            callback.onFailed(-2, null);
                            return;
                        }

                        SFOrderResult result = new SFOrderResult();
                        // getString throws JSONException when orderID, productID or realProductID
                        // is missing, so these three are required in the reply, while orderResult
                        // falls back to an empty string through optString.
                        result.setOrderID(data.getString("orderID"));
                        result.setProductID(data.getString("productID"));
                        result.setRealProductID(data.getString("realProductID"));
                        result.setOrderResult(data.optString("orderResult"));
                        callback.onSuccess(result);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Check whether an order has been marked complete on the server.
     *
     * @param uid           user ID
     * @param orderId       order ID
     * @param purchaseData  purchase data from the payment channel
     * @param callback      result callback with completion status
     */
    public static void checkOrderComplete(final String uid, final String orderId,
                                          final PurchaseRecord purchaseData,
                                          final ResultCallback<CheckResult> callback) {
        // The store name is lower-cased to form a path segment, so a store named "AbcStore" gives
        // the suffix "/order/complete/abcstore/check"; a null store name would throw
        // NullPointerException before any request is sent.
        String reviewId = SdkPlatform.getInstance().getReviewManager().getStoreName().toLowerCase();
        String urlSuffix = "/order/complete/" + reviewId + "/check";

        // Check and confirm send the same six parameters: the purchase's product ID, purchase
        // token and platform order ID as separate fields, alongside the whole record serialized by
        // toJsonString.
        new SignedApiRequest.Builder(urlSuffix)
                .addParam("uid", uid)
                .addParam("orderID", orderId)
                .addParam("realProductID", purchaseData.getProductId())
                .addParam("purchaseToken", purchaseData.getPurchaseToken())
                .addParam("platformOrderID", purchaseData.getOrderId())
                .addParam("purchaseOrder", purchaseData.toJsonString())
                .build()
                .post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        JSONObject data = root.optJSONObject("data");
                        // A reply with no data object gives -2 rather than a CheckResult, so the
                        // caller never receives a check state that was not in the reply.
                        if (data == null) {
                            callback.onFailed(-2, null);
                            return;
                        }

                        CheckResult completeResult = new CheckResult();
                        // getInt throws JSONException if checkState is missing or not convertible
                        // to an int, unlike the opt lookups used by other readers here.
                        completeResult.setCheckState(data.getInt("checkState"));
                        callback.onSuccess(completeResult);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Report that the order has been completed.
     *
     * @param uid          user ID
     * @param orderId      order ID
     * @param purchaseData purchase data from the payment channel
     * @param callback     result callback with completion status
     */
    public static void confirmOrderComplete(final String uid, final String orderId,
                                            final PurchaseRecord purchaseData,
                                            final ResultCallback<CheckResult> callback) {
        String reviewId = SdkPlatform.getInstance().getReviewManager().getStoreName().toLowerCase();
        // Unlike checkOrderComplete the path has no "/check" suffix, e.g.
        // "/order/complete/abcstore"; parameters and reply parsing are otherwise identical.
        String urlSuffix = "/order/complete/" + reviewId;

        new SignedApiRequest.Builder(urlSuffix)
                .addParam("uid", uid)
                .addParam("orderID", orderId)
                .addParam("realProductID", purchaseData.getProductId())
                .addParam("purchaseToken", purchaseData.getPurchaseToken())
                .addParam("platformOrderID", purchaseData.getOrderId())
                .addParam("purchaseOrder", purchaseData.toJsonString())
                .build()
                .post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        JSONObject data = root.optJSONObject("data");
                        if (data == null) {
                            callback.onFailed(-2, null);
                            return;
                        }

                        CheckResult completeResult = new CheckResult();
                        completeResult.setCheckState(data.getInt("checkState"));
                        callback.onSuccess(completeResult);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Upload the platform price and currency of an order.
     *
     * @param result   the order result containing platform pricing
     * @param callback result callback
     */
    public static void updateOrder(SFOrderResult result,
                                   ResultCallback<Void> callback) {
        // Only the order ID and the platform price and currency already stored on the
        // SFOrderResult are uploaded.
        new SignedApiRequest.Builder("/order/update")
                .addParam("orderID", result.getOrderID())
                .addParam("platformPrice", result.getPlatformPrice())
                .addParam("platformCurrency", result.getPlatformCurrency())
                .build()
                .post(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) {
                        // The reply body is ignored; any response that reaches onResponse counts
                        // as success and the caller gets null.
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Fetch full order details from the server for an existing order.
     *
     * @param uid      user ID
     * @param orderId  order ID
     * @param callback result callback with full order details
     */
    public static void fetchOrderDetails(final String uid, final String orderId,
                                         final ResultCallback<SFOrder> callback) {
        new SignedApiRequest.Builder("/order/details")
                .addParam("uid", uid)
                .addParam("orderID", orderId)
                .build()
                .post(new JsonCallback() {
                    @Override
                    public void onResponse(JSONObject root) {
                        JSONObject data = root.optJSONObject("data");
                        if (data == null) {
                            callback.onFailed(-2, null);
                            return;
                        }

                        // The order is built from the whole "data" object, then given an
                        // SFOrderResult whose order ID is the orderId passed in, not a value read
                        // from the reply.
                        SFOrder order = new SFOrder(data);
                        SFOrderResult orderResult = new SFOrderResult();
                        orderResult.setOrderID(orderId);
                        orderResult.setProductID(order.getProductID());
                        // Both product ID fields are set from the order's product ID, so
                        // realProductID equals productID for orders loaded this way.
                        orderResult.setRealProductID(order.getProductID());
                        order.setOrderResult(orderResult);

                        callback.onSuccess(order);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }
                });
    }

    /**
     * Fetch the list of available product IDs from the server.
     *
     * @param callback result callback with the product ID list
     */
    public static void fetchProductIds(final ResultCallback<List<String>> callback) {
        new SignedApiRequest.Builder("/order/products")
                .build()
                .get(new JsonCallback() {

                    @Override
                    public void onResponse(JSONObject root) throws Exception {
                        JSONArray data = root.optJSONArray("data");
                        // A missing "data" array fails with -2, but an empty array succeeds with
                        // an empty list.
                        if (data == null) {
                            callback.onFailed(-2, null);
                            return;
                        }

                        List<String> productIds = new ArrayList<>(data.length());
                        for (int i = 0; i < data.length(); i++) {
                            // Elements are taken in array order with getString, which coerces
                            // non-string values to text.
                            productIds.add(data.getString(i));
                        }
                        callback.onSuccess(productIds);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        callback.onFailed(errorCode, message);
                    }

                });
    }

    /**
     * Request a refund from the server.
     *
     * @param accountType type of the account
     * @param uid          user ID
     * @param email        user name
     * @param password     account token
     * @param callback     result callback with the refund result, or null when the server returns none
     */
    public static void requestRefund(final int accountType, final String uid,
                                           final String email, final String password,
                                           final ResultCallback<SFRefund> callback) {
        // Parameter names differ from the Java arguments: password is sent as "token" and email as
        // "username", with the account type converted to text and the device ID added.
        new SignedApiRequest.Builder("/order/refund")
                .addParam("uid", uid)
                .addParam("token", password)
                .addParam("username", email)
                .addParam("accountType", String.valueOf(accountType))
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .build().post(new JsonCallback() {

            @Override
            public void onResponse(JSONObject root) {
                JSONObject data = root.optJSONObject("data");
                // Unlike the other readers, a missing "data" object is not an error: the caller
                // gets success with a null SFRefund.
                SFRefund refundResult = null;
                if (data != null) {
                    refundResult = new SFRefund();
                    // optDouble returns NaN when "money" is missing or not numeric, and optString
                    // returns an empty string for a missing "msg".
                    refundResult.setAmount(data.optDouble("money"));
                    refundResult.setMessage(data.optString("msg"));
                }
                callback.onSuccess(refundResult);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                callback.onFailed(errorCode, message);
            }

        });
    }

    /**
     * Fetch the list of refund records for a player.
     *
     * @param uid      user ID
     * @param callback result callback with the refund record list
     */
    public static void fetchRefundRecords(final String uid,
                                          final ResultCallback<List<SFOrderRecord>> callback) {
        new SignedApiRequest.Builder("/order/refundOrderList")
                .addParam("uid", uid)
                .addParam("deviceID", DeviceIdentity.getDeviceId())
                .build().post(new JsonCallback() {

            @Override
            public void onResponse(JSONObject root) {
                JSONArray dataArray = root.optJSONArray("data");
                // A missing or empty "data" array yields success with an empty, mutable list
                // instead of a failure.
                List<SFOrderRecord> evreyRecord = new ArrayList<>();
                if (dataArray != null
                        && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Each array position becomes one SFOrderRecord in the same order;
                        // optJSONObject gives null for a position that is not an object, and that
                        // null goes to the constructor as is.
                        SFOrderRecord item = new SFOrderRecord(dataArray.optJSONObject(i));
                        evreyRecord.add(item);
                    }
                }
                // Every reply that reaches onResponse ends here, so this method never reports -2;
                // only onFailed carries errors.
                callback.onSuccess(evreyRecord);
            }

            @Override
            public void onFailed(int errorCode, String message) {
                callback.onFailed(errorCode, message);
            }

        });
    }

}
