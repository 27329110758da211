/*
 * A tile built from a map of attributes and shown through a single TvDataView, which is inflated
 * on the first createView and then reused with fresh data. A click runs the base handling and then
 * opens the tile's link through CommonUtil.openLink. Its images are the background and the icon,
 * and once a view exists, recycleBitmap removes the background from the shared metro image cache.
 * It parcels its own subset of the ItemData fields, and hasBackground always reports false.
 */
package com.alvilin.launcher.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import com.alvilin.common.image.ImageFetcher;
import com.alvilin.base.util.StringUtil;
import com.alvilin.launcher.util.CommonUtil;
import com.alvilin.launcher.widget.TvDataView;
import com.alvilin.livevideo.R;

import java.util.Map;

public class TvData extends ItemData {
	private TvDataView tvView;
	public TvData(Map<String, String> attrs) {
	    String g = attrs.get("gravity");
	    
	    // A missing or empty gravity falls back to center. Any other value must match a Gravity
	    // constant exactly, so "Left" makes valueOf throw IllegalArgumentException.
	    if (g == null || "".equals(g)) {
	        gravity = Gravity.center;
        }
	    else {
	        gravity = Gravity.valueOf(g);
        }
		// A missing or non-numeric index becomes 0.
		index = parseIntSafe(attrs.get("index"));
		url = attrs.get("url");
		label = attrs.get("label");
		
		background = attrs.get("background");
        icon = attrs.get("icon");
		defBackground = attrs.get("def_background");
		defIcon = attrs.get("def_icon");
		link = attrs.get("link");
	}
	
	/**
	 * Reads in writeToParcel's order. width, height and pageName are set only from a parcel; the
	 * map constructor leaves them at 0 and null.
	 */
	private TvData(Parcel p) {
		width = p.readInt();
		height = p.readInt();
		gravity = Gravity.valueOf(p.readString());
	    index = p.readInt();
	    url = p.readString();
        label = p.readString();
		background = p.readString();
		icon = p.readString();
		defBackground = p.readString();
		defIcon = p.readString();
		link = p.readString();
		pageName = p.readString();
	}
	
	@Override
	public int describeContents() {
		return 8193;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int arg1) {
		dest.writeInt(width);
		dest.writeInt(height);
		// gravity is never null here when the tile came from the map constructor, because that
		// constructor always sets it or throws.
		dest.writeString(gravity.name());
		dest.writeInt(index);
		dest.writeString(url);
		dest.writeString(label);
		dest.writeString(background);
		dest.writeString(icon);
        dest.writeString(defBackground);
		dest.writeString(defIcon);
        dest.writeString(link);
        dest.writeString(pageName);
	}
	
	public static final Parcelable.Creator<TvData> CREATOR = new Parcelable.Creator<TvData>() {
		@Override
		public TvData createFromParcel(Parcel p) {
			return new TvData(p);
		}

		@Override
		public TvData[] newArray(int size) {
			return new TvData[size];
		}
	};
	
	@Override
	public View createView(Context context) {
		// The view is inflated once and then kept, so every call returns the same TvDataView with
		// its data refreshed.
		if (tvView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			tvView = (TvDataView) inflater.inflate(R.layout.launcher_item_content_tv, null, false);
			tvView.setBackgroundResource(R.drawable.metro_page_background);
		}
		tvView.setData(this);
		return tvView;
	}
	@Override
	public void onItemClick(Context context) {
	    super.onItemClick(context);
	    CommonUtil.openLink(context, this);
	}
	@Override
	public String getAction() {
		return null;
	}
	@Override
	public boolean equals(Object obj) {
		// Compares size, gravity, label, background and icon; index, url and link do not take
		// part.
		if (obj instanceof TvData) {
			TvData other = (TvData) obj;
			if (width != other.width) {
				return false;
			}
			if (height != other.height) {
				return false;
			}
			if (!gravity.equals(other.gravity)) {
				return false;
			}
			if (!StringUtil.isEqualsString(label, other.label)) {
				return false;
			}
			if (!StringUtil.isEqualsString(background, other.background)) {
				return false;
			}
			if (!StringUtil.isEqualsString(icon, other.icon)) {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		return "TvData, index="+index+"  url="+url;
	}
	/**
	 * Integer.parseInt throws NumberFormatException for null as well as for text like "3a". Both
	 * cases print a stack trace and yield 0.
	 */
	private static final int parseIntSafe(String number) {
        try {
            return Integer.parseInt(number);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

	@Override
    public boolean hasBackground() {
        return false;
    }

	@Override
    public void resetBackgroundBitmap() {
        // Before the first createView there is no view to reset.
        if (tvView != null) {
            tvView.setBackgroundResource(R.drawable.metro_page_background);
        }

    }

	@Override
    public void recycleBitmap(Context context) {
        // Passes the background address to the metro fetcher's memory cache for removal. Nothing
        // happens before a view exists.
        if (tvView != null) {
            ImageFetcher fetcher = ImageFetcher.getMetroFetcher(context);
            fetcher.getMemoryCache().removeAndRecycle(background);
        }
    }
	@Override
    public String[] getImageUrls() {
        // Either entry may be null.
        return new String[]{
        background,
        icon
	    };
    }
}
