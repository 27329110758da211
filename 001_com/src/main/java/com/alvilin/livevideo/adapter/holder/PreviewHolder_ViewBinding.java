/*
 * Butter Knife binding for PreviewHolder: fills poster, title, duration, titleFocus and mark from
 * the source view by id, each cast to its declared type. The layout must also contain anim.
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

public class PreviewHolder_ViewBinding implements Unbinder {

    @UiThread
    public PreviewHolder_ViewBinding(PreviewHolder holder, View source) {
        holder.poster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'poster'", ImageView.class);
        holder.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", MyGradientTextView.class);
        holder.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
        ImageView anim = Utils.findRequiredViewAsType(source, R.id.anim, "field 'anim'", ImageView.class);
        // titleFocus is read from the title_hint id, so the field name and the view id differ.
        // Like every lookup here, it is required and fails at bind time if the id is absent.
        holder.titleFocus = Utils.findRequiredViewAsType(source, R.id.title_hint, "field 'titleFocus'", TextView.class);
        holder.mark = Utils.findRequiredViewAsType(source, R.id.mark, "field 'mark'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
