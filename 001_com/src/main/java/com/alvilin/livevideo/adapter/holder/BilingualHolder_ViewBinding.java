/*
 * Butter Knife binding for BilingualHolder: the constructor finds poster, title (a
 * MyGradientTextView), anim and mark in the source view by id and casts each one to its type.
 * Every lookup is required, so a layout missing any of these ids fails at bind time with an error
 * naming the field.
 */
package com.alvilin.livevideo.adapter.holder;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;
import com.alvilin.livevideo.newprogramlist.widget.MyGradientTextView;

public class BilingualHolder_ViewBinding implements Unbinder {

    @UiThread
    public BilingualHolder_ViewBinding(BilingualHolder holder, View source) {
        holder.poster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'poster'", ImageView.class);
        holder.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", MyGradientTextView.class);
        ImageView anim = Utils.findRequiredViewAsType(source, R.id.anim, "field 'anim'", ImageView.class);
        holder.mark = Utils.findRequiredViewAsType(source, R.id.mark, "field 'mark'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
