package com.alvilin.launcher.newui.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a ModuleDetailBean through its protected Parcel constructor. It must stay in the same package
 * to reach that constructor.
 */
final class ModuleDetailBeanCreator implements Parcelable.Creator<ModuleDetailBean> {
    @Override
    public ModuleDetailBean createFromParcel(final Parcel source) {
        return new ModuleDetailBean(source);
    }

    @Override
    public ModuleDetailBean[] newArray(final int size) {
        return new ModuleDetailBean[size];
    }
}
