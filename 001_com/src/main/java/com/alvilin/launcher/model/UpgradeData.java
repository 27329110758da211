/*
 * Specializes ImageData for upgrade notifications: it supplies its own intent action string,
 * inflates an UpgradeDataView with the page background as its inner view, and pushes itself into
 * that view once one exists. Parcel support rebuilds instances through the superclass parcel
 * constructor.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.UpgradeDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class UpgradeData extends ImageData {

    private static final long serialVersionUID = 1L;

    /**
     * All three constructors only forward to ImageData, so field parsing and storage live there.
     */
    public UpgradeData(String url, String name, String version, String md5,
            String jumpValue, String jumpType, String notification) {
        super(url, name, version, md5, jumpValue, jumpType, notification);
    }
    
    public UpgradeData(Parcel source) {
        super(source);
    }
    
    public UpgradeData(Map<String, String> map, String url) {
        super(map, url);
    }
    
    @Override
    public String getAction() {
        return "alvilin.intent.action.UPGRADE_NOTIFICATION";
    }

    @Override
    protected View getInnerView(Context context) {
        // Inflating with a null root and attachToRoot false returns the inflated root without a
        // parent; the cast assumes that layout's root is an UpgradeDataView.
        UpgradeDataView view = (UpgradeDataView) ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.launcher_upgradedataview_layout,
                null, false);
        view.setBackgroundResource(R.drawable.metro_page_background);
        return view;
    }
    
    @Override
    protected void setData() {
        // Does nothing until mView is set; any failure, such as a content view of another type
        // breaking the cast, is caught and only printed.
        try {
            if (mView != null) {
                ((UpgradeDataView) mView.getContentView()).setData(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override  
    public int describeContents(){  
        return 12292;  
    };
    
    /**
     * Lets Android recreate instances and arrays from a Parcel, reading each object through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<UpgradeData> CREATOR =  
        new Creator<UpgradeData>() {
            @Override
            public UpgradeData createFromParcel(Parcel source) {
                return new UpgradeData(source);
            }

            @Override
            public UpgradeData[] newArray(int size) {
                return new UpgradeData[size];
            }
    };
}
