package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

/**
 * A subject-list tile (type 12290 of Item): an image tile whose link opens the subject list.
 */
public class SubjectListData extends ImageData {

    public SubjectListData(Map<String, String> data, String clickEvent) {
        super(data, clickEvent);
    }

    private SubjectListData(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 12290;
    }

    public static final Parcelable.Creator<SubjectListData> CREATOR = new Parcelable.Creator<SubjectListData>() {
        @Override
        public SubjectListData createFromParcel(Parcel in) {
            return new SubjectListData(in);
        }

        @Override
        public SubjectListData[] newArray(int size) {
            return new SubjectListData[size];
        }
    };
}
