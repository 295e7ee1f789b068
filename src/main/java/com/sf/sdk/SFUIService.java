package com.sf.sdk;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;

/**
 * 提供UI交互相关的逻辑
 * <p>
 */
public interface SFUIService {
    /**
     * 展示闪屏，请在应用启动后立刻调用
     *
     * @param activity        当前运行的activity
     * @param logo            闪屏的logo
     * @param backgroundColor 闪屏的背景色
     * @return 用于标识splash的view
     */
    View showSplashScreen(Activity activity, Drawable logo, @ColorInt int backgroundColor);

    /**
     * 展示闪屏，请在应用启动后立刻调用
     *
     * @param activity        当前运行的activity
     * @param logo            闪屏的logo
     * @param backgroundColor 闪屏的背景色
     * @param interval        闪屏停留多久
     * @return 用于标识splash的view
     */
    View showSplashScreen(Activity activity, Drawable logo, @ColorInt int backgroundColor, long interval);

    /**
     * 使用默认参数显示Sofish闪屏封面
     *
     * @param activity                  当前运行的activity
     * @param shouldShowOnFirstLauncher 是否只在第一次启动时显示闪屏封面
     * @return 用于标识splash的view
     */
    View showSplashScreenForDranelio(Activity activity, boolean shouldShowOnFirstLauncher);

    /**
     * 使用自定义停留时间显示Sofish启动闪屏
     *
     * @param activity                  当前运行的activity
     * @param shouldShowOnFirstLauncher 是否只在第一次启动时显示闪屏封面
     * @param interval                  停留时间
     * @return 用于标识splash的view
     */
    View showSplashScreenForDranelio(Activity activity, boolean shouldShowOnFirstLauncher, long interval);

    /**
     * 使用默认参数显示Sohi闪屏封面
     *
     * @param activity                  当前运行的activity
     * @param shouldShowOnFirstLauncher 是否只在第一次启动时显示闪屏封面
     * @return 用于标识splash的view
     */
    View showSplashScreenForSohi(Activity activity, boolean shouldShowOnFirstLauncher);

    /**
     * 使用自定义停留时间显示Sohi闪屏封面
     *
     * @param activity                  当前运行的activity
     * @param shouldShowOnFirstLauncher 是否只在第一次启动时显示闪屏封面
     * @param interval                  停留时间
     * @return 用于标识splash的view
     */
    View showSplashScreenForSohi(Activity activity, boolean shouldShowOnFirstLauncher, long interval);

    /**
     * 移除闪屏
     */
    void hideSplashScreen();

    /**
     * 沉浸式状态栏
     *
     * @param activity 当前运行的activity
     */
    void enableEdgeToEdge(Activity activity);
}
