package com.alvilin.launcher.model;

import android.os.Parcelable;

/**
 * A piece of the launcher layout (page, item, splash) that travels between processes as a parcel.
 */
public interface Data extends Parcelable {
}
