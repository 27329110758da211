/*
 * Generated view binding for ProgramRecommendBaseItem. It looks up the poster id in the inflated
 * view and assigns it to mPoster.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;

public class ProgramRecommendBaseItem_ViewBinding implements Unbinder {
    @UiThread
    public ProgramRecommendBaseItem_ViewBinding(ProgramRecommendBaseItem target, View source) {
        // findRequiredViewAsType throws if no view has this id or if the view is not an ImageView.
        target.mPoster = Utils.findRequiredViewAsType(source, R.id.poster, "field 'mPoster'", ImageView.class);
    }

    @Override
    public void unbind() {
    }
}
