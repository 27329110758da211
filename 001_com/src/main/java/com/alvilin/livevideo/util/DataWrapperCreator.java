package com.alvilin.livevideo.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a DataHelper.DataWrapper, and its bookmark, from a parcel.
 */
class DataWrapperCreator implements Parcelable.Creator<DataHelper.DataWrapper> {

    @Override
    public DataHelper.DataWrapper createFromParcel(Parcel source) {
        return new DataHelper.DataWrapper(source);
    }

    @Override
    public DataHelper.DataWrapper[] newArray(int size) {
        return new DataHelper.DataWrapper[size];
    }
}
