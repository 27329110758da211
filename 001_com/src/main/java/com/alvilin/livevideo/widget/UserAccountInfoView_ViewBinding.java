/*
 * ButterKnife binding for UserAccountInfoView. The constructor finds twelve child views by id in
 * the source view and assigns them to the target's package-private fields, with the views that
 * need it cast to their declared types. ButterKnife's required lookups throw when an id is missing
 * or the view has the wrong type, and the error names the field in the quoted description. unbind
 * does nothing, so the target keeps its references.
 */
package com.alvilin.livevideo.widget;

import android.support.annotation.UiThread;
import androidx.leanback.widget.HorizontalGridView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.common.widget.CircleImageView;
import com.alvilin.launcher.newui.widiget.GradientTextView;
import com.alvilin.livevideo.R;

public class UserAccountInfoView_ViewBinding implements Unbinder {
  @UiThread
  public UserAccountInfoView_ViewBinding(UserAccountInfoView target, View source) {
    // mLoginLayout and the four buttons are plain View lookups with no cast; the others are
    // checked against the class given as the last argument.
    target.mLoginLayout = Utils.findRequiredView(source, R.id.login_info, "field 'mLoginLayout'");
    target.mUserIconView = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'mUserIconView'", CircleImageView.class);
    target.mUserTypeView = Utils.findRequiredViewAsType(source, R.id.user_type_icon, "field 'mUserTypeView'", CircleImageView.class);
    target.mUserNameText = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'mUserNameText'", TextView.class);
    target.mVipStateText = Utils.findRequiredViewAsType(source, R.id.vip_state, "field 'mVipStateText'", GradientTextView.class);
    target.mBuyVipText = Utils.findRequiredViewAsType(source, R.id.buy_vip_text, "field 'mBuyVipText'", TextView.class);
    target.mBuyVipTips = Utils.findRequiredViewAsType(source, R.id.buy_vip_tips, "field 'mBuyVipTips'", TextView.class);
    target.mVoucherList = Utils.findRequiredViewAsType(source, R.id.voucher_list, "field 'mVoucherList'", HorizontalGridView.class);
    target.mBuyVipBtn = Utils.findRequiredView(source, R.id.btn_buy_vip, "field 'mBuyVipBtn'");
    target.mRenewBtn = Utils.findRequiredView(source, R.id.btn_renew_vip, "field 'mRenewBtn'");
    target.mSwitchAccountBtn = Utils.findRequiredView(source, R.id.btn_switch_account, "field 'mSwitchAccountBtn'");
    target.mTvodHistoryBtn = Utils.findRequiredView(source, R.id.btn_watch_record, "field 'mTvodHistoryBtn'");
  }

  @Override
  public void unbind() {
  }
}
