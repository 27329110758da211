package com.alvilin.plugincenter.misc.statistic.database;

/**
 * One statistics table row as read back: the id column in mId and the content column in mContent.
 */
public class Record {

    public String mId;

    public String mContent;

    public Record() {
    }
}
