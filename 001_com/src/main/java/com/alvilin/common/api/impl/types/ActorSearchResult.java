package com.alvilin.common.api.impl.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * An actor found by a search (read with Gson from the result's "actors" items); it travels to the
 * actor page as a parcel.
 */
public class ActorSearchResult implements Parcelable {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    @SerializedName("icon")
    public String imageUrl;

    @SerializedName("hot")
    public String hotText;

    /** Range of the searched keyword within name, highlighted in the result row. */
    public int keywordStart;
    public int keywordEnd;

    public ActorSearchResult() {
    }

    protected ActorSearchResult(Parcel in) {
        id = in.readString();
        name = in.readString();
        imageUrl = in.readString();
        hotText = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(imageUrl);
        dest.writeString(hotText);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ActorSearchResult> CREATOR = new Creator<ActorSearchResult>() {
        @Override
        public ActorSearchResult createFromParcel(Parcel in) {
            return new ActorSearchResult(in);
        }

        @Override
        public ActorSearchResult[] newArray(int size) {
            return new ActorSearchResult[size];
        }
    };
}
