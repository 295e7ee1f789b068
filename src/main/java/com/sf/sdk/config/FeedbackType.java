/*
 * Source-only int codes for feedback kinds, 0 to 3; uses of the annotation are dropped at compile
 * time.
 */
package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface FeedbackType {

    int InGame = 0;

    // 应用内评分
    int Rating = 1;

    // 卸载后反馈
    int Uninstall = 2;

    // 创建桌面快捷方式后反馈
    int Shortcuts = 3;

}
