/*
 * Binds the episode row and the tab row of EpisodeCartoonSelectorView by id;
 * ButterKnife.bind(this) in initView creates it, and a missing or wrongly typed view makes the
 * lookup throw with the field named in the message.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;

public class EpisodeCartoonSelectorView_ViewBinding implements Unbinder {
    @UiThread
    public EpisodeCartoonSelectorView_ViewBinding(EpisodeCartoonSelectorView target, View source) {

        target.mEpisodeView = Utils.findRequiredViewAsType(source, R.id.episode_grid, "field 'mEpisodeView'", RecyclerView.class);
        target.mTabView = Utils.findRequiredViewAsType(source, R.id.page_grid, "field 'mTabView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
    }
}
