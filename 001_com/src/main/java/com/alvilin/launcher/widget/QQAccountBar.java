/*
 * A focusable account bar on the home screen shows who is logged in, their member state and a
 * prompt to log in when no one is, and opens the account page when clicked. onFinishInflate looks
 * up the child views, reads the cached user and registers the bar as an AccountStateListener, and
 * the bar unregisters when it is detached. Every refresh goes through setLoginStatus, which reads
 * the persisted expiry flag and count and then posts the choice of label, icons and text colour to
 * the view's message queue. onFocusChanged reads the state fields that this step leaves behind
 * (isLoginTimeoutState, mIsRenewState, mUserInfo) to pick its colours and animators.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.alvilin.account.AccountHelper;
import com.alvilin.account.AccountManager;
import com.alvilin.account.model.AccountStateListener;
import com.alvilin.account.model.UserInfo;
import com.alvilin.account.model.VipInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.anim.AnimUtil;
import com.alvilin.common.anim.animators.QQBarFocusInAnimator;
import com.alvilin.common.anim.animators.QQBarFocusOutAnimator;
import com.alvilin.common.anim.animators.QQBarLoginTimeoutFocusInAnimator;
import com.alvilin.common.anim.animators.QQBarLoginTimeoutFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchGreenBgFocusInAnimator;
import com.alvilin.common.anim.animators.SearchGreenBgFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchIconFocusInAnimator;
import com.alvilin.common.anim.animators.SearchIconFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchLabelFocusInAnimator;
import com.alvilin.common.anim.animators.SearchLabelFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchShadowFocusInAnimator;
import com.alvilin.common.anim.animators.SearchShadowFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchVipIconFocusInAnimator;
import com.alvilin.common.anim.animators.SearchVipIconFocusOutAnimator;
import com.alvilin.common.anim.animators.SearchWhiteBgFocusInAnimator;
import com.alvilin.common.anim.animators.SearchWhiteBgFocusOutAnimator;
import com.alvilin.common.imageloader.ImageLoadOptions;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.common.widget.ScaleLayoutParentRelativeLayout;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.launcher.MainActivity;
import com.alvilin.launcher.helper.BaseItemView;
import com.alvilin.livevideo.R;
import com.alvilin.plugincenter.misc.statistic.model.StatisticData;
import com.alvilin.plugincenter.misc.statistic.StatisticUtil;
import com.alvilin.common.application.ApplicationUtil;

import java.util.ArrayList;

/**
 * 账号操作类
 */
public class QQAccountBar extends ScaleLayoutParentRelativeLayout implements AccountStateListener {

    private static final String TAG = "QQAccountBar";
    private TextView mText;
    private ImageView mIconBgGreen;
    private ImageView mIconBgWhite;
    private ImageView mShadow;
    private ImageView mIcon;
    private ImageView mSvipIcon;
    private ImageView mLoginTypeIcon;
    /**
     * Builds the options for every avatar load; defaults() is applied before each url so the
     * options from one load do not carry into the next.
     */
    private ImageLoadOptions.Builder paramsBuilder;
    /**
     * Null means no user is known. A non-null user without a nickname or avatar is fetched again
     * from AccountManager inside setLoginStatus.
     */
    private UserInfo mUserInfo = null;
    /**
     * True when the label shows a member warning (days left without auto-renew, or recently
     * expired) rather than the nickname. It picks the warning colour and the QQBar text animators.
     */
    private boolean mIsRenewState = false;
    private Context mContext;
    private boolean isLoginTimeoutState = false; //是否是登录状态过期状态
    /**
     * Read from storage in setLoginStatus. A value above zero allows the expiry dialog to be shown
     * again when AccountHelper.dialogShowCount is still 0.
     */
    private int mExpireWindowShowCount = 0; //过期弹框的显示次数

    public static final String TAG_TYPE = "主页会员账号";

    public QQAccountBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public QQAccountBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public QQAccountBar(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mText = (TextView) findViewById(R.id.account_label);
        mIconBgGreen = (ImageView) findViewById(R.id.account_bg_green);
        mIconBgWhite = (ImageView) findViewById(R.id.account_bg_white);
        mShadow = (ImageView) findViewById(R.id.account_shadow);
        mIcon = (ImageView) findViewById(R.id.account_icon);
        mLoginTypeIcon = (ImageView) findViewById(R.id.login_type_icon);
        mSvipIcon = (ImageView) findViewById(R.id.svip_vip_icon);
        paramsBuilder = new ImageLoadOptions.Builder();
        
        // The click reports the entry to three statistics sinks before opening the page, so the
        // created data's items go along with the open call. A null data passes null items.
        setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                HomePageStatistics.getInstance().onClick(TAG_TYPE);
                PathStatistics.getInstance().pushEntrance(TAG_TYPE);
                StatisticData<String, Object> data = StatisticUtil.createData("首页", "我的账号");//端内统计
                ApplicationUtil.report(data);
                ArrayList statisticsItems = data != null? data.getItems() : null;
                BaseItemView.open(QQAccountBar.this.getContext(), statisticsItems);
                Context context = QQAccountBar.this.getContext();
                if (context instanceof MainActivity) {
                    ((MainActivity)context).refreshCurrentPage();
                }
            }
        });
        
        // The cached user is read before registering, and setLoginStatus runs right away, so the
        // bar shows its state without waiting for a callback.
        mUserInfo = AccountManager.getUserInfo();// 启动进来首先加载
        AccountManager.register(this);
        setLoginStatus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering again on attach pairs with the unregister in onDetachedFromWindow, so a view
        // that is detached and then attached again keeps getting account callbacks.
        AccountManager.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        AccountManager.unregister(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        Log.d(TAG, "onWindowVisibilityChanged: " + visibility);
        // Each time the window becomes visible, the bar redraws from stored state first and then
        // asks AccountManager to refresh.
        if (visibility == View.VISIBLE) {
            setLoginStatus();
            AccountManager.refresh();
        }
    }

    /**
     * Called with the new focus state and not by the framework's onFocusChanged signature. All
     * seven children animate in or out over ANIM_ACTION_DURATION with deceleration, and the text
     * animator depends on the expiry and renew state.
     */
    public void onFocusChanged(boolean focus) {
        if (focus) {
            // The colour and icon setup runs only while the green background is still INVISIBLE,
            // so it happens on the first focus-in and is skipped once the background has been made
            // visible.
            if (mIconBgGreen.getVisibility() == View.INVISIBLE){
            	mIconBgGreen.setVisibility(View.VISIBLE);
                if(isLoginTimeoutState){
                	mText.setTextColor(getResources().getColor(R.color.vip_login_status_expired));
                	mIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.metro_user_icon_expired));
                }else{
	            	if(mIsRenewState){
	            		 mText.setTextColor(getResources().getColor(R.color.vip_login_status_expired));
	            	}else{
	            		mText.setTextColor(getResources().getColor(R.color.white));
	            	}
	            	// Only when no user is set is the icon replaced with the large placeholder; a
	            	// logged-in user keeps the loaded avatar.
	            	if (mUserInfo == null) {
	                    mIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.metro_user_icon_100));
	                }
                }
            }
            mShadow.setVisibility(View.VISIBLE);
            AnimUtil.with(SearchGreenBgFocusInAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mIconBgGreen);
            AnimUtil.with(SearchWhiteBgFocusInAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mIconBgWhite);
            AnimUtil.with(SearchShadowFocusInAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mShadow);
            AnimUtil.with(SearchIconFocusInAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mIcon);
            AnimUtil.with(SearchVipIconFocusInAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mLoginTypeIcon);
            AnimUtil.with(QQBarFocusInAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mSvipIcon);
            // The text animator is chosen from three cases: expired login uses the timeout
            // animator, a renew warning uses the QQBar animator, and any other state uses the
            // plain label animator. The focus-out branch mirrors this choice.
            if (!isLoginTimeoutState) {
                if (mIsRenewState) {
                    AnimUtil.with(QQBarFocusInAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mText);
                } else {
                    AnimUtil.with(SearchLabelFocusInAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mText);
                }
            }else{
            	AnimUtil.with(QQBarLoginTimeoutFocusInAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mText);
            }
        } else {
            mShadow.setVisibility(View.INVISIBLE);
            AnimUtil.with(SearchGreenBgFocusOutAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mIconBgGreen);
            AnimUtil.with(SearchWhiteBgFocusOutAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mIconBgWhite);
            AnimUtil.with(SearchShadowFocusOutAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mShadow);
            AnimUtil.with(SearchIconFocusOutAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mIcon);
            AnimUtil.with(SearchVipIconFocusOutAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mLoginTypeIcon);
            AnimUtil.with(QQBarFocusOutAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mSvipIcon);
            if (!isLoginTimeoutState) {
                if (mIsRenewState) {
                    AnimUtil.with(QQBarFocusOutAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mText);
                } else {
                    AnimUtil.with(SearchLabelFocusOutAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mText);
                }
            }else{
            	AnimUtil.with(QQBarLoginTimeoutFocusOutAnimator.class).duration(ANIM_ACTION_DURATION).interpolate(new DecelerateInterpolator()).playOn(mText);
            }
        }
    }

    /**
     * The duration is in milliseconds, as used by AnimUtil's duration call, and is shared by every
     * focus-in and focus-out animation.
     */
    private static final int ANIM_ACTION_DURATION = 50;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 向右的方向键在此被消费，不再向下分发
        return event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ? true : super.dispatchKeyEvent(event);
    }

    /**
     * The two stored values are read synchronously on the caller's thread. All view changes are
     * posted, so they run on the main thread after any work already queued there.
     */
    private void setLoginStatus(){
        isLoginTimeoutState = SerializeUtils.getDefaultInstance().readBoolean("key_login_expired",false);
        mExpireWindowShowCount = SerializeUtils.getDefaultInstance().readInt("expire_window_show_count",0);
        LogUtil.d(TAG, "Login expire state: "+isLoginTimeoutState + " ,show count = "+mExpireWindowShowCount);

        post(new Runnable() {
            @Override
            public void run() {

                // A user that exists but lacks a nickname or avatar is fetched again. A null user
                // is also fetched, because isUserInfoValid treats null as valid only for the
                // purpose of skipping this refetch.
                if (!isUserInfoValid()) mUserInfo = AccountManager.getUserInfo();

                //最开始的账号登录判断与显示
                if (mUserInfo != null && StringUtil.isNotEmpty(mUserInfo.nickName)) {
                    LogUtil.d(TAG, "Login type: " + mUserInfo.loginType);
                    // Login type 2 selects the WeChat badge, and every other value selects the QQ
                    // badge.
                    if (mUserInfo.loginType == 2) {// 微信登录
                        mLoginTypeIcon.setImageResource(R.drawable.vip_icon_wechat);
                    } else {
                        mLoginTypeIcon.setImageResource(R.drawable.vip_icon_qq);
                    }
                    VipInfo vipInfo = AccountManager.getVipInfo();
                    //判断Svip账号状态
                    if (vipInfo != null) {
                        // Status 1 is an active membership. Example: remain 3 with autoRenew 0
                        // shows the days-left string with the warning colour, while remain 3 with
                        // autoRenew 1, or remain 12, shows the nickname.
                        if (vipInfo.status == 1) {
                            svipIconState(true,R.drawable.svip_vip_icon);
                            // expireTime is multiplied by a long literal, so the product is
                            // computed in long arithmetic before getRemainDays.
                            int remain = AccountHelper.getRemainDays(vipInfo.expireTime * 1000l);
                            if (remain > 0 && remain <= 5) {
                                if (vipInfo.autoRenew == 1) {//续费是1，不用续费为0
                                    mText.setText(mUserInfo.nickName);//账号昵称
                                    mIsRenewState = false;
                                } else {
                                    mText.setText(getResources().getString(R.string.ps_vip_remain_day, String.valueOf(remain)));//账号到期倒计时
                                    mIsRenewState = true;
                                }
                            } else {
                                mText.setText(mUserInfo.nickName);
                                mIsRenewState = false;
                            }
                        } else {//非VIP内容判断
                            // An inactive member with an expiry time above zero has had a
                            // membership before, so the expired badge is shown. For example,
                            // remain -10 shows the expired text, and remain -30 or lower goes back
                            // to the nickname.
                            if (vipInfo.expireTime > 0) {
                                svipIconState(true,R.drawable.svip_vip_icon_expired);
                                int remain = AccountHelper.getRemainDays(vipInfo.expireTime * 1000l);
                                if (remain <= 0 && remain > -30) {//过期30天外不提示
                                    mText.setText(getResources().getString(R.string.ps_vip_expired));
                                    mIsRenewState = true;//过期状态
                                } else {//过期30天外不提示，字体颜色为正常颜色
                                    mText.setText(mUserInfo.nickName);
                                    mIsRenewState = false;
                                }
                            } else {
                                // An inactive member with no expiry time above zero has never been
                                // a member, so the badge is hidden and the nickname is shown.
                                svipIconState(false,0);
                                mText.setText(mUserInfo.nickName);
                                mIsRenewState = false;
                            }
                        }
                    } else {
                        svipIconState(false,0);
                        mText.setText(mUserInfo.nickName);
                        mIsRenewState = false;
                    }
                    Log.d(TAG, "run: user name : "+mText.getText());
                    // The avatar is loaded even when the text shows a warning.
                    ImageLoader.getInstance().load(getContext(), mIcon, paramsBuilder.defaults().url(mUserInfo.avatar).build());
                    if(!isFocused()){
                        ViewHelper.a(mIcon,0.75f);
                    }
                    // The colour is set after every branch has settled mIsRenewState, so the text
                    // and its colour always come from the same decision.
                    if (mIsRenewState) {//过期状态
                        mText.setTextColor(getResources().getColor(R.color.vip_login_status_expired));
                    } else {
                        mText.setTextColor(getResources().getColor(R.color.white));
                    }
                } else {//异常信息提示，欢迎登陆或者登陆过期

                    if (isLoginTimeoutState) {
                        showLoginStatusTimeoutNotice();

                        LogUtil.d(TAG, "Expire window show count: " + AccountHelper.dialogShowCount);
                        // The dialog is re-shown only when the stored count is positive and no
                        // dialog has yet been shown in this run, as counted by
                        // AccountHelper.dialogShowCount.
                        if (mExpireWindowShowCount > 0 && AccountHelper.dialogShowCount == 0) { //显示弹框两次处理
                            AccountHelper.showExpireDialog(mContext,false, 2,TAG);
                        }

                    } else {
                        showLoginNotice();
                    }
                }
            }
        });
    }

    /**
     * Returns true for a null user, or for a user that has both a nickname and an avatar. Only a
     * non-null user missing either field is invalid.
     */
    private boolean isUserInfoValid(){
        return mUserInfo == null || StringUtil.isNotEmpty(mUserInfo.nickName) && StringUtil.isNotEmpty(mUserInfo.avatar);
    }

    /**
     * Svip标签显示状态改变
     * @param show true 显示，false 隐藏
     * @param reId 显示的图标资源ID
     */
    private void svipIconState(boolean show, int reId){
        // The login-type badge is made visible in both cases, so hiding the member badge never
        // hides the QQ/WeChat badge.
        if(mLoginTypeIcon != null && mLoginTypeIcon.getVisibility() != VISIBLE) mLoginTypeIcon.setVisibility(VISIBLE);
        if (show) {
            if(mSvipIcon != null && mSvipIcon.getVisibility() != VISIBLE) mSvipIcon.setVisibility(VISIBLE);
            mSvipIcon.setImageResource(reId);
        } else {
            if(mSvipIcon != null && mSvipIcon.getVisibility() == VISIBLE) mSvipIcon.setVisibility(GONE);
        }
    }

    /**
     * 显示登陆通知
     */
    private void showLoginNotice(){
        // The renew flag is cleared so a later focus change does not tint the login prompt with
        // the warning colour.
        mIsRenewState = false;
        mText.setText(R.string.user_login_notice);
        mLoginTypeIcon.setVisibility(GONE);
        mSvipIcon.setVisibility(GONE);
        // The focused state uses white text and the 100 icon, and the unfocused state uses the
        // default colour and the 75 icon, matching the icons onFocusChanged uses.
        if (isFocused()) {
            mText.setTextColor(getResources().getColor(R.color.white));
            mIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.metro_user_icon_100));
        } else {
            mText.setTextColor(getResources().getColor(R.color.qq_bar_default));
            mIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.metro_user_icon_75));
        }
    }

    /**
     * 显示登陆状态过期提示
     */
    private void showLoginStatusTimeoutNotice(){
        // The expired prompt always uses the warning colour and the expired icon, whatever the
        // focus; onFocusChanged keeps that colour while isLoginTimeoutState is true.
        mIsRenewState = false;
        mText.setText(R.string.login_status_timeout_msg);
        mLoginTypeIcon.setVisibility(GONE);
        mSvipIcon.setVisibility(GONE);
        mText.setTextColor(getResources().getColor(R.color.vip_login_status_expired));
        mIcon.setImageDrawable(getContext().getResources().getDrawable(R.drawable.metro_user_icon_expired));
    }

    @Override
    public void onLoginStateChange(boolean isLogin, int loginType) {
        Log.d(TAG, "onLoginStatusChange ~~~~~~~~~~~isLogin = " + isLogin);
        // The lock is the static TAG string, so this callback and onVipStateChange exclude each
        // other across every instance. The lock covers only the field update and the post; the
        // view update itself runs later on the main thread.
        synchronized (TAG) {
            if (isLogin) {
                mUserInfo = AccountManager.getUserInfo();
            } else {
                mUserInfo = null;
            }
            setLoginStatus();

            // The expiry dialog check runs on every login change, including logouts, with the
            // login flag and type passed through.
            AccountHelper.showExpireDialog(mContext,isLogin,loginType,TAG);
        }
    }

    @Override
    public void onVipStateChange(VipInfo info) {
        synchronized (TAG) {
            Log.d(TAG, "onVipStatusChange: >>>>>>>>>");
            // A membership change also re-reads the user so that setLoginStatus works from fresh
            // data.
            mUserInfo = AccountManager.getUserInfo();
            setLoginStatus();
        }
    }
}
