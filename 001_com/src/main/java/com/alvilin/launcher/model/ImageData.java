/*
 * Builds an image tile for the launcher from a key/value map or from a set of strings, and carries
 * it through a Parcel. The tile has a link, a background, an icon, a label, a click event and
 * subject images. createView either wraps a subclass's own view in a MirrorLayout and rebinds it
 * through setData, or inflates the standard ImageDataView. A click runs the base handling and then
 * CommonUtil.openLink. The Parcel constructor must read fields in the order writeToParcel writes
 * them, and FavData relies on that same format.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alvilin.base.util.StringUtils;
import com.alvilin.launcher.util.CommonUtil;
import com.alvilin.launcher.widget.ImageDataView;
import com.alvilin.launcher.widget.MirrorLayout;
import com.alvilin.livevideo.R;

import java.net.URLDecoder;
import java.util.Map;

public class ImageData extends ItemData {
	
	private ImageDataView view;

    /** The frame around the view that getInnerView gives, for tiles that make their own. */
    protected MirrorLayout mView;

    /**
     * Sets only the display fields; link, apiUrl, url, content, clickEvent and the subject images
     * are left unset.
     */
    public ImageData(String background, String defBackground, String icon, String defIcon,
            String label, String showLabel, String cornerType) {
        this.background = background;
        this.defBackground = defBackground;
        this.icon = icon;
        this.defIcon = defIcon;
        this.label = label;
        this.showLabel = showLabel;
        this.cornerType = cornerType;
    }

    /** The view of a tile that makes its own (framed in mView); null for a plain image tile. */
    protected View getInnerView(Context context) {
        return null;
    }

    /** Binds this data to the view that getInnerView gave. */
    protected void setData() {
    }

    public ImageData(Map<String, String> data, String clickEvent) {
        link = data.get("link");
        background = data.get("background");
        defBackground = data.get("def_background");
        label = data.get("label");
        apiUrl = data.get("api_url");
        // api_url arrives URL-encoded and is decoded only when non-empty; the one-argument decode
        // uses the platform default charset.
        if (!StringUtils.isEmpty(apiUrl)) {
            apiUrl = URLDecoder.decode(apiUrl);
        }
        showLabel = data.get("show_label");
        // The map's click_event takes precedence, and the argument fills in only when the map
        // gives none; e.g. with click_event missing and an argument of detail, the result is
        // detail.
        this.clickEvent = data.get("click_event");
        if (StringUtils.isEmpty(this.clickEvent)
                && !StringUtils.isEmpty(clickEvent)) {
            this.clickEvent = clickEvent;
        }
        icon = data.get("icon");
        defIcon = data.get("def_icon");
        url = data.get("url");
        content = data.get("content");
        subjectForeground = data.get("subject_foreground");
        subjectBackground = data.get("subject_background");
    }

    protected ImageData(Parcel in) {
        // Reads in writeToParcel's order; width and height come first even though the map
        // constructor never sets them.
        width = in.readInt();
        height = in.readInt();
        link = in.readString();
        background = in.readString();
        defBackground = in.readString();
        label = in.readString();
        apiUrl = in.readString();
        showLabel = in.readString();
        clickEvent = in.readString();
        icon = in.readString();
        defIcon = in.readString();
        url = in.readString();
        content = in.readString();
        subjectForeground = in.readString();
        subjectBackground = in.readString();
    }

    @Override
    public int describeContents() {
        // Same value that Item uses as its type tag for ImageData.
        return 8194;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeString(link);
        dest.writeString(background);
        dest.writeString(defBackground);
        dest.writeString(label);
        dest.writeString(apiUrl);
        dest.writeString(showLabel);
        dest.writeString(clickEvent);
        dest.writeString(icon);
        dest.writeString(defIcon);
        dest.writeString(url);
        dest.writeString(content);
        dest.writeString(subjectForeground);
        dest.writeString(subjectBackground);
    }

    @Override
    public final String[] getImageUrls() {
        // Five slots in fixed order, and any of them may be null when the map lacked the key;
        // defBackground and defIcon are not included.
        return new String[]{background, icon, content, 
        		subjectForeground, subjectBackground};
    }

    @Override
    public String getAction() {
        return null;
    }

    @Override
    public final boolean hasBackground() {
        // True only when StringUtils finds background non-empty.
        return !StringUtils.isEmpty(background);
    }

    public static final Parcelable.Creator<ImageData> CREATOR = new Parcelable.Creator() {
        public ImageData createFromParcel(Parcel in) {
            return new ImageData(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new ImageData[size];
        }
    };

    @Override
    public View createView(Context context) {
        // getInnerView is called only while no framed view exists, so a subclass builds its view
        // once and later calls reuse mView.
        View inner = mView == null ? getInnerView(context) : null;
        if (inner != null) {
            // The inner view fills the MirrorLayout in both directions.
            mView = new MirrorLayout(context);
            mView.setContentView(inner, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (mView != null) {
            // setData runs on every call, also for a reused mView, so the view is rebound to the
            // current fields each time.
            setData();
            return mView;
        }
        // Plain image tiles fall back to the standard layout, which is inflated and bound whenever
        // view is null.
        ImageDataView v = view;
        if (null == v) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = (ImageDataView) inflater.inflate(R.layout.launcher_item_content_image, null, false);
            v.setData(this);
        }
        return v;
    }

    @Override
    public final void onItemClick(Context context) {
        super.onItemClick(context);
        CommonUtil.openLink(context, this);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ImageData) {
            ImageData other = (ImageData) o;
            // Only size, link, background, defBackground, label, apiUrl, showLabel and clickEvent
            // are compared; icon, defIcon, url, content and the subject images do not affect
            // equality.
            return width == other.width
                    && height == other.height
                    && StringUtils.isEqual(link, other.link)
                    && StringUtils.isEqual(background, other.background)
                    && StringUtils.isEqual(defBackground, other.defBackground)
                    && StringUtils.isEqual(label, other.label)
                    && StringUtils.isEqual(apiUrl, other.apiUrl)
                    && StringUtils.isEqual(showLabel, other.showLabel)
                    && StringUtils.isEqual(clickEvent, other.clickEvent);
        }
        return false;
    }

}
