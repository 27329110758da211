package com.alvilin.common.entity.livevideo;

/**
 * One category of the data clear screen. displayStyle says how the info line reads: 1 a count of
 * records, 2 a count of pictures, 3 the size text.
 */
public class DataClearEntry {
    public String title;
    public int count;
    public String sizeText;
    public int displayStyle;
    public int type;
}
