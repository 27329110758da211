/*
 * Parcelable CombData variant built from a string map or restored from a Parcel. CombDataView
 * recognises it by type and shows the chase-drama count from BookmarkManager as its hint.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class ChaseDramaData extends CombData {

    public static final Parcelable.Creator<ChaseDramaData> CREATOR = new Parcelable.Creator<ChaseDramaData>() {

        @Override
        public ChaseDramaData createFromParcel(Parcel in) {
            return new ChaseDramaData(in);
        }

        @Override
        public ChaseDramaData[] newArray(int size) {
            return new ChaseDramaData[size];
        }
    };

    public ChaseDramaData(Map<String, String> map) {
        super(map, null);
    }

    public ChaseDramaData(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 8198;
    }
}
