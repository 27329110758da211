/*
 * Holds a section's display text and links. Unlike in other models, videos stays null until it is
 * assigned.
 */
package com.alvilin.common.api.impl.types;

public final class Section implements Model {
    public String icon;
    public String title;
    public String subtitle;
    public TypedList<Video> videos;
    public String moreUrl;
}
