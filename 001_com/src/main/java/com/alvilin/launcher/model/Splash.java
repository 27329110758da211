/*
 * Holds a splash-screen setting made of a default marker, an image, a date string and a nested
 * Animation. It is parcelled in a fixed order: the three strings first, then the Animation.
 * copyFrom overwrites this instance from another and copies the animation into the existing
 * Animation object. Date checks go to CommonUtil.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.base.util.StringUtils;
import com.alvilin.launcher.util.CommonUtil;

public class Splash implements Data {

    public static final Parcelable.Creator<Splash> CREATOR = new Parcelable.Creator<Splash>() {
        @Override
        public Splash createFromParcel(Parcel source) {
            return new Splash(source);
        }

        @Override
        public Splash[] newArray(int size) {
            return new Splash[size];
        }
    };

    public String defaultValue = "";
    public String image = "";
    public String date = "";
    private Animation animation = new Animation();

    public Splash() {
    }

    /**
     * Must read in exactly the order writeToParcel writes, with the strings first and the
     * Animation last, or the fields shift.
     */
    private Splash(Parcel src) {
        defaultValue = src.readString();
        image = src.readString();
        date = src.readString();
        animation = Animation.CREATOR.createFromParcel(src);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(defaultValue);
        dest.writeString(image);
        dest.writeString(date);
        animation.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 4098;
    }

    /**
     * The Animation is copied into the existing object rather than replaced, so a reference taken
     * earlier from getAnimation still sees the new values.
     */
    public final void copyFrom(Splash obj) {
        defaultValue = obj.defaultValue;
        image = obj.image;
        date = obj.date;
        animation.copyFrom(obj.animation);
    }

    public final Animation getAnimation() {
        return animation;
    }

    /**
     * True only when defaultValue is empty and either date or image is also empty. For example,
     * defaultValue "" with a date but no image gives true, while any non-empty defaultValue gives
     * false.
     */
    public final boolean isDefaultSplash() {
        return StringUtils.isEmpty(defaultValue)
                && (StringUtils.isEmpty(date) || StringUtils.isEmpty(image));
    }

    public final boolean isDateValid() {
        return CommonUtil.isToday(date);
    }

    public final boolean isDateExpired() {
        return CommonUtil.isTodayOrEarlier(date);
    }

    @Override
    public boolean equals(Object object) {
        boolean result = false;
        if (object instanceof Splash) {
            Splash splash = (Splash) object;
            result = StringUtils.isEqual(defaultValue, splash.defaultValue)
                    && StringUtils.isEqual(image, splash.image)
                    && StringUtils.isEqual(date, splash.date)
                    && animation.equals(splash.animation);
        }
        return result;
    }

    @Override
    public String toString() {
        // The animation is left out of this text.
        StringBuilder sb = new StringBuilder();
        sb.append("default:").append(defaultValue);
        sb.append(" date:").append(date).append(" image:").append(image);
        return sb.toString();
    }

}
