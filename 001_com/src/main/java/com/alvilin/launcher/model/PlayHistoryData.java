/*
 * Represents a play-history item built on CombData from a string map and a category. It is rebuilt
 * from a Parcel through CREATOR, which hands the reading to the CombData parcel constructor.
 * createView inflates the play-history item layout as a CombDataView and binds this item to it.
 * getAction returns a fixed action string.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.CombDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class PlayHistoryData extends CombData {

    public final static Parcelable.Creator<PlayHistoryData> CREATOR = new Parcelable.Creator<PlayHistoryData>() {
        @Override
        public PlayHistoryData createFromParcel(Parcel src) {
            return new PlayHistoryData(src);
        }

        @Override
        public PlayHistoryData[] newArray(int size) {
            return new PlayHistoryData[size];
        }
    };

    public PlayHistoryData(Map<String, String> data, String category) {
        super(data, category);
    }

    /**
     * All field reading is left to CombData, so the order must match whatever the superclass
     * writes.
     */
    public PlayHistoryData(Parcel src) {
        super(src);
    }

    @Override
    public int describeContents() {
        return 8199;
    }

    @Override
    public final View createView(Context context) {

        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null root the XML root's layout params are not applied; the caller's container
        // sets them.
        CombDataView view = (CombDataView)inflater.inflate(R.layout.launcher_item_content_playhistory, null,
                false);
        view.setData(this);

        return view;
    }

    @Override
    public final String getAction() {

        return "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION";
    }

}
