/*
 * Rebuilds ModuleBean objects from a parcel through its protected Parcel constructor, and makes
 * arrays for typed-list reads.
 */
package com.alvilin.launcher.newui.bean;

import android.os.Parcel;
import android.os.Parcelable;

final class ModuleBeanCreator implements Parcelable.Creator<ModuleBean> {
    @Override
    public ModuleBean createFromParcel(final Parcel source) {
        return new ModuleBean(source);
    }

    @Override
    public ModuleBean[] newArray(final int size) {
        return new ModuleBean[size];
    }
}
