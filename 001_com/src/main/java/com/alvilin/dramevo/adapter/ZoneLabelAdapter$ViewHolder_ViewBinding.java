/*
 * Fills the textView and point fields of a ZoneLabelAdapter.ViewHolder from a row view, throwing
 * an exception that names the field if either view is missing or has the wrong type; unbind has
 * nothing to release.
 */
package com.alvilin.dramevo.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;
import com.alvilin.common.widget.MarqueeTextView;

public class ZoneLabelAdapter$ViewHolder_ViewBinding implements Unbinder {
    @UiThread
    public ZoneLabelAdapter$ViewHolder_ViewBinding(ZoneLabelAdapter.ViewHolder viewHolder, View view) {
        viewHolder.textView = Utils.findRequiredViewAsType(view, R.id.text, "field 'textView'", MarqueeTextView.class);
        viewHolder.point = Utils.findRequiredViewAsType(view, R.id.point, "field 'point'", ImageView.class);
    }

    @Override
    public void unbind() {
        // No bindings to clear.
    }
}
