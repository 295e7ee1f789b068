package com.sf.sdk;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * 分析用户的行为
 * <p>
 */
public interface SFTDService {
    /**
     * 获取当前用户身份
     * distinctId 如果已登录 返回account unique id
     * 如果未登录返回deviceUniqueId
     *
     * @return distinctId
     */
    String getDistinctId();

    /**
     * 保存当前超级属性（持久化到本地）
     * 该API会更新硬盘中的属性
     * <p>
     * 之后发出的每一条事件都会附带这一次保存的超级属性
     * <p>
     * 若不知道自身更新的部分属性是否存在，请用这种方式操作（率先get，再put）
     *
     * @param dynamicSuperProperties 事件属性
     */
    void setSuperProperties(JSONObject dynamicSuperProperties);

    /**
     * Clears the saved super properties, so later events no longer carry them.
     */
    void clearSuperProperties();


    /**
     * Read this first when updating only some keys, then pass the merged object to
     * setSuperProperties, as its comment advises.
     */
    JSONObject getSuperProperties();

    /**
     * 动态属性
     * 调用该方法后每一次push event都会触发本地自动刷新该属性
     * 不会立即更新硬盘
     *
     * @param handler 处理器
     */
    void setDynamicSuperProperties(SFDynamicSuperPropertiesHandler handler);

    /**
     * Removes one saved super property by name and leaves the rest in place.
     */
    void unsetSuperProperty(String superPropertyName);

    /**
     * <p>
     * 设置TA用户属性值value
     * <p>
     * 该API用于替代式修改单个已存在的属性
     *
     * @param properties properties
     */
    void userSet(JSONObject properties);

    /**
     * 设置TA用户属性值value
     * <p>
     * 该API同{@link #userSet(JSONObject)}功能相同，唯一区别就是如果被推送属性value在服务端中已经存在
     * <p>
     * 那么该键值将不会继续被设置，如果尚未存在则会进行首次设置
     *
     * @param properties properties
     */
    void userSetOnce(JSONObject properties);

    /**
     * 更新TA某个数值类型的属性值value
     * <p>
     * 该API对应属性value必须为{@code int}、{@code long}、{@code float}、{@code double}等数值类型，否则该属性推送将不被保存
     *
     * @param properties properties
     */
    void userAdd(JSONObject properties);

    /**
     * 删除user
     */
    void userDelete();

    /**
     * 追加TA用户属性集合properties的某个属性的列表值value
     *
     * @param properties properties
     */
    void userAppend(JSONObject properties);

    /**
     * 向TA用户属性集合properties的某个属性的列表追加值
     * <p>
     * 其中property对应的属性value必须为JSONArray类型
     *
     * <p>去除重复的值
     *
     * @param properties properties
     */
    void userUniqAppend(JSONObject properties);

    /**
     * 移除TA用户属性集合的某个属性
     * <p>
     * 传入参数property为要移除的属性key
     *
     * @param properties properties
     */
    void userUnset(String... properties);

    /**
     * Attaches the given WebView to this service.
     */
    void setJsBridge(WebView webView);

    interface SFDynamicSuperPropertiesHandler {
        /**
         * Called again for each pushed event, per setDynamicSuperProperties, so it should return
         * quickly.
         */
        JSONObject getDynamicSuperProperties();
    }

}
