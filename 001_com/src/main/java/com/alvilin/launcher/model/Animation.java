/*
 * Holds one timed animation: a duration, a start and end date string, a background and an ordered
 * list of AnimationFrame entries, and carries them through an Android Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so both must change
 * together. copyFrom and addFrame change the frames list in place. isValid and hasEndDate pass the
 * date strings to CommonUtil for their checks.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.base.util.StringUtils;
import com.alvilin.launcher.util.CommonUtil;

import java.util.LinkedList;

public class Animation implements Data {

    public int duration = 0;
    public String startDate = "";
    public String endDate = "";
    public String background = "";
    /**
     * Final so callers can keep a reference to it; copyFrom and the Parcel constructor fill this
     * same list rather than replacing it.
     */
    public final LinkedList<AnimationFrame> frames = new LinkedList<AnimationFrame>();

    public Animation(Parcel in) {
        duration = in.readInt();
        startDate = in.readString();
        endDate = in.readString();
        background = in.readString();
        // readList appends to the empty list created above and restores each frame with the
        // AnimationFrame class loader; frames come last, after the int and the three strings.
        in.readList(frames, AnimationFrame.class.getClassLoader());
    }

    public Animation() {
    }

    @Override
    public int describeContents() {
        return 4102;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(duration);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeString(background);
        dest.writeList(frames);
    }
    
    public static final Parcelable.Creator<Animation> CREATOR = new Parcelable.Creator() {
        public Animation createFromParcel(Parcel in) {
            return new Animation(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Animation[size];
        }
    };

    public final void copyFrom(Animation other) {
        // Copying from itself must be skipped: frames.clear() would empty the source list before
        // addAll runs, and no frames would be left.
        if (this == other) {
            return;
        }
        duration = other.duration;
        startDate = other.startDate;
        endDate = other.endDate;
        background = other.background;
        // addAll copies references, so both animations then share the same AnimationFrame objects.
        frames.clear();
        frames.addAll(other.frames);
    }

    public final void addFrame(AnimationFrame frame) {
        frames.addLast(frame);
    }

    public final boolean isValid() {
        // True only when CommonUtil reports startDate as today or later and also reports endDate
        // as today or earlier.
        return CommonUtil.isTodayOrLater(startDate)
                && CommonUtil.isTodayOrEarlier(endDate);
    }

    public final boolean hasEndDate() {
        return CommonUtil.isTodayOrEarlier(endDate);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Animation) {
            Animation other = (Animation) o;
            // The frames are compared element by element, in order, through LinkedList.equals,
            // which in turn calls AnimationFrame.equals.
            return duration == other.duration
                    && StringUtils.isEqual(startDate, other.startDate)
                    && StringUtils.isEqual(endDate, other.endDate)
                    && StringUtils.isEqual(background, other.background)
                    && frames.equals(other.frames);
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuffer strbuff = new StringBuffer("animation ----- " 
                + "duration " + duration
                + " startDate " + startDate
                + " endDate " + endDate
                + " background " + background);
        for (int i = 0; i < frames.size(); i++) {
            strbuff.append("||animationFrame" + i
                    + ":" + frames.get(i).toString());
        }
        return strbuff.toString();
    }
}
