/*
 * Holds a season's title and index with its episodes, which start as an empty list.
 */
package com.alvilin.common.api.impl.types;

public final class Season implements Model {
    public String title;
    public int index;
    public TypedList<Video> episodes = new TypedList<>();
}
