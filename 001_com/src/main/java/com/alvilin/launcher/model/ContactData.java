/*
 * Parcelable model that carries one extra string, content, on top of the fields its CombData
 * superclass reads. It is filled either from a string map or from a parcel.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class ContactData extends CombData {

    public ContactData(Map<String, String> data, String name){
        super(data, name);
        content = data.get("content");
    }

    public ContactData(Parcel in){
        // The superclass reads its fields first, so content must come last here, matching the
        // order in which writeToParcel writes them.
        super(in);
        content = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
    }

    public static final Parcelable.Creator<ContactData> CREATOR
    = new Parcelable.Creator<ContactData>() {
        public ContactData createFromParcel(Parcel in) {
            return new ContactData(in);
        }

        public ContactData[] newArray(int size) {
            return new ContactData[size];
        }
    };

    @Override
    public int describeContents() {
        return 8201;
    }

    @Override
    public final String[] getFields() {
        return new String[]{
                id, title, subtitle, image, content
        };
    }
}
