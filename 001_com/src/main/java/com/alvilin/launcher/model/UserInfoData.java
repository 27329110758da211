/*
 * Model for a tile showing a user-info panel. All three constructors pass straight to ImageData.
 * When the base class asks, it inflates a UserInfoDataView and pushes itself into that view.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.UserInfoDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class UserInfoData extends ImageData {

    private static final long serialVersionUID = 1L;

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates, so its entries
     * stay null.
     */
    public static final Parcelable.Creator<UserInfoData> CREATOR
            = new Parcelable.Creator<UserInfoData>() {
        public UserInfoData createFromParcel(Parcel source) {
            return new UserInfoData(source);
        }

        public UserInfoData[] newArray(int size) {
            return new UserInfoData[size];
        }
    };

    public UserInfoData(Map<String, String> itemProps, String tag) {
        super(itemProps, tag);
    }

    public UserInfoData(Parcel p) {
        super(p);
    }

    public UserInfoData(String url, String defUrl, String icon, String defIcon, String label,
            String showLabel, String cornerType) {
        super(url, defUrl, icon, defIcon, label, showLabel, cornerType);
    }

    @Override
    public int describeContents() {
        return 0x00004002;
    }

    @Override
    protected void setData() {
        // Before the tile view exists, mView is null and the data push is skipped. The cast
        // assumes the content view is the UserInfoDataView built by getInnerView.
        if (mView != null) {
            ((UserInfoDataView) mView.getContentView()).setData(this);
        }
    }

    @Override
    protected View getInnerView(Context context) {
        // With a null root and attachToRoot false, the layout params of the XML root element are
        // not applied here, so the container that adds this view sets its size.
        UserInfoDataView view = (UserInfoDataView) LayoutInflater.from(context).inflate(
                R.layout.launcher_userinfodataview_layout, null, false);
        view.setBackgroundResource(R.drawable.metro_page_background);
        return view;
    }
}
