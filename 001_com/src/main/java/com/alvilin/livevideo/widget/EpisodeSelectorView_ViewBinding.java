/*
 * Assigns the title and container of EpisodeSelectorView by looking up their ids in the given
 * view. ButterKnife.bind reaches it, and unbind leaves both fields set.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;

public class EpisodeSelectorView_ViewBinding implements Unbinder {
    @UiThread
    public EpisodeSelectorView_ViewBinding(EpisodeSelectorView target, View source) {
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        target.mContainer = Utils.findRequiredViewAsType(source, R.id.container, "field 'mContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {
    }
}
