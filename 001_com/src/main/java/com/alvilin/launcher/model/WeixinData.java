/*
 * Specializes ImageData for new-picture notifications under its own intent action: it inflates a
 * WeixinDataView with the page background as its inner view, then binds itself to that view's
 * content when a view is present. Parcel round trips go through the superclass parcel constructor.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.launcher.widget.WeixinDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class WeixinData extends ImageData {

    /**
     * Each constructor just delegates to ImageData, which holds the shared fields.
     */
    public WeixinData(String url, String name, String version, String md5,
            String jumpValue, String jumpType, String notification) {
        super(url, name, version, md5, jumpValue, jumpType, notification);
    }
    
    public WeixinData(Parcel source) {
        super(source);
    }
    
    public WeixinData(Map<String, String> map, String url) {
        super(map, url);
    }
    
    @Override
    public String getAction() {
        return "alvilin.intent.action.NEW_WEIXIN_PIC_NOTIFICATION";
    }

    @Override
    protected View getInnerView(Context context) {
        // No parent is passed and attachToRoot is false, so the returned root is unattached; the
        // cast requires the layout's root to be a WeixinDataView.
        WeixinDataView view = (WeixinDataView) ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.launcher_weixindataview_layout,
                null, false);
        view.setBackgroundResource(R.drawable.metro_page_background);
        return view;
    }
    
    @Override
    protected void setData() {
        // Skipped while mView is null; exceptions, including a failed cast of the content view,
        // are printed and swallowed so binding never throws.
        try {
            if (mView != null) {
                ((WeixinDataView) mView.getContentView()).setData(this);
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
     * Parcelable creator that rebuilds single objects via the Parcel constructor and allocates
     * typed arrays of the requested size.
     */
    public static final Parcelable.Creator<WeixinData> CREATOR =  
        new Creator<WeixinData>() {
            @Override
            public WeixinData createFromParcel(Parcel source) {
                return new WeixinData(source);
            }

            @Override
            public WeixinData[] newArray(int size) {
                return new WeixinData[size];
            }
    };
}
