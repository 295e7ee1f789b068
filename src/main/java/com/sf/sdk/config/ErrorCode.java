package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SFSDK 错误码.
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ErrorCode {
    /*
     * ==================================================
     * 系统及组件
     * ==================================================
     */

    /**
     * 正常
     */
    int SUCCESS = 0;

    /**
     * 远程调用异常或服务错误
     */
    int SERVER_ERROR = 1;

    /**
     * 无效参数
     */
    int INVALID = 2;

    /**
     * 没有操作权限
     */
    int NO_PERMISSION = 3;

    /**
     * 操作失败
     */
    int FAILED = -1;

    /**
     * 客户端数据错误
     */
    int DATA_ERROR = -2;

    /**
     * 网络错误
     */
    int NETWORK_ERROR = -3;

    /**
     * 数据解析错误
     */
    int PARSE_ERROR = -4;

    /**
     * 取消操作(客户端)
     */
    int CANCELED = -5;

    /*
     * ==================================================
     * 游戏服务器返回的业务错误码
     * ==================================================
     */

    /**
     * 游戏不存在
     */
    int GAME_NOT_EXISTS = 1001;

    /**
     * 账号不存在
     */
    int ACCOUNT_NOT_EXISTS = 1032;

    /**
     * 账号密码错误
     */
    int ACCOUNT_PASSWORD_WRONG = 1002;

    /**
     * 账号被禁用
     */
    int USER_FORBID = 1003;

    /**
     * 游客模式不可用
     */
    int VISITOR_CLOSED = 1004;

    /**
     * 游客数量已达上限
     */
    int VISITOR_MAXIMUM = 1005;

    /**
     * 平台登录失败
     */
    int PLATFORM_LOGIN_FAILED = 1006;

    // 邮箱相关
    /**
     * 邮箱不存在
     */
    int EMAIL_NOT_EXISTS = 1007;
    /**
     * 邮箱已使用
     */
    int EMAIL_ALREADY_USED = 1008;
    /**
     * 验证码错误
     */
    int VERIFY_CODE_ERROR = 1009;
    /**
     * 邮箱绑定失败
     */
    int EMAIL_BIND_FAILED = 1010;

    // 第三方账号相关
    /**
     * 账号已被使用
     */
    int ACCOUNT_ALREADY_USED = 1011;
    /**
     * 账号绑定失败
     */
    int ACCOUNT_BIND_FAILED = 1012;
    /**
     * 账号绑定不存在
     */
    int ACCOUNT_BIND_NOT_EXISTS = 1030;
    /**
     * 账号绑定角色已存在
     */
    int ACCOUNT_BIND_ROLE_EXISTS = 1029;
    /**
     * 账户登录账号不存在
     */
    int ACCOUNT_LOGIN_NOT_EXISTS = 1028;
    /**
     * 解绑失败
     */
    int ACCOUNT_UNBIND_FAILED = 1031;

    // 支付及充值相关
    /**
     * 暂未开启支付
     */
    int GAME_PAYMENT_CLOSED = 1013;
    /**
     * 商品不存在
     */
    int GAME_PRODUCT_NOT_EXISTS = 1014;
    /**
     * 商品价格不一致
     */
    int GAME_PRODUCT_PRICE_INVALID = 1015;
    /**
     * 订单不存在
     */
    int GAME_ORDER_NOT_EXISTS = 1016;
    /**
     * 订单校验失败
     */
    int GAME_ORDER_CHECK_FAILED = 1017;
    /**
     * 账户退款错误
     */
    int ACCOUNT_REFUND_FORBID = 1023;
    /**
     * 翻译失败
     */
    int TRANSLATE_FAILED = 1026;

    /**
     * 不支持的语言
     */
    int UNSUPPORTED_LANGUAGE = 1027;

    /**
     * 平台登录已取消
     */
    int PLATFORM_LOGIN_CANCELED = 1018;

    /*
     * ==================================================
     * Google计费相关（GOOGLE_BILLING_），从2000开始
     * ==================================================
     */

    /**
     * 成功
     */
    int GOOGLE_BILLING_OK = 2000;

    /**
     * 失败
     */
    int GOOGLE_BILLING_FAILED = 2001;

    /**
     * 网络错误
     */
    int GOOGLE_BILLING_NETWORK_ERROR = 2013;

    /**
     * 商品未拥有
     */
    int GOOGLE_BILLING_ITEM_NOT_OWNED = 2012;

    /**
     * 商品已拥有
     */
    int GOOGLE_BILLING_ITEM_ALREADY_OWNED = 2011;

    /**
     * 计费错误
     */
    int GOOGLE_BILLING_ERROR = 2010;

    /**
     * 开发者错误（应用配置错误）
     */
    int GOOGLE_BILLING_DEVELOPER_ERROR = 2009;

    /**
     * 商品不可用
     */
    int GOOGLE_BILLING_ITEM_UNAVAILABLE = 2008;

    /**
     * 计费服务不可用
     */
    int GOOGLE_BILLING_BILLING_UNAVAILABLE = 2007;

    /**
     * 服务不可用
     */
    int GOOGLE_BILLING_SERVICE_UNAVAILABLE = 2006;

    /**
     * 用户取消支付
     */
    int GOOGLE_BILLING_USER_CANCELED = 2005;

    /**
     * 服务连接断开
     */
    int GOOGLE_BILLING_SERVICE_DISCONNECTED = 2004;

    /**
     * 功能不支持
     */
    int GOOGLE_BILLING_FEATURE_NOT_SUPPORTED = 2003;

    /**
     * 服务连接超时
     */
    int GOOGLE_BILLING_SERVICE_TIMEOUT = 2002;

    /*
     * ==================================================
     * AppLovin MAX相关（MAX_），从5000开始
     * ==================================================
     */

    /**
     * 未指定错误
     */
    int MAX_UNSPECIFIED = 5000;

    /**
     * 广告未填充
     */
    int MAX_NO_FILL = 5001;

    /**
     * 广告加载失败
     */
    int MAX_AD_LOAD_FAILED = 5002;

    /**
     * 网络错误
     */
    int MAX_NETWORK_ERROR = 5003;

    /**
     * 网络超时
     */
    int MAX_NETWORK_TIMEOUT = 5004;

    /**
     * 无网络
     */
    int MAX_NO_NETWORK = 5005;

    /**
     * 全屏广告正在展示
     */
    int MAX_FULLSCREEN_AD_ALREADY_SHOWING = 5006;

    /**
     * 全屏广告未就绪
     */
    int MAX_FULLSCREEN_AD_NOT_READY = 5007;

    /**
     * 不存在上下文界面，请使用Activity上下文
     */
    int MAX_NO_ACTIVITY = 5008;

    /**
     * 已开启"不保留活动"
     */
    int MAX_DONT_KEEP_ACTIVITIES_ENABLED = 5009;

    /**
     * 全屏广告正在加载
     */
    int MAX_FULLSCREEN_AD_ALREADY_LOADING = 5010;

    /**
     * 全屏广告加载时正在展示全屏广告
     */
    int MAX_FULLSCREEN_AD_LOAD_WHILE_SHOWING = 5011;

    /**
     * 无效的广告ID
     */
    int MAX_INVALID_AD_UNIT_ID = 5012;
}
