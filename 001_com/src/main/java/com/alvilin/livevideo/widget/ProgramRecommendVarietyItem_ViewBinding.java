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
        // super binds mPoster first. The poster field below binds the same id, so both refer to
        // one view.
        super(target, source);
        target.anim = Utils.findRequiredViewAsType(source, com.alvilin.livevideo.R.id.anim, "field 'anim'", ImageView.class);
        target.titleFocus = Utils.findRequiredViewAsType(source, com.alvilin.livevideo.R.id.title_focus, "field 'titleFocus'", TextView.class);
        // This id comes from com.alvilin.base.R, unlike the others, and the view must be a
        // MyGradientTextView.
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", MyGradientTextView.class);
        target.duration = Utils.findRequiredViewAsType(source, com.alvilin.livevideo.R.id.duration, "field 'duration'", TextView.class);
        target.poster = Utils.findRequiredViewAsType(source, com.alvilin.livevideo.R.id.poster, "field 'poster'", ImageView.class);
    }
}
