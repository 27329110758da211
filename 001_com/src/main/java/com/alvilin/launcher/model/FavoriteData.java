/*
 * Parcelable CombData variant built from a string map or restored from a Parcel. CombDataView
 * recognises it by type and, when its page becomes active, shows the favorite count from
 * BookmarkManager as its hint.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class FavoriteData extends CombData {

    public static final Parcelable.Creator<FavoriteData> CREATOR = new Parcelable.Creator<FavoriteData>() {

        @Override
        public FavoriteData createFromParcel(Parcel in) {
            return new FavoriteData(in);
        }

        @Override
        public FavoriteData[] newArray(int size) {
            return new FavoriteData[size];
        }
    };

    public FavoriteData(Map<String, String> map) {
        super(map, null);
    }

    public FavoriteData(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 8200;
    }
}
