/*
 * Holds one album (cover) entry and flattens it into an Android Parcel and back. getId returns the
 * inherited cover_id. The constructor sets ctype to 0 after the base constructor has set it to -1.
 * writeToParcel and CREATOR.createFromParcel must handle the same 29 values in the same order,
 * because a Parcel carries no field names. Adding a field means inserting a write and a read at
 * matching positions in both.
 */
package com.tencent.ktsdk.common.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Album extends BaseVideoItem implements Parcelable {
    public String actors;
    public String area;
    public String tactor;
    public String directors;
    public String edition;
    public String score;
    public String brief;
    public String firstVid;
    public String imdb;
    public int payStatus;
    public int orderValidDay;
    public int payExpireType;
    public String payExprieTime;
    public int singlePrice;
    public int vipPrice;
    public String year;
    public String timelong;
    public boolean isDrm;
    public String subType;

    public String checkuptime;//电视剧每集播出时间
    public String epnum;//电视剧总集数
    public String publishdate;//电影发布日期
    public boolean isSSeries;

    public String s_pic_url;//部分栏目页返回的横图地址
    public String trailerVid;
    public boolean isTrailorCover;
    public String trailerTitle;

    public String getId() {
        return cover_id;
    }

    public Album() {
        // imageTags only restates its default. ctype 0 marks a plain album, and the Variety and
        // ColumnDetail constructors run after this one and replace it with 4 and 6.
        imageTags = null;
        ctype = 0;
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }

        @Override
        public Album createFromParcel(Parcel source) {
            // The object starts from constructor defaults. Fields not in the parcel, such as
            // trailerTitle, isTrailorCover and ctype, keep those defaults instead of the sender's
            // values.
            Album obj = new Album();

            obj.actors = source.readString();
            obj.area = source.readString();
            obj.tactor = source.readString();
            obj.directors = source.readString();
            obj.edition = source.readString();
            obj.score = source.readString();
            obj.brief = source.readString();
            obj.firstVid = source.readString();
            obj.imdb = source.readString();
            obj.payStatus = source.readInt();
            obj.orderValidDay = source.readInt();
            obj.payExpireType = source.readInt();
            obj.payExprieTime = source.readString();
            obj.singlePrice = source.readInt();
            obj.vipPrice = source.readInt();
            obj.year = source.readString();
            obj.timelong = source.readString();
            // Booleans travel as an int, and any positive value reads as true, which matches the 1
            // or 0 written by writeToParcel.
            obj.isDrm = source.readInt() > 0 ? true : false;
            obj.subType = source.readString();
            obj.checkuptime = source.readString();
            obj.epnum = source.readString();
            obj.publishdate = source.readString();
            obj.isSSeries = source.readInt() > 0 ? true : false;
            obj.s_pic_url = source.readString();
            obj.trailerVid = source.readString();
            // The base-class fields come last, mirroring their position at the end of
            // writeToParcel.
            obj.cover_id = source.readString();
            obj.vid = source.readString();
            obj.title = source.readString();
            obj.secondTitle = source.readString();
            return obj;
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null string is written as an empty string, so a field that was null before a round
        // trip reads back as "" and is no longer null on the receiving side.
        dest.writeString(actors == null ? "" : actors);
        dest.writeString(area == null ? "" : area);
        dest.writeString(tactor == null ? "" : tactor);
        dest.writeString(directors == null ? "" : directors);
        dest.writeString(edition == null ? "" : edition);
        dest.writeString(score == null ? "" : score);
        dest.writeString(brief == null ? "" : brief);
        dest.writeString(firstVid == null ? "" : firstVid);
        dest.writeString(imdb == null ? "" : imdb);
        dest.writeInt(payStatus);
        dest.writeInt(orderValidDay);
        dest.writeInt(payExpireType);
        dest.writeString(payExprieTime == null ? "" : payExprieTime);
        dest.writeInt(singlePrice);
        dest.writeInt(vipPrice);
        dest.writeString(year == null ? "" : year);
        dest.writeString(timelong == null ? "" : timelong);
        // Encoded as 1 or 0 to match the > 0 test in createFromParcel.
        dest.writeInt(isDrm ? 1 : 0);
        dest.writeString(subType == null ? "" : subType);
        dest.writeString(checkuptime == null ? "" : checkuptime);
        dest.writeString(epnum == null ? "" : epnum);
        dest.writeString(publishdate == null ? "" : publishdate);
        dest.writeInt(isSSeries ? 1 : 0);
        dest.writeString(s_pic_url == null ? "" : s_pic_url);
        dest.writeString(trailerVid == null ? "" : trailerVid);
        // cover_id feeds getId on the receiving side, so it has to be among the written values.
        dest.writeString(cover_id == null ? "" : cover_id);
        dest.writeString(vid == null ? "" : vid);
        dest.writeString(title == null ? "" : title);
        dest.writeString(secondTitle == null ? "" : secondTitle);
    }
}
