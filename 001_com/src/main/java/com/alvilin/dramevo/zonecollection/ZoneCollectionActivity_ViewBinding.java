/*
 * Connects the activity's view fields to views in the inflated layout and clears them again on
 * unbind. The constructor looks up each field's id in source and casts the view to the field's
 * type. unbind nulls the same fields and may run only once.
 */
package com.alvilin.dramevo.zonecollection;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.dramevo.widget.ZoneLabelsLayout;
import com.alvilin.dramevo.widget.ZoneScorllView;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.widget.SlideGridView;

/**
 * Assigns the activity's package-private view fields from the inflated layout by id, the ids its
 * other binder (ZoneCollectionActivity$$ViewBinder) and the zone list name. The field names here
 * must match those declared in ZoneCollectionActivity.
 */
public class ZoneCollectionActivity_ViewBinding implements Unbinder {
    /**
     * Set only between construction and unbind; null means the bindings were already cleared.
     */
    private ZoneCollectionActivity target;

    @UiThread
    public ZoneCollectionActivity_ViewBinding(ZoneCollectionActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws an exception naming the field when an id is missing or its
        // view has another type, so a layout mismatch fails at bind time.
        target.mZoneIconView = Utils.findRequiredViewAsType(source, R.id.zone_icon, "field 'mZoneIconView'", ImageView.class);
        target.mZoneNameView = Utils.findRequiredViewAsType(source, R.id.zone_name, "field 'mZoneNameView'", TextView.class);
        target.mLabelsLayout = Utils.findRequiredViewAsType(source, R.id.zone_list_left, "field 'mLabelsLayout'", ZoneLabelsLayout.class);
        target.mLabelScrollView = Utils.findRequiredViewAsType(source, R.id.zone_scrollview, "field 'mLabelScrollView'", ZoneScorllView.class);
        target.mEpisodesList = Utils.findRequiredViewAsType(source, R.id.zone_list, "field 'mEpisodesList'", SlideGridView.class);
        target.mLoadingView = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'mLoadingView'", LoadingView.class);
    }

    @Override
    public void unbind() {
        ZoneCollectionActivity target = this.target;
        // A second call to unbind throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // These six fields match the ones set in the constructor; a field added there must also be
        // cleared here.
        target.mZoneIconView = null;
        target.mZoneNameView = null;
        target.mLabelsLayout = null;
        target.mLabelScrollView = null;
        target.mEpisodesList = null;
        target.mLoadingView = null;
    }
}
