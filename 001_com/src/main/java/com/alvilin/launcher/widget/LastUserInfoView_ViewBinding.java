/*
 * ButterKnife binding that fills the four view fields of LastUserInfoView from the source view by
 * id. Utils.findRequiredViewAsType throws when an id is missing or has the wrong type, naming the
 * field in its message. A layout lacking any of these ids therefore fails at bind time.
 */
package com.alvilin.launcher.widget;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.common.widget.CircleImageView;
import com.alvilin.livevideo.R;

public class LastUserInfoView_ViewBinding implements Unbinder {
    @UiThread
    public LastUserInfoView_ViewBinding(LastUserInfoView target, View source) {
        target.mLastUserFace = Utils.findRequiredViewAsType(source, R.id.last_user_face, "field 'mLastUserFace'", CircleImageView.class);
        target.mLastUserType = Utils.findRequiredViewAsType(source, R.id.last_user_type, "field 'mLastUserType'",CircleImageView .class);
        target.mLastUserName = Utils.findRequiredViewAsType(source, R.id.last_user_name, "field 'mLastUserName'", TextView.class);
        target.mLastUserExpirationDate = Utils.findRequiredViewAsType(source, R.id.last_user_expiration_date, "field 'mLastUserExpirationDate'",TextView.class);
    }

    @Override
    public void unbind() {
    }
}
