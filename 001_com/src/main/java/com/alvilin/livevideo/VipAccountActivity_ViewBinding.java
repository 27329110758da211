/*
 * Connects VipAccountActivity's annotated fields to views in the given root. Each required view is
 * looked up by id, optionally checked against its type, and assigned to the field. Five buttons
 * get click listeners that call the activity's matching method. ButterKnife's findRequired helpers
 * throw when an id is missing or has the wrong type, so a layout without one of these views fails
 * when the binding is built.
 */
package com.alvilin.livevideo;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import androidx.leanback.widget.HorizontalGridView;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alvilin.common.widget.LoadingView;
import com.alvilin.launcher.widget.LastUserInfoView;
import com.alvilin.launcher.widget.QRCodeViewLogin;
import com.alvilin.livevideo.widget.UserAccountInfoView;

public class VipAccountActivity_ViewBinding implements Unbinder {
  @UiThread
  public VipAccountActivity_ViewBinding(final VipAccountActivity target, View source) {
    // The description string is only used in ButterKnife's error message when the view is missing
    // or of the wrong type.
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.rl_layout_loading, "field 'mLoading'", LoadingView.class);

    target.mUserAccountInfoView = Utils.findRequiredViewAsType(source, R.id.account_info, "field 'mUserAccountInfoView'", UserAccountInfoView.class);

    target.mUserLoginView = Utils.findRequiredViewAsType(source, R.id.qr_view_login, "field 'mUserLoginView'", QRCodeViewLogin.class);

    target.mLastAccountInfo = Utils.findRequiredViewAsType(source, R.id.last_accountInfo_view, "field 'mLastAccountInfo'", LastUserInfoView.class);

    target.mRootContainer = Utils.findRequiredViewAsType(source, R.id.fl_render_bg, "field 'mRootContainer'", RelativeLayout.class);

    target.mBuyVipBtn = Utils.findRequiredView(source, R.id.btn_buy_vip, "field 'mBuyVipBtn' and method 'buyVip'");
    // The listener forwards to the activity method named in the description, matching the @OnClick
    // on buyVip.
    target.mBuyVipBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.buyVip();
      }
    });

    target.mRenewBtn = Utils.findRequiredView(source, R.id.btn_renew_vip, "field 'mRenewBtn' and method 'showAutoRenew'");
    target.mRenewBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.showAutoRenew();
      }
    });

    target.mSwitchAccountBtn = Utils.findRequiredView(source, R.id.btn_switch_account, "field 'mSwitchAccountBtn' and method 'logout'");
    target.mSwitchAccountBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.logout();
      }
    });

    // Looked up without a type check or a click listener, since the activity only changes its
    // visibility.
    target.mOpenedVipView = Utils.findRequiredView(source, R.id.ui_open_vip_success, "field 'mOpenedVipView'");

    target.mViewStub = Utils.findRequiredViewAsType(source, R.id.vs_no_net_work, "field 'mViewStub'", ViewStub.class);

    target.mTvodHistoryBtn = Utils.findRequiredView(source, R.id.btn_watch_record, "field 'mTvodHistoryBtn' and method 'toTvodHistory'");
    target.mTvodHistoryBtn.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.toTvodHistory();
      }
    });

    target.mVoucherList = Utils.findRequiredViewAsType(source, R.id.voucher_list, "field 'mVoucherList'", HorizontalGridView.class);

    target.mWeChatView = Utils.findRequiredView(source, R.id.wc_jump_view, "field 'mWeChatView' and method 'onClickWechatCustomerService'");
    target.mWeChatView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        target.onClickWechatCustomerService();
      }
    });
  }

  /**
   * Resets no fields or listeners, so the activity's views stay assigned after unbind.
   */
  @Override
  @CallSuper
  public void unbind() {
  }
}
