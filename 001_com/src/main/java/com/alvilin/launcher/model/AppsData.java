/*
 * Extends the combined tile with a package string read from the pkgs key, renders it through an
 * AppsDataView and keeps CombData's click handling. The package string is parcelled after all
 * CombData fields. The Parcel constructor reads it only after super(in) has consumed those fields,
 * so that order must be kept.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.base.util.StringUtils;
import com.alvilin.launcher.widget.AppsDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class AppsData extends CombData {

    public final String packages;

    public AppsData(Map<String, String> data, String clickEvent) {
        super(data, clickEvent);
        packages = data.get("pkgs");
    }

    private AppsData(Parcel in) {
        super(in);
        packages = in.readString();
    }

    @Override
    public int describeContents() {
        // Same value that Item uses as its type tag for AppsData.
        return 8196;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(packages);
    }
    
    public static final Parcelable.Creator<AppsData> CREATOR = new Parcelable.Creator() {
        public AppsData createFromParcel(Parcel in) {
            return new AppsData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new AppsData[size];
        }
    };

    @Override
    public final View createView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent so the caller can attach it; a new view is built on every
        // call.
        AppsDataView view = (AppsDataView) inflater.inflate(R.layout.launcher_item_content_apps, null, false);
        view.setData(this);
        return view;
    }

    @Override
    public final void onItemClick(Context context) {
        // Adds nothing to CombData's handling, which runs the base click and then
        // CommonUtil.openLink.
        super.onItemClick(context);
    }

    @Override
    public boolean equals(Object o) {
        // Both the CombData fields that super.equals compares and the package string must match.
        if (o instanceof AppsData && super.equals(o)) {
            AppsData other = (AppsData) o;
            return StringUtils.isEqual(packages, other.packages);
        }
        return false;
    }
}
