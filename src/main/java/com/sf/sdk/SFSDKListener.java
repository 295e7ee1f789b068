package com.sf.sdk;

import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFUser;

/**
 * SDK 核心事件回调，覆盖初始化、登录、绑定、支付等关键节点。
 *
 *@see SFSimpleSDKListener 简化版回调
 */
public interface SFSDKListener {
    /**
     * 初始化成功。
     */
    void onInitSuccess();

    /**
     * 初始化失败。
     *
     * @param code          错误码
     * @param errorMessage  错误描述
     */
    void onInitFailed(int code, String errorMessage);

    /**
     * 登录成功，将返回包含用户信息的 {@link SFUser}，需等待网络确认。
     *
     * @param sfUser 玩家账号信息
     */
    void onLoginSuccessWaitForNetwork(SFUser sfUser);

    /**
     * 登录成功，将返回包含用户信息的 {@link SFUser}。
     *
     * @param sfUser 玩家账号信息
     */
    void onLoginSuccess(SFUser sfUser);

    /**
     * 登录失败。
     *
     * @param code          错误码
     * @param errorMessage  错误描述
     */
    void onLoginFailed(int code, String errorMessage);

    /**
     * 账号绑定成功。
     */
    void onLinkSuccess(SFUser sfUser);

    /**
     * 注销账号成功
     */
    void onDeleted();

    /**
     * 账号绑定失败。
     *
     * @param code          错误码
     * @param errorMessage  错误描述
     */
    void onLinkFailed(int code, String errorMessage);

    /**
     * 支付成功。
     *
     * @param sfOrder 订单信息
     */
    void onPaymentSuccess(SFOrder sfOrder);

    /**
     * 支付失败或被取消。
     *
     * @param code          错误码
     * @param errorMessage  错误描述
     */
    void onPaymentFailed(int code, String errorMessage);

    /**
     * 玩家登出账号。
     */
    void onLogout();

    /**
     * 玩家选择退出游戏。
     */
    void onExitGame();
}
