/*
 * Binding used by ButterKnife.bind for ActorFavoriteDrawableButton. The constructor looks up the
 * required fav_icon and fav_text views and assigns them to mIcon and mText; unbind leaves those
 * fields as they are.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.livevideo.R;

public class ActorFavoriteDrawableButton_ViewBinding implements Unbinder{
    @UiThread
    public ActorFavoriteDrawableButton_ViewBinding(ActorFavoriteDrawableButton button,View view) {
        button.mIcon = Utils.findRequiredViewAsType(view,R.id.fav_icon,"field 'mIcon'", ImageView.class);
        button.mText = Utils.findRequiredViewAsType(view,R.id.fav_text,"field 'mText'", TextView.class);
    }

    @Override
    public void unbind() {
    }
}
