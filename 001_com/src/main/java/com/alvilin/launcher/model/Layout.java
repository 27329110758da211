/*
 * Holds the launcher layout: a splash section, the pages, and a version number set through
 * setVersion. Only splash and pages pass through the Parcel, splash first, and equals compares
 * only those two. The version is therefore lost in parcelling and plays no part in equality.
 * hasPages hands the check to Pages.hasValidPage.
 */
package com.alvilin.launcher.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Layout implements Data {

    private long version;
    /**
     * Both parts start as new objects, so a fresh Layout has non-null splash and pages for the
     * getters and hasPages.
     */
    private Splash splash = new Splash();
    private Pages pages = new Pages();

    private Layout(Parcel in) {
        // Reads splash before pages, the order in which writeToParcel writes them.
        splash = Splash.CREATOR.createFromParcel(in);
        pages = Pages.CREATOR.createFromParcel(in);
    }

    public Layout() {
    }

    @Override
    public int describeContents() {
        return 4097;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        splash.writeToParcel(dest, flags);
        pages.writeToParcel(dest, flags);
    }

    public static final Parcelable.Creator<Layout> CREATOR = new Parcelable.Creator() {
        public Layout createFromParcel(Parcel in) {
            return new Layout(in);
        }

        @Override
        public Object[] newArray(int size) {
            return new Layout[size];
        }
    };

    public final void setVersion(long ver) {
        version = ver;
    }

    public final Splash getSplash() {
        return splash;
    }

    public final Pages getPages() {
        return pages;
    }

    public final boolean hasPages() {
        return pages.hasValidPage();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Layout) {
            Layout other = (Layout) o;
            return splash.equals(other.splash)
                    && pages.equals(other.pages);
        }
        return false;
    }

}
