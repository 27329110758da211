package com.alvilin.common.entity.livetv;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Channel.CREATOR: rebuilds a channel from what Channel.writeToParcel wrote.
 */
final class ChannelCreator implements Parcelable.Creator<Channel> {

    @Override
    public Channel createFromParcel(Parcel in) {
        return new Channel(in);
    }

    @Override
    public Channel[] newArray(int size) {
        return new Channel[size];
    }
}
