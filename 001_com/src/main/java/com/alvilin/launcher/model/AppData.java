/*
 * Builds a launcher tile for one installed app from an AppInfo: it shows the app's title with its
 * icon above and starts its intent on click. Only width and height travel through the Parcel. info
 * is final, and the Parcel constructor, the only constructor here, sets it to null. An unparcelled
 * AppData therefore renders an empty TextView, and its click does only the base handling.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.alvilin.base.util.SystemUtil;

public class AppData extends ItemData {

    private final AppInfo info;

    private AppData(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        info = null;
    }

    @Override
    public int describeContents() {
        // Same value that Item uses as its type tag when it parcels an AppData.
        return 8197;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public final String[] getImageUrls() {
        // No image urls and no background; the picture createView shows is the AppInfo icon.
        return null;
    }

    @Override
    public final boolean hasBackground() {
        return false;
    }

    public static final Parcelable.Creator<AppData> CREATOR = new Parcelable.Creator() {
        public AppData createFromParcel(Parcel in) {
            return new AppData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new AppData[size];
        }
    };

    @Override
    public final View createView(Context context) {
        TextView view = new TextView(context);
        if (info != null) {
            view.setText(info.title);
            // The icon goes in the top slot of the compound drawables, so it sits above the title.
            view.setCompoundDrawablesWithIntrinsicBounds(null, info.icon, null,
                    null);
        }
        return view;
    }

    @Override
    public final String getAction() {
        return null;
    }

    @Override
    public final void onItemClick(Context context) {
        super.onItemClick(context);
        // Runs the base click handling first, then starts the app's launch intent, when it has one.
        if (info != null) {
            SystemUtil.startActivity(context, info.intent);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AppData) {
            AppData other = (AppData) o;
            // Size must match in both branches; a null info matches only another null info,
            // otherwise the two infos are compared with AppInfo.equals.
            return info == null ? width == other.width && height == other.height
                                    && other.info == null
                            : width == other.width && height == other.height
                                    && info.equals(other.info);
        }
        return false;
    }

}
