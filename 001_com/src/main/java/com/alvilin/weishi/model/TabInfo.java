package com.alvilin.weishi.model;

/** A tab of the weishi screen: its name and the tag its videos are listed under. */
public class TabInfo {
    public String name;
    public String tag;

    @Override
    public boolean equals(Object obj) {
        return obj instanceof TabInfo && tag != null && tag.equals(((TabInfo) obj).tag);
    }

    @Override
    public int hashCode() {
        return tag == null ? 0 : tag.hashCode();
    }
}
