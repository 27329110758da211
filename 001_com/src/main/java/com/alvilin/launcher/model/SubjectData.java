/*
 * Parcelable model that adds a foreground and a background subject value to the fields of
 * ImageData. It is filled from a string map or a parcel and written back in the same order.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class SubjectData extends ImageData {

    public SubjectData(Map<String, String> data, String name){
        super(data, name);
        // The keys subject_foreground and subject_background are read as given, and a key missing
        // from the map leaves its field null.
        subjectForeground = data.get("subject_foreground");
        subjectBackground = data.get("subject_background");
    }

    public SubjectData(Parcel in){
        // The order mirrors writeToParcel: superclass fields first, then foreground, then
        // background.
        super(in);
        subjectForeground = in.readString();
        subjectBackground = in.readString();
    }

    public static final Parcelable.Creator<SubjectData> CREATOR
    = new Parcelable.Creator<SubjectData>() {
        public SubjectData createFromParcel(Parcel in) {
            return new SubjectData(in);
        }

        public SubjectData[] newArray(int size) {
            return new SubjectData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(subjectForeground);
        dest.writeString(subjectBackground);
    }

    @Override
    public int describeContents() {
        return 8203;
    }

    @Override
    public final String[] getFields() {
        return new String[]{
                id, subjectForeground, subjectBackground
        };
    }

}
