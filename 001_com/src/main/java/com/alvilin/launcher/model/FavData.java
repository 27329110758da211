/*
 * An image tile that keeps ImageData's map and Parcel handling, reports a fixed action string from
 * getAction, and renders through its own FavDataView layout in place of ImageData's views.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.base.util.Logger;
import com.alvilin.launcher.widget.FavDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class FavData extends ImageData{
	
	private FavDataView view;

	public FavData(Map<String, String> data, String clickEvent) {
		super(data, clickEvent);
	}
	
	public FavData(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		// Same value that Item uses as its type tag for FavData.
		return 12291;
	}
	
	@Override
	public final String getAction() {
        return "alvilin.intent.action.CHASE_DRAMA_NOTIFICATION";
    }

	public static final Parcelable.Creator<FavData> CREATOR = new Parcelable.Creator() {
        public FavData createFromParcel(Parcel in) {
            return new FavData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new FavData[size];
        }
    };
	
    @Override
    public final View createView(Context context) {
    	Logger.d("imageData", "fav data get view ===== ");
    	FavDataView v = view;
        if (v == null) {
        	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        	v = (FavDataView) inflater.inflate(R.layout.launcher_favdataview_layout, null, false);
        	v.setData(this);
        }
        return v;
    }

}
