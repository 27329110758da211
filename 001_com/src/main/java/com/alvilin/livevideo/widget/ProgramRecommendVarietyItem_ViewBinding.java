package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.alvilin.base.R;
import com.alvilin.livevideo.newprogramlist.widget.MyGradientTextView;

public class ProgramRecommendVarietyItem_ViewBinding extends ProgramRecommendBaseItem_ViewBinding {
    @UiThread
    public ProgramRecommendVarietyItem_ViewBinding(ProgramRecommendVarietyItem target, View source) {
        // super binds mPoster first. The poster lookup below binds the same id into mPoster again.
        // The item has no fields for anim, titleFocus, title and duration: those lookups only
        // require the views, their results are not stored.
        super(target, source);
        Utils.findRequiredViewAsType(source, com.alvilin.livevideo.R.id.anim, "field 'anim'", ImageView.class);
        Utils.findRequiredViewAsType(source, com.alvilin.livevideo.R.id.title_focus, "field 'titleFocus'", TextView.class);
        // This id comes from com.alvilin.base.R, unlike the others, and the view must be a
        // MyGradientTextView.
        Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", MyGradientTextView.class);
        Utils.findRequiredViewAsType(source, com.alvilin.livevideo.R.id.duration, "field 'duration'", TextView.class);
        target.mPoster = Utils.findRequiredViewAsType(source, com.alvilin.livevideo.R.id.poster, "field 'poster'", ImageView.class);
    }
}
