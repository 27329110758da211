/*
 * Builds a general launcher tile from a key/value map and carries it through a Parcel. The tile
 * has links, a background, three icons with default variants, a label, a hint, urls, content, a
 * gravity and a click event. The map constructor fills defaults for gravity and the click event.
 * The Parcel constructor reads the fields back in the exact order writeToParcel writes them, and
 * createView binds the data to a CombDataView. AppsData appends its own field after these and
 * CategoryData adds none, so both depend on this format.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.base.util.StringUtils;
import com.alvilin.launcher.util.CommonUtil;
import com.alvilin.launcher.widget.CombDataView;
import com.alvilin.livevideo.R;

import java.net.URLDecoder;
import java.util.Map;

public class CombData extends ItemData {

    public CombData(Map<String, String> data, String clickEvent) {
        String s = data.get("gravity");
        // A missing or empty gravity falls back to center; any other value is passed to valueOf
        // and must be the exact name of a Gravity constant.
        if(s != null && !"".equals(s)){
            gravity = Gravity.valueOf(s);
        }else{
            gravity = Gravity.center;
        }

        link = data.get("link");
        background = data.get("background");
        icon = data.get("icon");
        icon1 = data.get("icon1");
        icon2 = data.get("icon2");
        defBackground = data.get("def_background");
        defIcon = data.get("def_icon");
        defIcon1 = data.get("def_icon1");
        defIcon2 = data.get("def_icon2");
        label = data.get("label");
        hint = data.get("hint");
        apiUrl = data.get("api_url");
        url = data.get("url");
        content = data.get("content");
        // api_url arrives URL-encoded and is decoded only when non-empty, e.g. a%3Db becomes a=b;
        // the one-argument decode uses the platform default charset.
        if (!StringUtils.isEmpty(apiUrl)) {
            apiUrl = URLDecoder.decode(apiUrl);
        }
        // The map's own click_event wins, and the clickEvent argument is used only when the map
        // has none; e.g. with no click_event key and an argument of home, the result is home.
        this.clickEvent = data.get("click_event");
        if (StringUtils.isEmpty(this.clickEvent)
                && !StringUtils.isEmpty(clickEvent)) {
            this.clickEvent = clickEvent;
        }
    }

    protected CombData(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        // No fallback here: the string must be a name that writeToParcel wrote with
        // gravity.name(), so gravity must be non-null whenever the tile is parcelled.
        gravity = Gravity.valueOf(in.readString());
        link = in.readString();
        background = in.readString();
        icon = in.readString();
        icon1 = in.readString();
        icon2 = in.readString();
        defBackground = in.readString();
        defIcon = in.readString();
        defIcon1 = in.readString();
        defIcon2 = in.readString();
        label = in.readString();
        hint = in.readString();
        apiUrl = in.readString();
        url = in.readString();
        clickEvent = in.readString();
        content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(gravity.name());
        dest.writeString(link);
        dest.writeString(background);
        dest.writeString(icon);
        dest.writeString(icon1);
        dest.writeString(icon2);
        dest.writeString(defBackground);
        dest.writeString(defIcon);
        dest.writeString(defIcon1);
        dest.writeString(defIcon2);
        dest.writeString(label);
        dest.writeString(hint);
        dest.writeString(apiUrl);
        dest.writeString(url);
        dest.writeString(clickEvent);
        dest.writeString(content);
    }

    @Override
    public final String[] getImageUrls() {
        // The def_ default images are not listed, and any entry can be null when its key was
        // absent from the map.
        return new String[]{background, icon, icon1, icon2, content};
    }

    @Override
    public final boolean hasBackground() {
        // Always false for combined tiles, even when background is set.
        return false;
    }

    public static final Parcelable.Creator<CombData> CREATOR = new Parcelable.Creator() {
        public CombData createFromParcel(Parcel in) {
            return new CombData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new CombData[size];
        }
    };

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public void onItemClick(Context context) {
        super.onItemClick(context);
        // Runs after the base click handling; CommonUtil.openLink receives the whole tile.
        CommonUtil.openLink(context, this);
    }

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new CombDataView is inflated on every call, with no parent attached.
        CombDataView view = (CombDataView) inflater.inflate(R.layout.launcher_item_content_comb, null, false);
        view.setData(this);
        return view;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof CombData) {
            CombData other = (CombData) o;
            // Only size, gravity, link, background, icon, label, apiUrl and clickEvent are
            // compared; hint, url, content, icon1, icon2 and the def_ images do not affect
            // equality.
            return width == other.width
                    && height == other.height
                    && gravity.equals(other.gravity)
                    && StringUtils.isEqual(link, other.link)
                    && StringUtils.isEqual(background, other.background)
                    && StringUtils.isEqual(icon, other.icon)
                    && StringUtils.isEqual(label, other.label)
                    && StringUtils.isEqual(apiUrl, other.apiUrl)
                    && StringUtils.isEqual(clickEvent, other.clickEvent);
        }
        return false;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
