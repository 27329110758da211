/*
 * Runs a TV VIP account page that shows either a login screen or the signed-in account with its
 * VIP state and a row of vouchers. onCreate shows loading, registers the account observer and
 * starts asynchronous media setup. Success posts MSG_LOAD_ACCOUNT_INFO, which leads to either
 * initUserInfo or login. login uses the QQ SDK when QQ is available and its session is invalid,
 * and the QR-code controller otherwise. Account, last-user and voucher callbacks route UI work
 * through mHandler on the main looper: VIP info first updates the header, then triggers the
 * voucher request, whose result rebuilds mDataList and the grid adapter. blockFocus, set from the
 * voucher outcome, gates D-pad down, and releaseResources tears everything down once.
 */
package com.alvilin.livevideo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.HorizontalGridView;
import androidx.leanback.widget.ItemBridgeAdapter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alvilin.account.AccountUtil;
import com.alvilin.account.AccountUtils;
import com.alvilin.account.UserInfo2;
import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.VipInfo;
import com.alvilin.common.entity.livevideo.VoucherItem;
import com.alvilin.common.entity.livevideo.VoucherListResult;
import com.alvilin.launcher.login.QRCodeLoginController;
import com.alvilin.launcher.login.QrCodeBaseController;
import com.alvilin.launcher.newui.ModuleLauncher;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.launcher.VipWebViewActivity;
import com.alvilin.launcher.widget.LastUserInfoView;
import com.alvilin.launcher.widget.QRCodeViewLogin;
import com.alvilin.livevideo.adapter.VoucherPresenter;
import com.alvilin.livevideo.tvod.TvodController;
import com.alvilin.livevideo.tvod.TvodVouchersListener;
import com.alvilin.livevideo.wechat.WeChatActivity;
import com.alvilin.livevideo.widget.NetWorkErrorView;
import com.alvilin.livevideo.widget.SwitchAccountDialog;
import com.alvilin.livevideo.widget.UserAccountInfoView;
import com.alvilin.media.tencent.TencentMedia;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VipAccountActivity extends AlvilinActivity
                                implements TvodVouchersListener, View.OnClickListener {
    private static final String TAG = "VipAccountActivity";
    
    /**
     * Set to the button that launched VipWebViewActivity or VipRenewActivity for a result.
     */
    private View mLastFocusBtn;
    @BindView(R.id.fl_render_bg)RelativeLayout mRootContainer;
    @BindView(R.id.rl_layout_loading)LoadingView mLoading; //等待页面
    @BindView(R.id.account_info)
    UserAccountInfoView mUserAccountInfoView;
    
    @BindView(R.id.btn_buy_vip) View mBuyVipBtn;
    @BindView(R.id.btn_renew_vip) View mRenewBtn;
    @BindView(R.id.btn_switch_account)  View mSwitchAccountBtn;
    @BindView(R.id.ui_open_vip_success) View mOpenedVipView;
    
    @BindView(R.id.qr_view_login) QRCodeViewLogin mUserLoginView; //扫描页面
    /**
     * Created lazily by the first QR-flow login() and reused by later calls; destroyed in
     * releaseResources.
     */
    QRCodeLoginController mUserLoginController;
    @BindView(R.id.last_accountInfo_view) LastUserInfoView mLastAccountInfo; //最后一次登陆的用户信息

    /**
     * Built on first use and reused; its button listeners are replaced on each show.
     */
    SwitchAccountDialog mLogoutDialog;

    /**
     * Assigned at the end of onCreate and set back to null by releaseResources.
     */
    Context mContext = null;
    
    @BindView(R.id.vs_no_net_work) ViewStub mViewStub;

    // 网络错误提示
    private NetWorkErrorView mErrorView;
    /**
     * Message codes for mHandler; any what value without a case here falls to the handler's
     * default branch.
     */
    private static final int MSG_LOAD_ACCOUNT_INFO = 1;
    private static final int MSG_LOAD_VIP_INFO     = 2;
    private static final int MSG_HIDE_OPEN_VIP_TOAST = 4;
    private static final int MSG_REFRESH_VIP_INFO   = 5;
    private static final int MSG_SHOW_VOUCHER_INFO  = 6;
    private static final int MSG_HIDE_LAST_USER_INFO = 7;
    private static final int MSG_SHOW_LAST_USER_INFO = 8;
    /**
     * Matched against the online parameter "show_renew_button" (default -1); the renew button
     * stays only when it equals this value.
     */
    private static final int SHOW_RENEW_BTN = 1;
      
    /**
     * Set to true when the voucher load fails or returns no vouchers. dispatchKeyEvent returns it
     * for D-pad down from the top buttons, so true swallows that key.
     */
    private boolean blockFocus = false;
    @BindView(R.id.btn_watch_record) View mTvodHistoryBtn;
    /**
     * Created lazily in showVoucherInfoView, which also sets this activity as its vouchers
     * listener.
     */
    private TvodController mTvodAPIController;

    /**
     * Decoded in onCreate and recycled in releaseResources so the bitmap is not held after the
     * page closes.
     */
    private Bitmap mBackground;
    
    @BindView(R.id.voucher_list) HorizontalGridView mVoucherList;
    /**
     * Backing list for the voucher row; its indexes match adapter positions, which onClick relies
     * on to find the clicked item.
     */
    private List<VoucherItem> mDataList;
    /**
     * Null until initVoucherListView first runs; that null check makes the setup happen only once.
     */
    private ArrayObjectAdapter mRowsAdapter;
    private ItemBridgeAdapter mItemBridgeAdapter;

    /**
     * Made visible only by onGetVipInfo when the account is an active VIP; nothing here hides it
     * again.
     */
    @BindView(R.id.wc_jump_view) View mWeChatView;
    
    /**获取QQ用户信息参数------------------------*/
    private Tencent mTencent;
    
    
    /**
     * Reached from MSG_LOAD_ACCOUNT_INFO and from the network-error view's click, so a retry takes
     * the same path as the first load.
     */
    final void checkUserLoginState() {
        LogUtil.d(TAG, "checkUserLoginState().");
        
        if (VideoAccountCenter.hasLoginUser()) {
            initUserInfo();
        } else {
            login();
        }
    }
    
    /**
     * Shared base for the QQ SDK callbacks. A non-null response is cast to JSONObject, and null or
     * {} answers are dropped before onJsonComplete.
     */
    class JsonUiListener implements IUiListener {

        @Override
        public void onCancel() {
            LogUtil.d(TAG, "onCancel");
            // Cancelling the QQ authorisation closes the whole page, not just the login step.
            finish();
        }

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                LogUtil.e(TAG, "onComplete: 返回为空");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // An empty object such as {} is handled like a null response and goes no further.
            if (null != jsonResponse && jsonResponse.length() == 0) {
                LogUtil.e(TAG, "onComplete: 返回为空");
                return;
            }

            onJsonComplete(jsonResponse);
        }

        /**
         * No-op by default; the two listeners below override it.
         */
        protected void onJsonComplete(JSONObject jsonResponse) {
        }

        @Override
        public void onError(UiError e) {
            LogUtil.e(TAG, "onError: " + e.errorDetail);
        }
    }
    
    /**
     * Also passed to Tencent.onActivityResultData in onActivityResult. It stores the token and
     * openid first, because updateUserInfo builds its request from mTencent's token.
     */
    private IUiListener loginListener = new JsonUiListener() {
        @Override
        protected void onJsonComplete(JSONObject jsonResponse) {
            initOpenidAndToken(jsonResponse);
            updateUserInfo();
        }
    };

    /**
     * The profile JSON becomes a UserInfo2 in qqUserInfo, which then opens the account panel.
     */
    private IUiListener qqGetUserInfoListener = new JsonUiListener() {
        @Override
        protected void onJsonComplete(JSONObject jsonResponse) {
            LogUtil.e(TAG, "qqGetUserInfoListener: returnValue = " + jsonResponse.toString());
            qqUserInfo(jsonResponse);
        }
    };

    /**======================Opreation=====================**/
    private void releaseResources() {
        // Can be reached from both onPause (when finishing) and onDestroy; the flag makes the
        // second call do nothing.
        if (isDestroyed) {
            return;
        }
        mContext = null;

        if (null != mUserLoginController) {
            mUserLoginController.destroy3();
        }

        VideoAccountCenter.removeAccountObserver(mUserInfoChangeListener);

        if (null != mBackground && !mBackground.isRecycled()) {
            mBackground.recycle();
            mBackground = null;
        }
        // Drops pending messages and posted runnables, including the delayed toast hide, so none
        // of them touch views after release.
        mHandler.removeCallbacksAndMessages(null);

        isDestroyed = true;
    }

    /**
     * 展示加载页面
     */
    private void startLoadingView() {
        // Only sets the text; the loading view's visibility is not changed here.
        mLoading.setInfoText(getString(R.string.account_login_loading));
    }

    /**
     * 停止加载界面
     */
    final void stopLoadingView() {
        if (null != mLoading && mLoading.getVisibility() != View.GONE) {
            mLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 显示VIP内容界面
     */
    private void initUserInfo() {
        LogUtil.d(TAG, "initUserInfo().");
        // Loading is hidden and the login widgets are hidden before the account panel is shown, so
        // only one of them is visible at a time.
        stopLoadingView();

        // 隐藏用户登陆控件
        mUserLoginView.setVisibility(View.GONE);
        mLastAccountInfo.setVisibility(View.GONE);
        mUserAccountInfoView.setVisibility(View.VISIBLE);
        UserInfo2 userInfo = VideoAccountCenter.getUserInfo();
        if (userInfo != null) {
            mUserAccountInfoView.setUserInfo(userInfo);
        }
        
        // State 4 is shown until the requested VIP info arrives through onVipInfoChanged,
        // MSG_LOAD_VIP_INFO and onGetVipInfo, which replaces it.
        mUserAccountInfoView.setVipInfo(4, 0L);
        
        VideoAccountCenter.requestVipInfo("init_user_info");
        // onRequestVouchersDataListener clears this list without a null check, so it has to be
        // created here first.
        mDataList = new ArrayList<VoucherItem>();
        mDataList.clear();
    }

    /**
     * 显示VIP登陆页面
     */
    private void login() {
        // INVISIBLE hides the account panel but keeps its space in the layout.
        mUserAccountInfoView.setVisibility(View.INVISIBLE);

        //如果没有授权，显示授权页面
        if(AccountUtil.isQqAvailable() && !AccountUtil.isQqSessionValid()) {
            // mTencent is created in onCreate under the same isQqAvailable check, so qqlogin's
            // null guard does not stop this call.
            qqlogin(this);
        }else {
            // Falls back to non-touch mode when the root container is missing.
            boolean touchMode;
            if (null == mRootContainer) {
                touchMode = false;
            } else {
                touchMode = mRootContainer.isInTouchMode();
            }

            // The controller is built once, so the touch mode and listener from the first call are
            // used by every later login(), such as after switching account or a reLogin intent.
            if (null == mUserLoginController) {
                mUserLoginController = new QRCodeLoginController(touchMode, new com.alvilin.account.LoginListener() {

                    @Override
                    public void onLogin() {
                        // ·····登录成功后的处理·····
                        LogUtil.d(TAG, "onLoginSuccess().");
                        // A successful QR login goes straight to the account panel, the same as an
                        // existing session in checkUserLoginState.
                        initUserInfo();
                    }

                    @Override
                    public void onPlay() {
                    }

                    @Override
                    public void onVipState(boolean isVip) {
                    }
                });
            }

            // The view is attached and reset to its scan state on every call, even when the
            // controller is reused.
            mUserLoginController.setView(mUserLoginView);
            mUserLoginView.setTitle(getResources().getString(R.string.account_login));
            mUserLoginView.showScanState(getResources().getString(R.string.login_tip_msg));

            mUserLoginView.setVisibility(View.VISIBLE);

            //初始化LastUserInfoView
            VideoAccountCenter.setUserInfoListener(listener);

            // The last-account callback registered just above shows or hides mLastAccountInfo
            // through mHandler while this QR flow runs.
            mUserLoginController.startLogin(TAG);
        }
    }

    /**
     * Maps VipInfo.isVip to a header state: 1 with the end time, 2 for not VIP or any unknown
     * value, 3 for expired, and 5 when no info exists. The long literal makes the multiply long,
     * so an end time of 1,700,000,000 becomes 1,700,000,000,000 ms without int overflow. Always
     * returns true.
     */
    final boolean onGetVipInfo(VipInfo value) {
        if(value != null) {
            LogUtil.d(TAG, "update VipInfo: isVip:"
                + value.isVip + ". starttme:"
                + value.vipStartDate
                + ". endtime:" + value.vipEndTime);
            switch (value.isVip) {
                case USER_IS_NOT_VIP:
                    mUserAccountInfoView.setVipInfo(2, 0L);
                    break;
                case USER_IS_VIP:
                    mUserAccountInfoView.setVipInfo(1, value.vipEndTime * 1000l);
                    mWeChatView.setVisibility(View.VISIBLE);
                    break;
                case USER_IS_EXPIRED_VIP:
                    mUserAccountInfoView.setVipInfo(3, 0L);
                    break;
                default:
                    mUserAccountInfoView.setVipInfo(2, 0L);
            }
        } else {
            mUserAccountInfoView.setVipInfo(5, 0L);
        }
        return true;
    }
    
    /**
     * ViewStub.inflate works only once, because the stub removes itself from its parent. Later
     * calls throw, the exception is ignored, and the view inflated earlier is shown again.
     */
    final void initErrorView() {
        try {
            mErrorView = (NetWorkErrorView) mViewStub.inflate();
        } catch (Exception e) {

        }

        if (mErrorView != null) {
            mErrorView.show();
            mErrorView.setClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    checkUserLoginState();
                }
            });
        }
    }
    /**===========MobileQQ Login===********/
    final void initOpenidAndToken(JSONObject jsonObject) {
        // getString throws JSONException if a key is missing; it is caught and logged, and
        // mTencent is then left unchanged. Values are stored only when all three are non-empty.
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires);
                mTencent.setOpenId(openId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void updateUserInfo() {
        // Must run after initOpenidAndToken, because the request uses the QQ token held by
        // mTencent.
        UserInfo info = new UserInfo(this, mTencent.getQQToken());
        info.getUserInfo(qqGetUserInfoListener);
    }

    /**获取QQ用户信息--------*/
    final void qqUserInfo(JSONObject jsonObject) {
        // loginType 1 and the QQ openid and token come from mTencent; a missing avatar or nickname
        // becomes "". The account is saved before initUserInfo reads it back.
        UserInfo2 userInfo = new UserInfo2();
        userInfo.loginType = 1;
        userInfo.openId = mTencent.getOpenId();
        userInfo.accessToken = mTencent.getAccessToken();
        userInfo.avatar = jsonObject.optString("figureurl_qq_2", "");
        userInfo.nickName = jsonObject.optString("nickname", "");
        VideoAccountCenter.setUserInfo(userInfo, 0);
        LogUtil.d(TAG, "doComplete: qqUserInfo = " + userInfo.toString());

        initUserInfo();
    }

    /**
     * Does nothing when the SDK was not created or the session is already valid; otherwise it asks
     * for the "all" scope and answers to loginListener.
     */
    private void qqlogin(VipAccountActivity activity) {
        if(mTencent == null) {
            LogUtil.d(TAG, "Mobile qq login sdk not init.");
            return;
        }
        if (!mTencent.isSessionValid()) {
            LogUtil.d(TAG, "login");
            mTencent.login(activity, "all", loginListener);
        }
    }

    /**
     * Only ends the QQ SDK session; clearing the stored account is left to the caller, as
     * showLogoutDialog does.
     */
    final void qqlogout() {
        LogUtil.d(TAG, "logout");
        if(mTencent == null) {
            LogUtil.d(TAG, "Mobile qq login sdk not init.");
            return;
        }
        mTencent.logout(ApplicationInfo.getContext());
    }
    
    /**
     * VIP state is read only when an account is logged in. The header, then the voucher row, are
     * updated through MSG_LOAD_VIP_INFO on the main thread (the VIP info comes on the request's).
     */
    UserInfoChangeListener mUserInfoChangeListener = new UserInfoChangeListener() {

        /**
         * A completed sign-in (the QR login saves the account and reports it here) shows the
         * account panel.
         */
        @Override
        public void onLoginResult(boolean isComplete, int type) {
            if (isComplete && VideoAccountCenter.isLoggedIn()) {
                initUserInfo();
            }
        }

        @Override
        public void onVipInfoChanged(VipInfo vipInfo) {
            //VipInfo在账号登录后再去获取
            if (!VideoAccountCenter.isLoggedIn()) {
                // VIP changes that arrive while no account is logged in are only logged.
                LogUtil.d(TAG, "onChanged() there are no account info");
            } else {
                LogUtil.d(TAG, "onMyVipChanged() " + VideoAccountCenter.getVipInfo());
                mHandler.sendEmptyMessage(MSG_LOAD_VIP_INFO);
            }
        }

    };
    
    private LastUserInfoView.UserInfoCallback listener = new LastUserInfoView.UserInfoCallback() {

        @Override
        public void onUserInfoLoaded(final UserInfo2 userInfo) {
            LogUtil.d(TAG, "userinfo: nickName=" + userInfo.nickName);
            // The last-account card is shown only when the nickname is present; otherwise it is
            // hidden. The answer comes on the request's thread, the card is filled on the main one.
            if (!TextUtils.isEmpty(userInfo.nickName)) {
                // The runnable and the show message go to the same handler in that order, so the
                // card is filled before it becomes visible.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLastAccountInfo.setUserInfo(userInfo);
                    }
                });
                mHandler.sendEmptyMessage(MSG_SHOW_LAST_USER_INFO);
            } else {
                mHandler.sendEmptyMessage(MSG_HIDE_LAST_USER_INFO);
            }
        }

        @Override
        public void onRetry() {
            // A retry from the last-account view hides the card.
            mHandler.sendEmptyMessage(MSG_HIDE_LAST_USER_INFO);
        }
    };
    
    //处理各种MESSAGE
    private boolean isDestroyed = false;
    /**
     * Bound to the main looper, so messages sent from callbacks on other threads change views on
     * the UI thread.
     */
    @SuppressLint ("HandlerLeak")
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	
            switch (msg.what) {
                case MSG_LOAD_ACCOUNT_INFO:
                    checkUserLoginState();
                    break;

                case MSG_LOAD_VIP_INFO:
                    // The header is updated first, then the voucher request starts; its answer
                    // returns through onRequestVouchersDataListener as MSG_SHOW_VOUCHER_INFO.
                    onGetVipInfo(VideoAccountCenter.getVipInfo());
                    showVoucherInfoView();
                    break;

                case MSG_REFRESH_VIP_INFO:
                    // The refresh runs only for a logged-in account; otherwise the message is
                    // ignored.
                    if (VideoAccountCenter.isLoggedIn()) {
                        LogUtil.d(TAG, "handleMessage(): 重刷VipInfo");
                        VideoAccountCenter.refreshVipInfo();
                    }
                    break;
                case MSG_SHOW_VOUCHER_INFO:
                    updateVoucherList();
                    break;
                case MSG_HIDE_LAST_USER_INFO:
                    mLastAccountInfo.setVisibility(View.GONE);
                    break;
                case MSG_SHOW_LAST_USER_INFO:
                    mLastAccountInfo.setVisibility(View.VISIBLE);
                    break;

                case MSG_HIDE_OPEN_VIP_TOAST:
                    if (null != mOpenedVipView) {
                        mOpenedVipView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    // Shows the error only if the error view was inflated and loading is still
                    // visible; otherwise the message is ignored.
                    if (null != mErrorView && null != mLoading
                            && mLoading.getVisibility() != View.GONE) {
                        mErrorView.show();
                        stopLoadingView();
                    }
                    break;
            }
        }
    };

    
    /**
     * 展示已开通VIP提示
     */
    private void showOpenedVipToast() {
        // Removing the pending hide first restarts the 5-second window. Two purchases 3 s apart
        // keep the notice up until 5 s after the second one.
        mOpenedVipView.setVisibility(View.VISIBLE);
        mHandler.removeMessages(MSG_HIDE_OPEN_VIP_TOAST);
        mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPEN_VIP_TOAST, 5 * 1000);    // 5秒后隐藏提示
    }
 
    /**
     * Builds the adapter chain once: VoucherPresenter rows go into an ArrayObjectAdapter, which
     * feeds the grid through an ItemBridgeAdapter. The key-intercept listener returns false, so no
     * key is consumed at this level.
     */
    private void initVoucherListView() {
        if (mRowsAdapter != null) {
            return;
        }
        mRowsAdapter = new ArrayObjectAdapter(new VoucherPresenter(this));

        mItemBridgeAdapter = new ItemBridgeAdapter(mRowsAdapter, null);
        mVoucherList.setClipChildren(false);
        mVoucherList.setClipToPadding(false);
        
        mVoucherList.setItemAlignmentOffsetPercent(5);
        mVoucherList.setHasFixedSize(true);
        mVoucherList.setNestedScrollingEnabled(false);
        mVoucherList.setItemAnimator(null);
        mVoucherList.setItemViewCacheSize(0);
        mVoucherList.setOnKeyInterceptListener(new HorizontalGridView.OnKeyInterceptListener() {
            
            @Override
            public boolean onInterceptKeyEvent(KeyEvent event) {
                return false;
            }
        });
        mVoucherList.setAdapter(mItemBridgeAdapter);
    }
    
    /**
     * Logged out, the row gets a single login item with id -1 and the VIP_LOGIN action, shown at
     * once. Logged in, vouchers are requested with "1" and the row is filled later by the listener
     * callback.
     */
    final void showVoucherInfoView() {
        if (null == mDataList) {
            mDataList = new ArrayList<VoucherItem>();
        }
        mDataList.clear();

        // 未登录
        if (!VideoAccountCenter.isLoggedIn()) {    
            blockFocus = false;
            VoucherItem voucherItem = new VoucherItem();
            voucherItem.setUsable(true);
            voucherItem.setId(-1);
            voucherItem.setAction("alvilin.intent.action.VIP_LOGIN");
            voucherItem.setTitle(getResources().getString(R.string.login_now));
            mDataList.add(voucherItem);
            mHandler.sendEmptyMessage(MSG_SHOW_VOUCHER_INFO);
        } else {    // 已登录
            if (null == mTvodAPIController) {
                mTvodAPIController = new TvodController();
            }
            mTvodAPIController.setVouchersListener(this);
            mTvodAPIController.requestVouchers("1");
        }
    }

    final void updateVoucherList() {
        // Sets up the grid on first use, then replaces its whole contents with the current
        // mDataList, so adapter positions match list indexes.
        initVoucherListView();
        if (mRowsAdapter != null && mDataList != null) {
            mRowsAdapter.clear();
            mRowsAdapter.addAll(0, mDataList);
        }
    }
    
    /**======================LifeCycle Method=====================**/
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
       // D-pad right on the history button and D-pad left on the buy button are consumed, so focus
       // stops there. D-pad down from any of the three top buttons returns blockFocus. All other
       // keys go to the normal dispatch.
       if (mRootContainer.findFocus() == mTvodHistoryBtn && event.getAction() == KeyEvent.ACTION_DOWN && 
               event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT){
            return true;  
        } else if (mRootContainer.findFocus() == mBuyVipBtn && event.getAction() == KeyEvent.ACTION_DOWN && 
                event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN &&
                (mRootContainer.findFocus() == mTvodHistoryBtn || mRootContainer.findFocus() == mBuyVipBtn ||
               mRootContainer.findFocus() == mSwitchAccountBtn)){
            return blockFocus;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }
    
    @OnClick(R.id.btn_switch_account)
    void logout() {
        showLogoutDialog();
    }
    
    @OnClick(R.id.btn_buy_vip)
    void buyVip() {
        // Uses request code 0; onActivityResult shows the VIP-opened notice when the result is
        // code 1 with payState true.
        mLastFocusBtn = mBuyVipBtn;
        Intent intent = new Intent(VipAccountActivity.this, VipWebViewActivity.class);
        LogUtil.d("Pay", "buyVip(): srcActivityName=" + TAG + " launchCode="
                + 5);
        intent.putExtra("scene_flag", 1);
        intent.putExtra("source", TAG);
        intent.putExtra("launchCode", 5);
        startActivityForResult(intent, 0);
    }
    
    @OnClick(R.id.btn_watch_record)
    void toTvodHistory() {
        Intent intent = new Intent(this, TvodHistoryActivity.class);
        startActivity(intent);
    }
    
    @OnClick(R.id.wc_jump_view)
    void onClickWechatCustomerService() {
        Intent intent = new Intent();
        intent.setClass(VipAccountActivity.this, WeChatActivity.class);
        intent.putExtra("EXTRA_KEY_FROM", 1);
        startActivity(intent);
    }
    
    @OnClick(R.id.btn_renew_vip) 
    void showAutoRenew() {
        mLastFocusBtn = mRenewBtn;
        // Shares request code 0 with buyVip, so the same payState check in onActivityResult
        // applies to the renew screen.
        Intent intent = new Intent(this, VipRenewActivity.class);
        startActivityForResult(intent, 0);
    }
    
    /**
     * Compared with VipInfo.isVip in onGetVipInfo.
     */
    public static final int USER_IS_NOT_VIP      = 0; // 不是会员
    public static final int USER_IS_VIP          = 1; // 会员
    public static final int USER_IS_EXPIRED_VIP  = 2; // 过期会员
    @Override
    public void onRequestVouchersDataListener(VoucherListResult vouchers) {
        mDataList.clear();
        if (vouchers != null) {
            List<VoucherItem> items = vouchers.getVouchers();
            int length = items.size();
            if (length == 0) {    // 没有点播券
                blockFocus = true;
                if (VideoAccountCenter.isLoggedIn()) {
                    VoucherItem bean= new VoucherItem();
                    bean.setType(1);
                    bean.setTitle(getResources().getString(R.string.vip_voucher_none));
                    mDataList.add(bean);
                }
            } else {    // 可用点播券
                blockFocus = false;
                for (int i = 0; i < length; i++) {
                    VoucherItem bean = items.get(i);
                    bean.setTitle(getResources().getString(R.string.vip_voucher_title));
                    bean.setSubtitle(getResources().getString(R.string.vip_voucher_expire,AccountUtils.formatShortDate(bean.getExpireTime())));
                    bean.setUsable(true);
                    mDataList.add(bean);
                }
            }
            if (vouchers.getId() != 0) {    // 不可用的点播券
                VoucherItem bean = new VoucherItem();
                bean.setId(vouchers.getId());
                bean.setTitle(getResources().getString(R.string.vip_voucher_title));
                bean.setSubtitle(getResources().getString(R.string.vip_voucher_expired, AccountUtils.formatShortDate(vouchers.getExpireTime())));
                bean.setUsable(false);
                mDataList.add(bean);
            }
            if (!VideoAccountCenter.isLoggedIn()) {    // 未登录
                VoucherItem bean= new VoucherItem();
                bean.setType(1);
                bean.setTitle(getResources().getString(R.string.login_now));
                mDataList.add(bean);
            }
        } else {    // 没有获取到点播券数据
            blockFocus = true;
            VoucherItem bean = new VoucherItem();
            bean.setType(1);
            bean.setTitle(getResources().getString(R.string.vip_voucher_load_failed));
            mDataList.add(bean);
        }
        mHandler.sendEmptyMessage(MSG_SHOW_VOUCHER_INFO);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set and ButterKnife bound before any view field is used below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_account);
        ButterKnife.bind(this);
        
        boolean renewSwitch = OnlineParamsLoader.getInt(
                "show_renew_button", -1) == SHOW_RENEW_BTN;
        if (!renewSwitch) {
            mRenewBtn.setVisibility(View.GONE);
        }

        // 界面背景
        mBackground = com.bumptech.glide.d.g.decodeSampledBitmap(this.getResources(), 2131231488, 1280, 720);

        // The background is applied only if decoding returned a bitmap.
        if (null != mBackground) {
            BitmapDrawable bgDrawable = new BitmapDrawable(mBackground);
            mRootContainer.setBackgroundDrawable(bgDrawable);
        }

        // Loading stays up until initUserInfo or the handler's default branch hides it.
        startLoadingView();
        
        //其他UserLoginView为初始隐藏，所以在这里设置显示或者隐藏
        mUserLoginView.setVisibility(View.GONE);
        mLastAccountInfo.setVisibility(View.GONE);

        // QZone API 登录---------------
        if (AccountUtil.isQqAvailable()) {
            // mobileqq 登录
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
        }

        // Registered here and removed in releaseResources.
        VideoAccountCenter.addAccountObserver(mUserInfoChangeListener);
        
        TencentMedia.asyncInitMedia(new TencentMedia.AsyncInitMediaListener() {

            @Override
            public void onInitSuccess() {
                // Account loading starts only after media setup succeeds; failure shows the
                // network-error view, whose click retries checkUserLoginState.
                mHandler.sendEmptyMessage(MSG_LOAD_ACCOUNT_INFO);
            }

            @Override
            public void onInitFailed() {
                initErrorView();
            }
        });
        mContext = this;
    }
    
    /**
     * On OK it hides the last-account card, ends the QQ session, clears the stored account with
     * setUserInfo(null, 0) and shows login again. Cancel only closes the dialog.
     */
    private void showLogoutDialog() {
        if(mLogoutDialog == null) {
            mLogoutDialog = new SwitchAccountDialog(this);
        }
        mLogoutDialog.setOkeyAndCancelListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mLogoutDialog.dismiss();
                mHandler.sendEmptyMessage(MSG_HIDE_LAST_USER_INFO);
                qqlogout();
                VideoAccountCenter.setUserInfo(null, 0);
                login();
            }
        }, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mLogoutDialog.dismiss();
            }
        });
        mLogoutDialog.show();
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (null != intent) {
            // Only a "parent_events" value of exactly "reLogin" restarts login; the current
            // account is not cleared first.
            String parent = intent.getStringExtra("parent_events");
            if (!StringUtil.isEmpty(parent) && parent.equals("reLogin")) {
                login();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Does nothing if onPause already released the resources while finishing.
        releaseResources();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Releases early when the page is finishing, so teardown does not wait for onDestroy.
        if (isFinishing()) {
            releaseResources();
        }
    }
    
    @Override
    public void onClick(View v) {
        // The position from the grid's layout manager indexes mDataList, which holds the same
        // order the adapter got in updateVoucherList. The chosen item's action and params go to
        // ModuleLauncher.
        int position = mVoucherList.getLayoutManager().getPosition(v);
        
        if (mDataList != null && position < mDataList.size()) {
            VoucherItem bean = mDataList.get(position);
            ModuleLauncher.getInstance().startTargetActivity(
                    VipAccountActivity.this, bean.getAction(), bean.getParams(), false);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        
        // These two request codes are forwarded to the QQ SDK, which answers through
        // loginListener.
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode,resultCode,data,loginListener);
        }
        
        // Request code 0 comes from buyVip or showAutoRenew; the notice needs result code 1 and a
        // true payState extra.
        if(data != null && requestCode == 0
                && resultCode == 1
                && data.getBooleanExtra("payState", false)) {
                showOpenedVipToast();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
