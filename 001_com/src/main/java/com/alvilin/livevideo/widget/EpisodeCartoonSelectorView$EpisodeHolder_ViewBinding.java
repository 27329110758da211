/*
 * Fills an episode holder's title, poster and pay-mark fields by looking up views by id in the
 * item view that the holder's constructor passes to ButterKnife.bind.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;
import com.alvilin.livevideo.newprogramlist.widget.MyGradientTextView;

public class EpisodeCartoonSelectorView$EpisodeHolder_ViewBinding implements Unbinder {
    @UiThread
    public EpisodeCartoonSelectorView$EpisodeHolder_ViewBinding(EpisodeCartoonSelectorView.EpisodeHolder target, View source) {

        // A required lookup throws if the id is missing or the view has another type, and the
        // quoted field name appears in the message.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", MyGradientTextView.class);
        target.mPoster = Utils.findRequiredViewAsType(source, R.id.bs_poster, "field 'mPoster'", ImageView.class);
        ImageView anim = Utils.findRequiredViewAsType(source, R.id.bs_anim, "field 'anim'", ImageView.class);
        target.mark = Utils.findRequiredViewAsType(source, R.id.iv_pay, "field 'mark'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
