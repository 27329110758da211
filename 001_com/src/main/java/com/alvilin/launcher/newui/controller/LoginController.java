/*
 * Keeps a cached account profile and turns it, together with VIP info from VideoAccountCenter,
 * into top-bar calls on the callback, which is cast to TopBarPresenter. The constructor caches the
 * current user and registers this as an account observer. Login results and VIP changes reload the
 * cache and rerun refreshLoginState. That method picks one display: VIP name or days-left
 * countdown, expired VIP, plain name, session-expired prompt, or login prompt. Account clicks
 * report statistics and pass the event path on. release unregisters the observer and drops the
 * context and callback.
 */
package com.alvilin.launcher.newui.controller;

import com.alvilin.launcher.R;

import android.content.Context;
import android.util.Log;

import com.alvilin.account.AccountUtils;
import com.alvilin.account.UserInfo2;
import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.VipInfo;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import java.util.ArrayList;

public class LoginController implements UserInfoChangeListener {
    /**
     * 保留之前的账号信息。
     */
    private UserInfo2 accountInfo = null;

    public interface LoginView {
    }

    private Context context;
    private LoginView callback;

    /**
     * Reloaded from storage on every refresh. In the expired-session branch, a positive value
     * makes the expire dialog eligible to show.
     */
    private int expireWindowShowCount = 0;

    public LoginController(Context context, LoginView callback) {
        this.context = context;
        this.callback = callback;
        accountInfo = VideoAccountCenter.getUserInfo();
        VideoAccountCenter.addAccountObserver(this);
    }

    public void onAccountClick(String from) {
        HomePageStatistics.getInstance().onClick(from + "_会员账号");
        PathStatistics.getInstance().pushEntrance("主页会员账号");
        StatisticEvent<String, Object> statisticEvent = StatisticEventBuilder.buildPage("首页", "我的账号");
        ServiceBindHelper.reportStat(statisticEvent);
        // When buildPage returns null, a null path is passed on.
        ArrayList eventPath = statisticEvent != null ? statisticEvent
                .buildEventPath() : null;
        com.bumptech.glide.d.g.b(context, eventPath);
    }

    /**
     * The user is re-read here only when a cached profile exists but lacks a nickname or avatar. A
     * null cache stays null until onLoginResult or onVipInfoChanged refills it.
     */
    public void refreshLoginState() {
        expireWindowShowCount = SerializeUtils.getDefaultInstance().readInt(
                "expire_window_show_count", 0);
        // 已有的账号信息不完整时重新获取
        boolean infoIncomplete = false;
        if (accountInfo != null && (!StringUtil.isNotEmpty(accountInfo.nickName) || !StringUtil.isNotEmpty(accountInfo.avatar))) {
            infoIncomplete = true;
        }

        if (infoIncomplete) {
            accountInfo = VideoAccountCenter.getUserInfo();
        }

        UserInfo2 info = accountInfo;

        // The logged-in display needs a non-empty nickname. A cached profile with an empty
        // nickname falls to the logged-out branch.
        if (info != null && StringUtil.isNotEmpty(info.nickName) && callback != null) {
            ((TopBarPresenter)callback).resetStyle();
            VipInfo account = VideoAccountCenter.getVipInfo();
            if (account != null) {
                if (account.isVip == 1) {
                    // vipEndTime is in seconds. Multiplying by 1000L keeps the product a long;
                    // 1700000000 * 1000 would overflow int.
                    int day = AccountUtils.daysBetween(account.vipEndTime * 1000L);
                    // Only 1 to 5 days left shows the countdown text, and only when isContract is not 1.
                    // Zero, negative or more than 5 days shows the name instead.
                    if (day > 0 && day <= 5) {
                        // A contract VIP sees the name with the VIP flag instead of the countdown.
                        if (account.isContract == 1) {
                            ((TopBarPresenter)callback).showVipName(info.nickName, true);
                        } else {
                            // For example, day = 3 formats vip_user_left_days with "3".
                            String text = context.getResources().getString(R.string.vip_user_left_days, String.valueOf(day));
                            ((TopBarPresenter)callback).showNameText(text);
                        }
                    } else {
                        ((TopBarPresenter)callback).showVipName(info.nickName, true);
                    }
                    ((TopBarPresenter)callback).showIcon(R.drawable.vip_account_icon);
                } else {
                    // With isVip not 1, a positive vipEndTime shows the expired icon and text.
                    // A vipEndTime of 0 or less shows a plain non-VIP name with no icon.
                    if (account.vipEndTime > 0) {
                        ((TopBarPresenter)callback).showIcon(R.drawable.expire_account_icon);
                        String text = context.getResources().getString(R.string.account_expired);
                        ((TopBarPresenter)callback).showNameText(text);

                    } else {
                        ((TopBarPresenter)callback).showVipName(info.nickName, false);
                        ((TopBarPresenter)callback).showIcon(-1);
                    }
                }
            } else {
                ((TopBarPresenter)callback).showVipName(info.nickName, false);
                ((TopBarPresenter)callback).showIcon(-1);
            }
            ((TopBarPresenter)callback).showAvatar(accountInfo.avatar, accountInfo.loginType);
        } else {
            // A stored login-expired flag shows the login text with the logged-in image variant,
            // plus session-expired name text.
            if (SerializeUtils.getDefaultInstance().readBoolean("key_login_expired", false)) {
                String text = context.getResources().getString(R.string.account_login);
                ((TopBarPresenter)callback).showStatusText(text, true);
                text = context.getResources().getString(R.string.session_expired);
                ((TopBarPresenter)callback).showNameText(text);

                // The dialog shows only if the stored count is positive and
                // AccountUtils.totalExpireWindowShown is still 0.
                if (expireWindowShowCount > 0 && AccountUtils.totalExpireWindowShown == 0) {
                    AccountUtils.showExpireDialog(context, false, 2, "LoginController");
                }
            } else {
                String text = context.getResources().getString(R.string.account_login);
                ((TopBarPresenter)callback).showStatusText(text, false);
                ((TopBarPresenter)callback).showIcon(-1);
            }
        }
    }

    @Override
    public void onLoginResult(boolean isLogin, int loginMode) {
        Log.d("LoginController", "onLoginStatusChange ~~~~~~~~~~~isLogin = " + isLogin);
        // String literals are interned, so both observer methods lock the same object. This keeps
        // the cache update and refresh of one from interleaving with the other.
        synchronized ("LoginController") {
            if (isLogin) {
                accountInfo = VideoAccountCenter.getUserInfo();
            } else {
                accountInfo = null;
            }
            refreshLoginState();
            AccountUtils.showExpireDialog(context, isLogin, loginMode, "LoginController");
        }
    }

    @Override
    public void onVipInfoChanged(final VipInfo vip) {
        synchronized ("LoginController") {
            Log.d("LoginController", "onVipStatusChange: >>>>>>>>>");
            // A VIP change also re-reads the user, so the nickname and avatar are refreshed along
            // with the VIP state.
            accountInfo = VideoAccountCenter.getUserInfo();
            refreshLoginState();
        }
    }

    /**
     * The observer is removed before the fields are cleared, so no later account callback reaches
     * a null context or callback.
     */
    public void release() {
        VideoAccountCenter.removeAccountObserver(this);
        callback = null;
        context = null;
    }
}
