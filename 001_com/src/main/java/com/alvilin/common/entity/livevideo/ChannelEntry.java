/*
 * Plain mutable holder for a named channel's index, url and start/end integers.
 */
package com.alvilin.common.entity.livevideo;

public final class ChannelEntry {
    public String name;
    public int index;
    public String url;
    public int start;
    public int end;
}
