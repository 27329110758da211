/*
 * Account panel that shows the signed-in user's name, avatar and login-type icon, the VIP state
 * line and the buy or renew texts. ButterKnife fills the view fields when inflation ends, and a
 * global focus listener built on the voucher list is registered at the same time. setUserInfo
 * fills the user part and, unless the device is in touch mode and focus is not required, moves
 * focus to the renew button for VIP accounts and to the buy button for others. setVipInfo rewrites
 * the VIP texts for one of five state constants. While any of the four action buttons has focus,
 * key presses replay a scale animation on it.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import androidx.leanback.widget.HorizontalGridView;
import android.text.Html;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.d.g;
import com.alvilin.account.AccountUtil;
import com.alvilin.account.AccountUtils;
import com.alvilin.account.UserInfo2;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.common.focus.BaseGlobalFocusChange;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.CircleImageView;
import com.alvilin.launcher.newui.widiget.GradientTextView;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import shared.util.text.helper.LogHelper;

public class UserAccountInfoView extends ScaleLayoutParamsLinearLayout {
    private static final String TAG = "UserAccountInfoView";
    /**
     * Created in onFinishInflate around mVoucherList; setUserInfo tells it which button is the
     * default focus view.
     */
    private BaseGlobalFocusChange mBaseGlobalFocusChange;

    /**
     * Values accepted by setVipInfo; any other value leaves the texts unchanged.
     */
    public static final int STATE_IS_VIP = 1;
    public static final int STATE_IS_NOT_VIP = 2;
    public static final int STATE_IS_EXPIRED_VIP = 3;
    public static final int STATE_IS_LOADING = 4;
    public static final int STATE_IS_LOAD_FAIL = 5;

    /**
     * Package-private so that UserAccountInfoView_ViewBinding can assign them; all are null until
     * ButterKnife.bind runs.
     */
    View mLoginLayout;
    CircleImageView mUserIconView;
    CircleImageView mUserTypeView;
    TextView mUserNameText;
    GradientTextView mVipStateText;
    TextView mBuyVipText;
    TextView mBuyVipTips;
    HorizontalGridView mVoucherList;

    View mBuyVipBtn;
    View mRenewBtn;
    View mSwitchAccountBtn;
    View mTvodHistoryBtn;

    public UserAccountInfoView(Context context) {
        super(context);
    }

    public UserAccountInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserAccountInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replays anim_scale_out on the view only when g.isApi17OrLower() returns true. Exceptions are printed and
     * swallowed, so key handling goes on.
     */
    private void fixViewShadow(View view) {
        if (g.isApi17OrLower()) {
            try {
                view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.anim_scale_out));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final View focusedView = findFocus();
        // Only key-down events count, so a single press triggers the animation once and not again
        // on key-up.
        if (focusedView != null && event.getAction() == KeyEvent.ACTION_DOWN
                && (focusedView == mRenewBtn || focusedView == mBuyVipBtn
                    || focusedView == mSwitchAccountBtn || focusedView == mTvodHistoryBtn)) {
            fixViewShadow(focusedView);
        }
        // The event always goes on to the normal dispatch, so focus moves and clicks still work
        // after the animation starts.
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to come first: the focus listener below is built on mVoucherList, which is
        // null until bind assigns it.
        ButterKnife.bind(this);
        mBaseGlobalFocusChange = new BaseGlobalFocusChange(mVoucherList);
        getViewTreeObserver().addOnGlobalFocusChangeListener(mBaseGlobalFocusChange);
    }

    public void setUserInfo(UserInfo2 userInfo) {
        // userInfo must not be null; reading nickName would throw otherwise.
        mUserNameText.setText(userInfo.nickName);

        ImageLoaderManager imageLoaderManager = ImageLoaderManager.getInstance();
        imageLoaderManager.displayImage(getContext(), mUserIconView, new ImageRequest.Builder()
                .setImageUrl(userInfo.avatar)
                .setLoadMode(0)
                .build());

        int iconRes;
        // Only loginType 2 gets the special icon. Every other value, including unknown ones, gets
        // the normal icon.
        if (2 == userInfo.loginType) {
            iconRes = R.drawable.user_type_icon_special;
        } else {
            iconRes = R.drawable.user_type_icon_normal;
        }
        if (iconRes > 0) {
            imageLoaderManager.displayImage(getContext(), mUserTypeView, new ImageRequest.Builder()
                    .setImageResource(iconRes)
                    .setLoadMode(0)
                    .build());
        } else {
            LogHelper.logValue("Error type icon res, Id = ", iconRes, TAG);
        }

        // Focus the default button unless in touch mode with no focus required.
        if (!(isInTouchMode() && !AccountUtil.isFocusRequired())) {
            // This choice comes from VideoAccountCenter, not from the state last passed to
            // setVipInfo, so the two can disagree. The focused button is also scaled to 1.13 times
            // its size over 300 ms.
            if (VideoAccountCenter.isVipAccount2()) {
                mBaseGlobalFocusChange.setDefaultFocusView(mRenewBtn);
                mRenewBtn.requestFocus();
                mRenewBtn.animate().scaleX(1.13f).scaleY(1.13f).setDuration(300).start();
            } else {
                mBaseGlobalFocusChange.setDefaultFocusView(mBuyVipBtn);
                mBuyVipBtn.requestFocus();
                mBuyVipBtn.animate().scaleX(1.13f).scaleY(1.13f).setDuration(300).start();
            }
        }
    }

    public void setVipInfo(int state, long time) {
        // The VIP and expired cases set the gradient colors on the state text. The other three
        // cases set only the text and icon, so they keep whatever gradient an earlier call set.
        switch (state) {
            case STATE_IS_VIP:
                // The same time is formatted twice, once for the remaining-time line and once for
                // the renewal tip; both texts are parsed as HTML.
                String formatVipTime = AccountUtils.formatShortDate(time);
                String vipTimeStr = getResources().getString(R.string.vip_remain_time, formatVipTime);
                mVipStateText.setText(Html.fromHtml(vipTimeStr));
                mVipStateText.setGradientColor(new int[] {
                    getResources().getColor(R.color.vip_text_gradient_color_start), getResources().getColor(R.color.vip_text_gradient_color_end)
                });
                mVipStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_vip, 0, 0, 0);

                mBuyVipText.setText(R.string.buy_vip_text2);
                String remainVipTimeStr = getResources().getString(R.string.vip_update_tips, AccountUtils.formatShortDate(time));
                mBuyVipTips.setText(Html.fromHtml(remainVipTimeStr));
                break;
            case STATE_IS_NOT_VIP:
                mVipStateText.setText(R.string.user_not_vip);
                mVipStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_account, 0, 0, 0);
                mBuyVipText.setText(R.string.open_vip_text);
                mBuyVipTips.setText(R.string.open_vip_tips);
                break;
            case STATE_IS_EXPIRED_VIP:
                // In the expired case the time argument is not used; the text comes only from the
                // vip_expired2 string.
                String formatedTime = getResources().getString(R.string.vip_expired2);
                mVipStateText.setText(Html.fromHtml(formatedTime));
                mVipStateText.setGradientColor(new int[] {
                    getResources().getColor(R.color.expired_text_bg_end_color), getResources().getColor(R.color.expired_text_bg_middle_color)
                });
                mVipStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_account, 0, 0, 0);
                mBuyVipText.setText(R.string.buy_vip_text2);
                mBuyVipTips.setText(R.string.renew_vip_tips);
                break;
            case STATE_IS_LOADING:
                mVipStateText.setText(R.string.user_is_loading);
                mVipStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_account, 0, 0, 0);
                mBuyVipText.setText(R.string.open_vip_text);
                mBuyVipTips.setText(R.string.open_vip_tips);
                break;
            case STATE_IS_LOAD_FAIL:
                mVipStateText.setText(R.string.user_is_load_fail);
                mVipStateText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_account, 0, 0, 0);
                mBuyVipText.setText(R.string.open_vip_text);
                mBuyVipTips.setText(R.string.open_vip_tips);
                break;
            // Unknown states fall here and leave all texts as they were.
            default:
                break;
        }
    }
}
