/*
 * Variety show entry with a column id, an issue date and an issue title. The constructor turns
 * Album's ctype of 0 into 4.
 */
package com.tencent.ktsdk.common.model;

/**
 * 综艺节目（含分期栏目）Model
 *
 */
public class Variety extends Album {

    public Variety() {
        ctype = 4;
    }

    public String columnname;
    public String column_id; //所属栏目ID
    public String variety_date; //综艺分期日期
    public String month; //分期标题

    @Override
    public String getId() {
        return cover_id;
    }

    public String getColumnId() {
        return column_id;
    }
}
