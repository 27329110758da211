/*
 * Models one movie or episode and flattens a subset of its fields into a Parcel: cover_id, vid,
 * title, isCharge, isTrailer, playStatus, tips and vStitle, in that order in both writeToParcel
 * and createFromParcel. start, end and totalTime are not carried and take their defaults after
 * unparceling.
 */
package com.tencent.ktsdk.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 电影／电视剧剧集节目
 *
 */
public class Video extends BaseVideoItem implements Parcelable {

    public String start;
    public String end;
    public String totalTime;

    public boolean isCharge;
    public int playStatus;

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }

        @Override
        public Video createFromParcel(Parcel in) {
            Video video = new Video();

            video.cover_id = in.readString();
            video.vid = in.readString();
            video.title = in.readString();
            // Booleans are read back with != 0 from the 1 or 0 written by writeToParcel.
            video.isCharge = in.readInt() != 0;
            video.isTrailer = in.readInt() != 0;
            video.playStatus = in.readInt();
            video.tips = in.readString();
            video.vStitle = in.readString();

            return video;
        }
    };

    @Override
    public String getId() {
        // Identifies the item by vid, unlike Album, which uses cover_id.
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsTrailor(boolean isTrailor) {
        this.isTrailer = isTrailor;
    }

    public Video() {
        // Runs after the base constructor's -1, leaving ctype at 7.
        ctype = 7;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String tips;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Null strings are written as empty strings, so a null vid or tips reads back as "" on the
        // other side.
        dest.writeString(cover_id == null ? "" : cover_id);
        dest.writeString(vid == null ? "" : vid);
        dest.writeString(title == null ? "" : title);
        dest.writeInt(isCharge ? 1 : 0);
        dest.writeInt(isTrailer ? 1 : 0);
        dest.writeInt(playStatus);
        dest.writeString(tips == null ? "" : tips);
        dest.writeString(vStitle == null ? "" : vStitle);
    }

}
