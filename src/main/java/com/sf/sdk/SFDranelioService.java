package com.sf.sdk;

import org.json.JSONObject;

/**
 * 分析用户的行为
 * <p>
 */
public interface SFDranelioService {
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
     * setSuperProperties.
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
     * Removes one saved super property by name.
     */
    void unsetSuperProperty(String superProperty);

    interface SFDynamicSuperPropertiesHandler {
        /**
         * Called again for each pushed event, per setDynamicSuperProperties.
         */
        JSONObject getDynamicSuperProperties();
    }
}
