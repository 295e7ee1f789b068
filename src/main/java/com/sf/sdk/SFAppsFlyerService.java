package com.sf.sdk;

import android.content.Context;

/**
 * APP间的数据传递，如追踪安装归因
 * <p>
 */
public interface SFAppsFlyerService {

    /**
     * AppsFlyer SDK Version
     *
     * @return sdk version
     */
    String getSdkVersion();

    /**
     * 获取由Apps Flyer生成的唯一标识符
     *
     * @param context 需要Application context
     * @return appsFlyerUID
     */
    String getAppsFlyerUID(Context context);

    /**
     * 获取渠道
     *
     * @param context 需要Application context
     * @return outOfStore
     */
    String getOutOfStore(Context context);

    /**
     * 获取当前渠道的attribution id
     *
     * @param context 需要Application context
     * @return attributionId
     */
    String getAttributionId(Context context);
}
