/*
 * Contract for a login plugin: a type key used for lookup, plus starting, cancelling and finishing
 * a login.
 */
package com.sf.sdk.login;

import com.sf.sdk.lifecycle3.FragmentDelegate;
import com.sf.sdk.plugin.Plugin;

public interface LoginProvider extends Plugin {

    /**
     * 获取当前登录设置的类型
     * @return
     */
    int getType();

    void login(FragmentDelegate activity);

    void cancel();

    void finish();

}
