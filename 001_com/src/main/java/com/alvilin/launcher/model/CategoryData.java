/*
 * A combined tile for a category whose hint can show an item count; it reuses CombData's map and
 * Parcel handling unchanged.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class CategoryData extends CombData {

    public CategoryData(Map<String, String> data, String clickEvent) {
        super(data, clickEvent);
    }

    public CategoryData(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        // Same value that Item uses as its type tag for CategoryData.
        return 8202;
    }

    public final void setCount(int count) {
        // A count of zero or less leaves hint as it was; a count of 12 sets it to (12).
        if (count > 0) {
            hint = "(" + count + ")";
        }
    }

    public static final Parcelable.Creator<CategoryData> CREATOR = new Parcelable.Creator() {
        public CategoryData createFromParcel(Parcel in) {
            return new CategoryData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new CategoryData[size];
        }
    };
}
