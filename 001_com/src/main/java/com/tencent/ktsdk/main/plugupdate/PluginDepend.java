/*
 * Holds one plugin dependency: the plugin name, a version, and minimum and maximum version bounds,
 * set and read through plain accessors with no checks between them.
 */
package com.tencent.ktsdk.main.plugupdate;

class PluginDepend {
    private String pluginName;
    private int version;
    /**
     * -1 marks a bound that has not been set.
     */
    private int miniVersion = -1;
    private int maxVersion = -1;

    public int getMaxVersion() {
        return maxVersion;
    }

    public int getMiniVersion() {
        return miniVersion;
    }

    public String getPluginName() {
        return pluginName;
    }

    public int getVersion() {
        return version;
    }

    public void setMaxVersion(int maxVersion) {
        this.maxVersion = maxVersion;
    }

    public void setMiniVersion(int miniVersion) {
        this.miniVersion = miniVersion;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
