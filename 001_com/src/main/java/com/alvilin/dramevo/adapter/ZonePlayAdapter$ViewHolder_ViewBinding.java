/*
 * Fills the title, subTitle, duration, poster, anim and vipIcon fields of a
 * ZonePlayAdapter.ViewHolder from an episode row. Each lookup throws an exception naming the field
 * if its view is missing or has another type. Marked to run on the UI thread, and unbind has
 * nothing to release.
 */
package com.alvilin.dramevo.adapter;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;

public class ZonePlayAdapter$ViewHolder_ViewBinding implements Unbinder {
    @UiThread
    public ZonePlayAdapter$ViewHolder_ViewBinding(ZonePlayAdapter.ViewHolder viewHolder, View view) {
        viewHolder.title = Utils.findRequiredViewAsType(view, R.id.title, "field 'title'", TextView.class);
        viewHolder.subTitle = Utils.findRequiredViewAsType(view, R.id.subtitle, "field 'subTitle'", TextView.class);
        viewHolder.duration = Utils.findRequiredViewAsType(view, R.id.duration, "field 'duration'", TextView.class);
        viewHolder.poster = Utils.findRequiredViewAsType(view, R.id.poster, "field 'poster'", ImageView.class);
        Utils.findRequiredViewAsType(view, R.id.play_icon, "field 'playIcon'", ImageView.class);
        viewHolder.anim = Utils.findRequiredViewAsType(view, R.id.playing_anim, "field 'anim'", ImageView.class);
        viewHolder.vipIcon = Utils.findRequiredViewAsType(view, R.id.vip_type, "field 'vipIcon'", ImageView.class);
    }

    @Override
    public void unbind() {
        // No bindings to clear.
    }
}
