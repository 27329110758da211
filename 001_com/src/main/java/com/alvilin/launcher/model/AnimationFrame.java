/*
 * Holds a single animation frame, an image url and a speed, and passes them through a Parcel with
 * url before speed; the Parcel constructor reads them back in that same order.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.base.util.StringUtils;

public class AnimationFrame implements Data {

    public String url = "";
    public int speed = 0;

    public AnimationFrame(Parcel in) {
        url = in.readString();
        speed = in.readInt();
    }

    public AnimationFrame() {
    }

    @Override
    public int describeContents() {
        return 4103;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(speed);
    }

    public static final Parcelable.Creator<AnimationFrame> CREATOR = new Parcelable.Creator() {
        public AnimationFrame createFromParcel(Parcel in) {
            return new AnimationFrame(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new AnimationFrame[size];
        }
    };

    @Override
    public boolean equals(Object o) {
        if (o instanceof AnimationFrame) {
            AnimationFrame other = (AnimationFrame) o;
            return StringUtils.isEqual(url, other.url) && speed == other.speed;
        }
        return false;
    }

    public final boolean isEmpty() {
        // A frame counts as empty when StringUtils finds its url empty or its speed is 0, so a
        // frame with a url but speed 0 is still empty.
        return StringUtils.isEmpty(url) || speed == 0;
    }

    @Override
    public String toString() {
        return "url " + url + " speed " + speed;
    }
}
