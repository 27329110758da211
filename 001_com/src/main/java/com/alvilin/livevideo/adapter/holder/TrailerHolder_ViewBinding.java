/*
 * Butter Knife binding for TrailerHolder: finds poster, title, duration and mark by id and casts
 * them, and the layout must also contain anim. A missing required id fails at bind time.
 */
package com.alvilin.livevideo.adapter.holder;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;
import com.alvilin.livevideo.newprogramlist.widget.MyGradientTextView;

public class TrailerHolder_ViewBinding implements Unbinder {

    @UiThread
    public TrailerHolder_ViewBinding(TrailerHolder holder, View source) {
        holder.poster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'poster'", ImageView.class);
        holder.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", MyGradientTextView.class);
        ImageView anim = Utils.findRequiredViewAsType(source, R.id.anim, "field 'anim'", ImageView.class);
        // duration is read from the trailer_duration id, not from duration as in the PreviewHolder
        // binding.
        holder.duration = Utils.findRequiredViewAsType(source, R.id.trailer_duration, "field 'duration'", TextView.class);
        holder.mark = Utils.findRequiredViewAsType(source, R.id.mark, "field 'mark'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
