/*
 * Looks up the title and container views in the source view by id and assigns them to the target's
 * package-private fields; ButterKnife's required lookup throws if either view is missing or has
 * the wrong type, and unbind leaves both fields set.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;

public class EpisodeTrailerSelectorView_ViewBinding implements Unbinder {

    @UiThread
    public EpisodeTrailerSelectorView_ViewBinding(EpisodeTrailerSelectorView target, View source) {
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
