package com.sf.sdk.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 账户类型常量.<br/>
 *
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AccountType {
    /**
     * 游客用户
     */
    int Visitor = 1;

    /**
     * 谷歌用户(账户)
     */
    int Google = 3;

    /**
     * Facebook用户
     */
    int Facebook = 4;

    /**
     * Play游戏用户
     */
    int PlayGames = 8;
}
