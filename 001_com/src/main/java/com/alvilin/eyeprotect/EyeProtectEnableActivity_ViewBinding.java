/*
 * Binds EyeProtectEnableActivity's view fields from the inflated layout in the form
 * ButterKnife.bind expects. Each required view is looked up by id and cast to its field type, and
 * the description string goes into the error raised when a view is missing or of the wrong type.
 * The enable button container also gets an EnableClickListener. unbind is empty, so the fields and
 * the listener stay set.
 */
package com.alvilin.eyeprotect;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.base.R;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.launcher.widget.MultiValueRelativeLayout;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.ui.widget.ScaleTextView;

public class EyeProtectEnableActivity_ViewBinding implements Unbinder {
  @UiThread
  public EyeProtectEnableActivity_ViewBinding(EyeProtectEnableActivity target, View source) {
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", ScaleTextView.class);
    target.mRuleOne = Utils.findRequiredViewAsType(source, R.id.eye_protect_rule_one, "field 'mRuleOne'", ScaleTextView.class);
    target.mRuleTwo = Utils.findRequiredViewAsType(source, R.id.eye_protect_rule_two, "field 'mRuleTwo'", ScaleTextView.class);
    View view;
    // The description names both the field and the click method because this one view serves both.
    view = Utils.findRequiredView(source, R.id.eye_protect_enable_btn_container, "field 'mEnableBtnContainer' and method 'onEnableEyeProtectClick'");
    target.mEnableBtnContainer = Utils.castView(view, R.id.eye_protect_enable_btn_container, "field 'mEnableBtnContainer'", ScaleLayoutParamsRelativeLayout.class);
    view.setOnClickListener(new EnableClickListener(this, target));
    target.mRestTimeContainer = Utils.findRequiredViewAsType(source, R.id.eye_protect_rest_time_container, "field 'mRestTimeContainer'", MultiValueRelativeLayout.class);
    target.mPlayTimeContainer = Utils.findRequiredViewAsType(source, R.id.eye_protect_play_time_container, "field 'mPlayTimeContainer'", MultiValueRelativeLayout.class);
    target.mEyeProtectBackground = Utils.findRequiredViewAsType(source, R.id.eye_protect_background, "field 'mEyeProtectBackground'", RecycleSafeImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
  }
}
