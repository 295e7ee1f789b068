package com.sf.sdk;

import android.app.Activity;

import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sf.sdk.data.SFAdRevenue;
import com.sf.sdk.data.SFAppsFlyerData;
import com.sf.sdk.data.SFDeepLink;
import com.sf.sdk.data.SFFirebaseData;
import com.sf.sdk.data.SFInitParams;
import com.sf.sdk.data.SFOrder;
import com.sf.sdk.data.SFOrderRecord;
import com.sf.sdk.data.SFProfile;
import com.sf.sdk.data.SFRefund;
import com.sf.sdk.data.SFRoleData;
import com.sf.sdk.data.SFSensitiveWords;
import com.sf.sdk.data.SFShareContent;
import com.sf.sdk.data.SFThinkingData;
import com.sf.sdk.data.SFTranslateText;
import com.sf.sdk.data.SFUser;
import com.sf.sdk.session.SdkPlatform;

import java.util.List;
import java.util.Map;

/**
 * SDK 平台接口，统一初始化、登录、支付、上报以及工具能力的入口。
 * <p>
 * 调用方可以使用 {@link SFPlatform#getInstance()} 获取实例。
 */
public abstract class SFPlatform {

    /**
     * 获取平台实例
     *
     * @return SFPlatform 实例
     */
    public static SFPlatform getInstance() {
        // This is the only static method and it keeps no state, so which object comes back, and
        // whether repeated calls return the same one, is decided entirely by
        // SdkPlatform.getInstance(). Its result is returned as SFPlatform, so it must be an
        // SFPlatform or a subclass, and every abstract method below runs on that object. Nothing
        // here checks for null; whatever getInstance returns goes straight to the caller. Code
        // that caches the result or compares instances depends on getInstance, not on this
        // method.
        return SdkPlatform.getInstance();
    }

    /**
     * 初始化 SDK。
     *
     * @param activity 调用方 Activity
     * @param listener 初始化回调
     */
    public abstract void init(@NonNull Activity activity, @NonNull SFSDKListener listener);

    /**
     * 使用自定义初始化参数初始化 SDK。
     *
     * @param activity    调用方 Activity
     * @param initParams  初始化参数
     * @param initListener 初始化回调
     */
    public abstract void init(@NonNull Activity activity, @NonNull SFInitParams initParams, @NonNull SFSDKListener initListener);

    /**
     * 销毁 SDK。
     */
    public abstract void destroy();

    /**
     * 拉起登录流程，调用方可以通过 {@link SFSDKListener} 获取登录结果。
     *
     * @param activity 调用方 Activity
     */
    public abstract void login(@NonNull Activity activity);

    /**
     * 拉起登录流程。
     *
     * @param activity             调用方 Activity
     * @param forceShowAccountCenter 是否强制弹出账号中心
     */
    public abstract void login(@NonNull Activity activity, boolean forceShowAccountCenter);

    /**
     * 登出当前账号。
     *
     * @param activity 调用方 Activity
     */
    public abstract void logout(@NonNull Activity activity);

    /**
     * 绑定指定渠道账号。
     *
     * @param activity 调用方 Activity
     * @param source   渠道入口 ID
     */
    public abstract void linkAccount(@NonNull Activity activity, int source);

    /**
     * 登录指定渠道账号。
     *
     * @param activity 调用方 Activity
     * @param source   渠道入口 ID
     */
    public abstract void loginAccount(@NonNull Activity activity, int source);

    /**
     * 切换到指定渠道账号。
     *
     * @param activity 调用方 Activity
     * @param source   渠道入口 ID
     */
    public abstract void switchAccount(@NonNull Activity activity, int source);

    /**
     * 主动刷新账号信息。
     *
     * @param callback 刷新账号信息回调
     */
    public abstract void refreshUser(@Nullable SFRequestResultListener<SFUser> callback);

    /**
     * 查询当前登录用户的资料信息。
     *
     * @param activity  调用方 Activity
     * @param callback  查询完成后的回调，返回 {@link SFProfile}
     */
    public abstract void queryProfile(@NonNull Activity activity, @Nullable SFRequestResultListener<SFProfile> callback);

    /**
     * 拉起支付流程。
     *
     * @param activity 调用方 Activity
     * @param sfOrder  支付订单信息
     */
    public abstract void pay(@NonNull Activity activity, @NonNull SFOrder sfOrder);

    /**
     * 启动客服系统。
     *
     * @param activity 调用方 Activity
     */
    public abstract void service(@NonNull Activity activity);

    /**
     * 拉起应用内评论流程
     *
     * @param activity 调用方 Activity
     * @param listener 回调是否吊起成功，true 成功
     */
    public abstract void launchInAppReview(@NonNull Activity activity, @Nullable SFResultListener<Boolean> listener);

    /**
     * 拉起游戏自定义评论流程
     *
     * @param rating   游戏评分
     * @param content  游戏评价内容
     * @param callback 回调是否成功
     */
    public abstract void launchGameCustomReview(@FloatRange float rating, @Nullable String content, @Nullable SFResultListener<Boolean> callback);

    /**
     * 打开社群地址。
     *
     * @param url      社群 URL
     * @param listener 结果回调；可传 {@code null} 表示忽略
     */
    public abstract void community(String url, @Nullable SFRequestListener listener);

    /**
     * 申请删除当前账号。
     *
     * @param activity 调用方 Activity
     */
    public abstract void deleteAccount(@NonNull Activity activity);

    /**
     * 检测敏感词。
     *
     * @param content  敏感词内容
     * @param callback 回调
     */
    public abstract void checkSensitiveWords(String content, @Nullable SFRequestResultListener<SFSensitiveWords> callback);

    /**
     * 翻译内容。
     *
     * @param source   翻译来源
     * @param target   翻译目标
     * @param callback 回调
     */
    public abstract void translate(String source, String target, SFRequestResultListener<SFTranslateText> callback);

    /**
     * 提交预约游戏。
     *
     * @param activity 调用方 Activity
     * @param callback 回调
     */
    public abstract void preRegistration(@NonNull Activity activity, @Nullable SFRequestResultListener<String> callback);

    /**
     * 分享内容到渠道。
     *
     * @param activity 调用方 Activity
     * @param content  分享内容描述
     * @param callback 回调
     */
    public abstract void shareNative(@NonNull Activity activity, @NonNull SFShareContent content, @Nullable SFRequestListener callback);

    /**
     * 获取当前渠道
     * @return 当前渠道名称
     */
    public abstract String getPlatformName();

    /**
     * 角色数据提交
     *
     * @param activity 调用方 Activity
     * @param roleData 角色数据
     */
    public abstract void submit(@NonNull Activity activity, @NonNull SFRoleData roleData);

    /**
     * 角色数据提交
     *
     * @param activity 调用方 Activity
     * @param roleData 角色数据
     * @param callback 提交结果回调
     */
    public abstract void submit(@NonNull Activity activity, @NonNull SFRoleData roleData, @Nullable SFRequestListener callback);


    /**
     * 监听深度链接事件。
     *
     * @param callback 深度链接回调
     */
    public abstract void setDeepLinkListener(@Nullable SFResultListener<SFDeepLink> callback);

    /**
     * 设置 Firebase 消息回调
     *
     * @param listener 消息回调
     */
    public abstract void setFirebaseMessagingListener(@Nullable SFFirebaseMessagingListener listener);

    /**
     * 设置地区货币回调
     *
     * @param listener 地区货币回调
     */
    public abstract void setLocaleCurrencyListener(@Nullable SFLocaleCurrencyListener listener);

    /**
     * 出错时获取游戏静态服务器域名
     *
     * @param urlPaths 静态服务器域名
     */
    public abstract String getGameStaticDomainWhenError(@NonNull String urlPaths);

    /**
     * 出错时获取游戏服务器域名
     *
     * @param urlPaths 服务器域名
     */
    public abstract String getGameServerDomainWhenOtherError(@NonNull String urlPaths);

    /**
     * SSL 出错时获取游戏服务器域名的IP
     *
     * @param urlPaths 服务器域名
     */
    public abstract List<String> getGameServerIpWhenSSLError(@NonNull String urlPaths);

    /**
     * 域名无法解析时获取游戏服务器域名的IP
     *
     * @param urlPaths 服务器域名
     */
    public abstract List<String> getGameServerIpWhenUnknownHost(@NonNull String urlPaths);


    /**
     * 检查未完成的购买
     *
     * @param activity 调用方 Activity
     */
    public abstract void checkPendingPurchases(@NonNull Activity activity);

    /**
     * 检查订单退款情况
     *
     * @param activity 调用方 Activity
     */
    public abstract void checkRefund(@NonNull Activity activity);

    /**
     * 检查订单退款情况
     *
     * @param activity 调用方 Activity
     * @param callback 退款结果回调
     */
    public abstract void checkRefund(@NonNull Activity activity, @Nullable SFResultListener<SFRefund> callback);

    /**
     * 触发完成教程事件
     *
     * @param tutorialId      教程　ID
     * @param tutorialContent 教程内容
     */
    public abstract void completeTutorial(@NonNull String tutorialId, @Nullable String tutorialContent);

    /**
     * 在浏览器中打开链接
     *
     * @param tutorialUrl 链接
     */
    public abstract void openBrowser(@NonNull String tutorialUrl);

    /**
     * 查询当前账号退款订单数据
     *
     * @param activity  activity
     * @param callback  查询结果
     */
    public abstract void queryRefundOrders(@NonNull Activity activity, @Nullable SFResultListener<List<SFOrderRecord>> callback);

    /**
     * 设置全局语言
     *
     * @param activity 调用方 Activity
     * @param language 两位语言标识符
     * @param country  两位国家标识符，可为空
     */
    public abstract void switchLanguage(@NonNull Activity activity, @NonNull String language, String country);


    /**
     * 获取 SDK 版本号
     *
     * @return SDK 版本号
     */
    public abstract String getSdkVersion();

    /**
     * 获取广告标识符
     *
     * @return 广告标识符
     */
    public abstract String getAdvertisingId();

    /**
     * 获取设备唯一标识符
     *
     * @return 设备唯一标识符
     */
    public abstract String getDeviceID();

    /**
     * 获取 AF 数据
     *
     * @return AF 数据
     */
    public abstract SFAppsFlyerData getAppsFlyerData();

    /**
     * 获取 Firebase 数据
     *
     * @return Firebase 数据
     */
    public abstract SFFirebaseData getFirebaseData();

    /**
     * 获取 ThinkingData
     *
     * @return ThinkingData
     */
    public abstract SFThinkingData getThinkingData();

    /**
     * 游戏埋点，上报结果不做回调处理
     *
     * @param eventName  事件名称
     * @param properties 事件属性
     */
    public abstract void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> properties);

    /**
     * 游戏埋点
     *
     * @param eventName  事件名称
     * @param properties 事件属性
     * @param callback 回调用于提示是否上报事件成功；可传 {@code null} 表示忽略
     */
    public abstract void trackEvent(@NonNull String eventName, @Nullable Map<String, Object> properties, @Nullable SFRequestListener callback);

    /**
     * 游戏埋点
     *
     * @param adType          广告平台
     * @param eventName      事件名称
     * @param properties     事件属性
     */
    public abstract void trackEvent(String adType, @NonNull String eventName, @Nullable Map<String, Object> properties);

    /**
     * 游戏埋点
     *
     * @param adType          广告平台
     * @param eventName      事件名称
     * @param properties     事件属性
     * @param callback 回调用于提示是否上报事件成功；可传 {@code null} 表示忽略
     */
    public abstract void trackEvent(String adType, @NonNull String eventName, @Nullable Map<String, Object> properties, @Nullable SFRequestListener callback);

    /**
     * 游戏广告埋点
     *
     * @param adRevenue     广告
     * @param adRevenueData 广告数据
     */
    public abstract void trackAdRevenue(SFAdRevenue adRevenue, String... adRevenueData);

    /**
     * 设置调试模式
     *
     * @param isDebug 是否开启调试模式
     */
    public abstract void setDebugMode(boolean isDebug);

    /**
     * 设置测试模式
     *
     * @param test 是否开启测试模式
     */
    public abstract void setTestMode(boolean test);

    /**
     * 获取游戏服务（排行榜、存档、邮件）
     *
     * @param activity 当前Activity
     * @return 游戏服务
     */
    public abstract SFGameService getGameService(@NonNull Activity activity);
}
