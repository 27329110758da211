/*
 * Extends the variety model with a column description, the column's list of episode videos and
 * entries for earlier columns. ctype ends as 6 after the Album and Variety constructors have run.
 */
package com.tencent.ktsdk.common.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 综艺的分期栏目详情Model
 *
 */
public class ColumnDetail extends Variety {

    public ColumnDetail() {
        ctype = 6;
    }

    public String description = ""; //栏目描述
    public ArrayList<Video> videos = null; //当前栏目分期列表
    public List<ColumnEntry> previous; //过去某年某月的栏目列表

    /**
     * Both lists are created lazily, so each stays null until its first add.
     */
    public void addVideo(Video ds) {
        if (videos == null) {
            videos = new ArrayList<Video>();
        }
        videos.add(ds);
    }

    public void addPrevious(ColumnEntry ce) {
        if (previous == null) {
            previous = new ArrayList<ColumnEntry>();
        }
        previous.add(ce);
    }

    public static class ColumnEntry {
        public String columnname;
        public String month; //分期标题
        public String year;
        public String columid; //分期页ID
        public String coverId; //分期页封面
    }
}
