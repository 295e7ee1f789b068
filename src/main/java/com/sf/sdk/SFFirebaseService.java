package com.sf.sdk;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.sf.sdk.data.SFFirebaseInstallationToken;
import com.sf.sdk.data.SFRemoteConfigValue;

import java.util.Map;

/**
 * 与Firebase SDK，各产品的交互
 * <p>
 */
public interface SFFirebaseService {
    /**
     * 获取最新的InstallationToken
     *
     * @param forceRefresh false:获取缓存；true:请求新的
     * @param callback     所获token
     */
    void getInstallationToken(boolean forceRefresh,
                              SFRequestResultListener<SFFirebaseInstallationToken> callback);

    /**
     * 获取InstallationId
     *
     * @param callback 所获id
     */
    void getInstallationId(SFRequestResultListener<String> callback);

    /**
     * 获取Firebase逻辑内部使用的ID
     *
     * @param callback sessionId
     */
    void getSessionId(SFRequestResultListener<Long> callback);

    /**
     * 获取FirebaseAnalytics里所使用的appInstanceId
     *
     * @param callback appInstanceId
     */
    void getAppInstanceId(SFRequestResultListener<String> callback);

    //crashlytics

    /**
     * 上报采集的异常(不会导致应用崩溃)
     */
    void recordExceptionToCrashlytics(@NonNull Throwable e);

    /**
     * 上一次运行app是否崩溃
     */
    boolean didCrashOnPreviousExecution();

    /**
     * 设置crashlytics收集开关
     *
     * @param enabled 是否开启收集
     */
    void setCrashlyticsCollectionEnabled(boolean enabled);

    /**
     * crashlytics收集当前的开关状态
     *
     * @return 是否开启收集
     */
    boolean isCrashlyticsCollectionEnabled();


    /**
     * 设置Crashlytics上报的额外数据(自定义的错误信息)
     */
    void setCrashlyticsCustomKey(@NonNull String key, @NonNull String value);

    //analytics

    /**
     * 设置analytics收集开关
     *
     * @param enabled 是否开启收集
     */
    void setAnalyticsCollectionEnabled(boolean enabled);

    /**
     * 重置analytics
     *
     * <p>开发者可以在需要的场景让用户重新创建 App Instance ID 并清空所有收集的 Firebase 用户数据（用户重新安装后的行为）
     */
    void resetAnalyticsData();

    /**
     * 设置userProperty
     * <p>firebase会一直上报设置过的userProperty的name和value，作用于用户(可以用来做用户标签)
     *
     * @param name  name
     * @param value value
     *              若值为null，可用来移除该userProperty
     */
    void setUserProperty(@NonNull @Size String name,
                         @Nullable @Size String value);

    /**
     * 自动为事件添加默认参数
     *
     * @param bundle 设置的事件key/value
     */
    void setDefaultEventParameters(@Nullable Bundle bundle);

    /**
     * 设置analytics session的有效时长
     * <p>它定义了用户与应用程序交互的时间段
     *
     * @param duration 单位ms
     */
    void setSessionTimeoutDuration(long duration);

    // remote config

    /**
     * 监听远程配置数据的拉取结果
     *
     * @param listener 拉取结果
     */
    void addRemoteConfigListener(SFFirebaseRemoteConfigListener listener);

    /**
     * 所有类型的远程配置是否已加载
     *
     * @return isLoaded
     */
    boolean isRemoteConfigLoaded();

    /**
     * 获取当前所有的远程配置值和来源
     */
    Map<String, SFRemoteConfigValue> getAllRemoteConfigs();

    /**
     * Returns a primitive, so a missing key cannot be signalled by null. Use getAllRemoteConfigs
     * to see whether the key exists and where its value came from.
     */
    float getFloatRemoteConfig(String key);

    /**
     * Same rule as the float variant: a primitive result gives no sign of a missing key.
     */
    double getDoubleRemoteConfig(String key);

    /**
     * Same rule as the float variant: a primitive result gives no sign of a missing key.
     */
    int getIntRemoteConfig(String key);

    /**
     * Same rule as the float variant: a primitive result gives no sign of a missing key.
     */
    long getLongRemoteConfig(String key);

    /**
     * Reads one key as text. Check getAllRemoteConfigs when presence or source matters.
     */
    String getStringRemoteConfig(String key);

    /**
     * Same rule as the float variant: a primitive result gives no sign of a missing key.
     */
    boolean getBooleanRemoteConfig(String key);

}
