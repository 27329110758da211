/*
 * Displays the last signed-in user: avatar, nickname, membership icon and an expiry or membership
 * line. The four views are filled by ButterKnife.bind in onFinishInflate through
 * LastUserInfoView_ViewBinding, after which the expiry line shows a loading text until setUserInfo
 * supplies data. setUserInfo loads the avatar from its URL, sets the name and picks the membership
 * icon. It then chooses the expiry text and a gradient shader from globalUserVip.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import shared.util.text.helper.LogHelper;

import com.alvilin.account.AccountUtils;
import com.alvilin.account.UserInfo2;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.CircleImageView;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

/**
 * 上一次登陆的用户
 */
public class LastUserInfoView extends ScaleLayoutParamsLinearLayout {
    private static final String TAG = "LastUserInfoView";

    CircleImageView mLastUserFace;
    CircleImageView mLastUserType; // 用户会员状态icon
    TextView mLastUserName;
    TextView mLastUserExpirationDate;

    public LastUserInfoView(Context context) {
        super(context);
    }

    public LastUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Formats endDate with AccountUtils.formatShortDate and returns the result. If that result is
     * empty or only whitespace, it returns a fixed fallback text instead.
     */
    private String getExpirationDate(long endDate) {
        String expirationDate = AccountUtils.formatShortDate(endDate);
        if (!expirationDate.trim().isEmpty()) {
            LogHelper.log("EndDate: ", expirationDate, TAG);
            return expirationDate;
        }
        return "未开通会员或获取信息失败";
    }

    private void setVipState(UserInfo2 userInfo) {
        // vipLevel 2 selects the svip icon; any other level, including 0, selects the plain vip
        // icon. The icon view is made visible in every case.
        int resId = (2 == userInfo.vipLevel) ? R.drawable.__sdk_in_head_vip_svip_icon : R.drawable.__sdk_in_head_vip_icon;

        mLastUserType.setVisibility(View.VISIBLE);
        ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageResource(resId);
        builder.setLoadMode(0);
        imageLoader.displayImage(getContext(), mLastUserType, builder.build());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the four view fields by id; this must run before any of them is used, including
        // the setText just below.
        ButterKnife.bind(this);

        // 初始化设置为加载中的状态
        mLastUserExpirationDate.setText(R.string.getting_user_info_text);
    }

    public void setUserInfo(UserInfo2 userInfo) {
        // A null user leaves the avatar, name and icon untouched and only replaces the loading
        // text with an error text.
        if (userInfo == null) {
            LogUtil.e(TAG, "Last user info get failed.");
            mLastUserExpirationDate.setText(R.string.lastUserInfoErrorText);
            return;
        }

        // 用户头像
        ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setImageUrl(userInfo.avatar);
        builder.setLoadMode(0);
        imageLoader.displayImage(getContext(), mLastUserFace, builder.build());
        // 用户昵称
        mLastUserName.setText(userInfo.nickName);
        // vip状态和等级
        setVipState(userInfo);
        // 到期时间
        switch (userInfo.globalUserVip) {
            case 0:// 未开通
                mLastUserExpirationDate.setText(R.string.not_open_vip);
                break;
            case 1:// 普通会员
                // The horizontal gradient runs from x 0 to the text size times the length of the
                // text shown before the setText below. For example, a 20 px text size and 10
                // characters span 0 to 200 px, and CLAMP repeats the edge colors beyond that.
                LinearGradient normalUserLG =
                        new LinearGradient(0, 0, mLastUserExpirationDate.getPaint().getTextSize() * mLastUserExpirationDate.getText().length(), 0, Color.parseColor("#FFBD9E6B"),
                                Color.parseColor("#FFE6D1A1"), Shader.TileMode.CLAMP);
                String normalUserExpire = String.format(getResources().getString(R.string.__sdk_in_normal_user_expire_date), getExpirationDate(userInfo.vipEndDate));
                mLastUserExpirationDate.setText(normalUserExpire);
                mLastUserExpirationDate.getPaint().setShader(normalUserLG);
                mLastUserExpirationDate.setAlpha(1.0f);
                break;
            case 2:// vip
                LinearGradient vipUserLG =
                        new LinearGradient(0, 0, mLastUserExpirationDate.getPaint().getTextSize() * mLastUserExpirationDate.getText().length(), 0, Color.parseColor("#FFF68C48"),
                                Color.parseColor("#FFFE5951"), Shader.TileMode.CLAMP);
                String vipDate = getResources().getString(R.string.__sdk_in_vip_user_period);
                mLastUserExpirationDate.setText(vipDate);
                mLastUserExpirationDate.getPaint().setShader(vipUserLG);
                mLastUserExpirationDate.setAlpha(1.0f);
                break;
            default:
                break;
        }
    }

    /**
     * 用户信息回调接口
     */
    public interface UserInfoCallback {
        void onUserInfoLoaded(UserInfo2 userInfo);

        void onRetry();
    }
}
