/*
 * Assigns the pager and tab row of EpisodeDramaSelectorView by looking up their ids in the given
 * view. ButterKnife.bind reaches this class; a missing id or wrong view type fails the lookup.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;

public class EpisodeDramaSelectorView_ViewBinding implements Unbinder {
    @UiThread
    public EpisodeDramaSelectorView_ViewBinding(EpisodeDramaSelectorView target, View source) {
        target.mEpisodesPager = Utils.findRequiredViewAsType(source, R.id.episodes_pager, "field 'mEpisodesPager'", ViewPager.class);
        target.mTabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'mTabView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
