package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 分析平台类型，支持 ThinkingData、Dranelio、AppsFlyer及Firebase.
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AnalyticsType {
    /**
     * 表示 ThinkingData 平台
     */
    String ThinkingData = "ThinkingData";

    /**
     * 表示 Dranelio 平台
     */
    String Dranelio = "Dranelio";

    /**
     * 表示 AppsFlyer 平台
     */
    String AppsFlyer = "AppsFlyer";

    /**
     * 表示 Firebase 平台
     */
    String Firebase = "Firebase";
}
