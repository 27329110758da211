/*
 * Holds one app entry that Gson fills from server JSON through the serialized-name fields, while
 * the transient fields carry local state that Gson skips. writeToParcel and readFromParcel move
 * ten fields in one fixed order. CREATOR builds an empty item and fills it through readFromParcel,
 * so those two methods must change together. Of the transient fields only downloaded and installed
 * cross the parcel, as ints; the others come back at their defaults, so index is -1 again after a
 * parcel round trip.
 */
package com.alvilin.common.entity.livevideo;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.alvilin.base.util.StringUtil;

public class AppItemInfo implements Parcelable {
	
    @SerializedName("_id")
	public String id;
	@SerializedName("title")
	public String title;
	@SerializedName("icon")
	public String icon;
	@SerializedName("package_name")
	public String packageName;
	@SerializedName("download_url")
	public String downloadUrl;
	@SerializedName("md5")
	public String md5;
	/** Texts the bound app's tile shows; a changed text updates the binding. */
	@SerializedName("primary_content")
	public String primaryContent;
	@SerializedName("secondary_content")
	public String secondaryContent;
	
	public transient String displayName;
	public transient Drawable drawable;
	/**
	 * -1 means no position yet; hasIndex is true only for 0 or more.
	 */
	public transient int index = -1;

	public transient int versionCode;

	public transient boolean downloaded = false;
	public transient boolean installed = false;
	/** Set on the apps the server recommends. */
	public transient boolean recommended = false;
	/** Launcher activity and system-app flag of a local app; not carried in the parcel. */
	public transient String className;
	public transient boolean isSystem = false;
	/** Statistics location of the tile the app stands on; not carried in the parcel. */
	public transient String locationId;

	public boolean hasIndex(){
		return this.index >= 0;
	}

	/**
	 * True only when id, title and packageName are all non-empty as StringUtil.isNotEmpty judges;
	 * no other field is checked.
	 */
	public boolean isValid(){
		return StringUtil.isNotEmpty(id) && StringUtil.isNotEmpty(title)
				&& StringUtil.isNotEmpty(packageName);
	}

	@Override
	public String toString() {
		// Gives e.g. "[id--a1 name--Maps package--p.q logo--i.png]"; a null field prints as
		// "null".
		StringBuilder builder = new StringBuilder("[id--").append(id).append(" name--").append(title);
		builder.append(" package--").append(packageName).append(" logo--");
		return builder.append(icon).append("]").toString();
	}

	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<AppItemInfo> CREATOR = new Parcelable.Creator<AppItemInfo>() {
		@Override
		public AppItemInfo createFromParcel(Parcel source) {
			AppItemInfo item = new AppItemInfo();
			item.readFromParcel(source);
			return item;
		}

		@Override
		public AppItemInfo[] newArray(int size) {
			return new AppItemInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here is the read order in readFromParcel; adding, removing or moving a
		// field on one side only shifts every later value.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(packageName);
		dest.writeString(icon);
		dest.writeString(downloadUrl);
		dest.writeString(md5);
		// Booleans go as 1 or 0; readFromParcel takes any value above 0 as true.
		dest.writeInt(downloaded ? 1 : 0);
		dest.writeInt(installed ? 1 : 0);
		dest.writeString(primaryContent);
		dest.writeString(secondaryContent);
	}

	/**
	 * Overwrites only the fields it reads, so on an item made by CREATOR the other transient
	 * fields keep their defaults.
	 */
	public void readFromParcel(Parcel source) {
		id = source.readString();
		title = source.readString();
		packageName = source.readString();
		icon = source.readString();
		downloadUrl = source.readString();
		md5 = source.readString();
		downloaded = source.readInt() > 0;
		installed = source.readInt() > 0;
		primaryContent = source.readString();
		secondaryContent = source.readString();
	}
}
