/*
 * Describes one plugin entry: a type tag, a name, the class to instantiate and the instance once
 * built. The factories set the tag to "login", "analytics" or "payment", the exact strings
 * PluginManager sorts and registers by.
 */
package com.sf.sdk.plugin;

public class PluginInfo {
    private String type;
    private String name;
    /**
     * Null until setPlugin is called; PluginManager builds it from pluginClass only while it is
     * still null.
     */
    private Plugin plugin;
    private Class<?> pluginClass;

    public static PluginInfo createLogin(String name, Class<?> clazz) {
        return new PluginInfo("login", name, clazz);
    }

    public static PluginInfo createAnalytics(String name, Class<?> clazz) {
        return new PluginInfo("analytics", name, clazz);
    }

    public static PluginInfo createPayment(String name, Class<?> clazz) {
        return new PluginInfo("payment", name, clazz);
    }

    public PluginInfo() {
    }

    public PluginInfo(String type, String name, Class<?> pluginClass) {
        this.type = type;
        this.name = name;
        this.pluginClass = pluginClass;
    }

    public Class<?> getPluginClass() {
        return pluginClass;
    }

    public void setPlugin(Plugin plugin) {
        this.plugin = plugin;
    }

    public String getName() {
        return name;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public String getType() {
        return type;
    }
}
