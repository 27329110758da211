package com.alvilin.launcher.model;

/**
 * An installed app of an app-group tile, known by its package.
 */
public final class AppsDataItem {
    public final String packageName;

    public AppsDataItem(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppsDataItem && packageName.equals(((AppsDataItem) o).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
