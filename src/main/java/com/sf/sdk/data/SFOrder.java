/*
 * Holds one purchase order and moves it to and from org.json objects: the product, the price in
 * minor units, the player's role and server, and an optional platform result. The JSON constructor
 * and toJSONObject use the same keys, so an order can be rebuilt from its own output. One
 * difference is that null strings are dropped on write and come back as empty strings. orderType
 * and payType are neither read nor written by either method, so a rebuilt order always holds their
 * defaults of 1. formatPrice and both setPrice overloads work on the same long price field.
 */
package com.sf.sdk.data;

import com.sf.sdk.util.DecimalUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Java serialization covers every non-static field here, including orderResult, so SFOrderResult
 * must also be serializable for an instance to be written.
 */
public class SFOrder implements Serializable {
    private static final long serialVersionUID = -4874446542923682179L;
    /**
     * 商品标识
     */
    private String productID;
    /**
     * 商品名称
     */
    private String productName;
    /**
     * 商品描述
     */
    private String productDesc;
    /**
     * 数量
     */
    private int quantity = 1;
    /**
     * 商品价格，单位为分
     */
    private long price;
    /**
     * 货币代码
     */
    private String currency;
    /**
     * 角色名称
     */
    private String roleName;
    /**
     * 角色标识
     */
    private String roleID;
    /**
     * 角色等级
     */
    private String roleLevel;
    /**
     * 角色所属服务器名称
     */
    private String serverName;
    /**
     * 角色所属服务器 ID
     */
    private String serverID;
    /**
     * VIP 等级
     */
    private String vipLevel;
    /**
     * 透传参数
     */
    private String extra;
    /**
     * 订单类型，默认为 1
     */
    private int orderType = 1;

    /**
     * 游戏方订单标识
     */
    private String cpOrderID;

    /**
     * 支付结果回调通知 URL
     */
    private String payNotifyUrl;
    /**
     * 语言
     */
    private String language;
    /**
     * 支付类型，默认为 1
     */
    private int payType = 1;
    /**
     * 订单生成时间
     */
    private long orderTime;
    /**
     * 订单结果
     */
    private SFOrderResult orderResult;

    /**
     * Leaves strings null and numbers 0, except quantity, orderType and payType, which start at 1;
     * the setters fill in the rest.
     */
    public SFOrder() {
    }

    /**
     * Any key missing from json falls back to an org.json default: strings become "", price and
     * orderTime become 0, and quantity becomes 1, matching its field default. A null json throws
     * NullPointerException on the first read.
     */
    public SFOrder(JSONObject json) {
        productID = json.optString("productID");
        productName = json.optString("productName");
        productDesc = json.optString("productDesc");
        quantity = json.optInt("quantity", 1);
        price = json.optLong("price");
        currency = json.optString("currency");
        roleID = json.optString("roleID");
        roleName = json.optString("roleName");
        roleLevel = json.optString("roleLevel");
        serverID = json.optString("serverID");
        serverName = json.optString("serverName");
        vipLevel = json.optString("vipLevel");
        cpOrderID = json.optString("cpOrderID");
        payNotifyUrl = json.optString("payNotifyUrl");
        extra = json.optString("extra");
        language = json.optString("language");
        orderTime = json.optLong("orderTime");
        // orderResult stays null when the key is absent or not an object, because optJSONObject
        // then returns null. Each of the result's eight string fields likewise falls back to "".
        JSONObject resultJson = json.optJSONObject("orderResult");
        if (resultJson != null) {
            orderResult = new SFOrderResult();
            orderResult.setOrderID(resultJson.optString("orderID"));
            orderResult.setProductID(resultJson.optString("productID"));
            orderResult.setRealProductID(resultJson.optString("realProductID"));
            orderResult.setOrderResult(resultJson.optString("orderResult"));
            orderResult.setPlatformPrice(resultJson.optString("platformPrice"));
            orderResult.setPlatformCurrency(resultJson.optString("platformCurrency"));
            orderResult.setPlatformOrderId(resultJson.optString("platformOrderId"));
            orderResult.setPlatformProductId(resultJson.optString("platformProductId"));
        }
    }

    /**
     * Converts price from minor units to major units by dividing by 100, so a price of 1999 yields
     * 19.99. Quantity is not applied.
     */
    public double formatPrice() {
        return DecimalUtils.divideHalfUp(price, 100.0).doubleValue();
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getCurrency() {
        return currency;
    }

    public String getExtra() {
        return extra;
    }

    public String getLanguage() {
        return language;
    }

    public SFOrderResult getOrderResult() {
        return orderResult;
    }

    public long getOrderTime() {
        return orderTime;
    }

    public int getOrderType() {
        return orderType;
    }

    public String getPayNotifyUrl() {
        return payNotifyUrl;
    }

    public int getPayType() {
        return payType;
    }

    public long getPrice() {
        return price;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public String getProductID() {
        return productID;
    }

    public String getProductName() {
        return productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getRoleID() {
        return roleID;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setOrderResult(SFOrderResult orderResult) {
        this.orderResult = orderResult;
    }

    public void setOrderTime(long orderTime) {
        this.orderTime = orderTime;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPayNotifyUrl(String payNotifyUrl) {
        this.payNotifyUrl = payNotifyUrl;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public void setPrice(long price) {
        this.price = price;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    /**
     * putOpt skips null values, so unset string fields are left out rather than written as JSON
     * null. The numeric fields are primitives and so are always present, with price and orderTime
     * written as 0 when unset.
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("productID", productID);
            json.putOpt("productName", productName);
            json.putOpt("productDesc", productDesc);
            json.putOpt("quantity", quantity);
            json.putOpt("price", price);
            json.putOpt("currency", currency);
            json.putOpt("roleID", roleID);
            json.putOpt("roleName", roleName);
            json.putOpt("roleLevel", roleLevel);
            json.putOpt("serverID", serverID);
            json.putOpt("serverName", serverName);
            json.putOpt("vipLevel", vipLevel);
            json.putOpt("cpOrderID", cpOrderID);
            json.putOpt("payNotifyUrl", payNotifyUrl);
            json.putOpt("extra", extra);
            json.putOpt("language", language);
            json.putOpt("orderTime", orderTime);
            // The nested object uses the same eight keys that the JSON constructor reads back.
            if (orderResult != null) {
                JSONObject resultObj = new JSONObject();
                resultObj.putOpt("orderID", orderResult.getOrderID());
                resultObj.putOpt("productID", orderResult.getProductID());
                resultObj.putOpt("realProductID", orderResult.getRealProductID());
                resultObj.putOpt("orderResult", orderResult.getOrderResult());
                resultObj.putOpt("platformPrice", orderResult.getPlatformPrice());
                resultObj.putOpt("platformCurrency", orderResult.getPlatformCurrency());
                resultObj.putOpt("platformOrderId", orderResult.getPlatformOrderId());
                resultObj.putOpt("platformProductId", orderResult.getPlatformProductId());
                json.putOpt("orderResult", resultObj);
            }
        } catch (JSONException e) {
            // If a put throws, the stack trace is printed and the partly filled object is still
            // returned to the caller instead of an exception.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Parses an integer string in minor units, so "1999" sets price to 1999. A null, empty or
     * fractional value such as "19.99" throws NumberFormatException, which is caught here. price
     * then keeps its previous value and the caller gets no signal.
     */
    public void setPrice(String price) {
        try {
            this.price = Long.parseLong(price);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }
}
