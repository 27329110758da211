/*
 * Butter Knife binding that fills title, score, poster, vipTag and programTag of
 * RecommendItemHolder from the source view by id, each cast to its type.
 */
package com.alvilin.livevideo.adapter.holder;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;

public class RecommendItemHolder_ViewBinding implements Unbinder {

    @UiThread
    public RecommendItemHolder_ViewBinding(RecommendItemHolder holder, View source) {
        holder.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        holder.score = Utils.findRequiredViewAsType(source, R.id.score, "field 'score'", TextView.class);
        holder.poster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'poster'", ImageView.class);
        holder.vipTag = Utils.findRequiredViewAsType(source, R.id.vip_tag, "field 'vipTag'", ImageView.class);
        // This is the only optional lookup. If the layout has no program_tag, programTag is set to
        // null instead of failing, so holder code must null-check it before use.
        holder.programTag = Utils.findOptionalViewAsType(source, R.id.program_tag, "field 'programTag'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
