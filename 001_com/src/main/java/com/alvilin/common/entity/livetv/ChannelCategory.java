/*
 * Holds one channel category tab that can travel through an Android Parcel or Java serialization
 * and be sorted by its order value. The Parcel constructor reads the fields in the same sequence
 * writeToParcel writes them, so the two must be changed together. isValid accepts only a fixed set
 * of keys, and only with a non-empty title and a non-negative order and parent id.
 */
package com.alvilin.common.entity.livetv;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvilin.base.util.StringUtil2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ChannelCategory implements Parcelable, Serializable, Comparable {

    public int order = -1;
    public int parentId = -1;
    public String title = "";
    public String key = "";
    public String id = "";
    /** The channel categories this tab shows. */
    public List<String> filters = new ArrayList<String>();

    @Override
    public int describeContents() {
        return 4097;
    }

    public ChannelCategory() {
    }

    public ChannelCategory(Parcel in) {
        order = in.readInt();
        parentId = in.readInt();
        title = in.readString();
        key = in.readString();
        id = in.readString();
        // filters is already an empty list from its field initializer before this body runs, so
        // readList fills that list.
        in.readList(filters, List.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeInt(parentId);
        dest.writeString(title);
        dest.writeString(key);
        dest.writeString(id);
        dest.writeList(filters);
    }

    public static final Creator<ChannelCategory> CREATOR = new Creator() {

        @Override
        public ChannelCategory createFromParcel(Parcel in) {
            return new ChannelCategory(in);
        }

        @Override
        public ChannelCategory[] newArray(int size) {
            return new ChannelCategory[size];
        }
    };

    public final boolean isValid() {
        boolean validKey = "default".equals(key)
                || "favorite"
                .equals(key)
                || "common_use"
                .equals(key)
                || "custom"
                .equals(key)
				|| "online_custom"
						.equals(key);
		// order and parentId default to -1, so a category from the no-arg constructor stays
		// invalid until both are set to 0 or more.
		return validKey && !StringUtil2.isEmpty(title) && order >= 0
				&& parentId >= 0;
    }

    /**
     * Whether a channel of the given category belongs under this tab.
     */
    public boolean matches(String category) {
        // Returns false when filters is null rather than throwing.
        return filters != null && filters.contains(category);
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ChannelCategory) {
            ChannelCategory cc = (ChannelCategory) o;
            // id and filters are not compared, so two tabs differing only in those are equal.
            return order == cc.order && parentId == cc.parentId
                    && StringUtil2.isEqual(title, cc.title) && StringUtil2.isEqual(key, cc.key);
        }
        return false;
    }

    @Override
    public int compareTo(Object o) {
        ChannelCategory cc = (ChannelCategory) o;
        // Sorts ascending by order; for example, order 2 against order 5 gives -3, so 2 comes
        // first.
        return cc != null ? order - cc.order : -1;
    }
}
