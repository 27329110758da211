/*
 * Runs the VIP purchase screen: static helpers launch it with a scene flag, and it then drives a
 * PayPresenterImpl that shows QR codes for buying VIP plans. onCreate builds the presenter with a
 * random per-screen id, starts it, records a page-show event and registers an account observer.
 * Pay views are inflated lazily from ViewStubs when the presenter asks, and the presenter's mode
 * (1 for the price list, 2 for family pay) decides which QR view answers PayView calls. Product
 * lists and QR refreshes pass through a main-looper Handler with short delays so bursts of updates
 * collapse into one. Account and VIP state fill the user header, and teardown runs once through a
 * guard flag.
 */
package com.alvilin.launcher;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.account.AccountUtils;
import com.alvilin.account.UserInfo2;
import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.VipInfo;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.util.UmengUtil;
import com.alvilin.launcher.login.PayQRCodeCallback;
import com.alvilin.launcher.newui.widiget.GradientTextView;
import com.alvilin.launcher.pay.CenterLinearLayoutManager;
import com.alvilin.launcher.pay.CenterRecyclerView;
import com.alvilin.launcher.pay.ItemAdapter;
import com.alvilin.launcher.widget.QRCodeViewLogin;
import com.alvilin.livevideo.wechat.WeChatActivity;
import com.alvilin.livevideo.widget.NetWorkErrorView;
import com.alvilin.media.tencent.TencentMedia;

import app.pay.PayPresenter;
import app.pay.PayPresenterImpl;
import app.pay.PayView;
import app.pay.Product;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VipWebViewActivity extends Activity implements PayView {
    private static final String TAG = "VipWebViewActivity";
    /**
     * Values reported as "launchType" by UMEnterPayPageStatics; only manual and auto are written
     * there.
     */
    public static final String LAUNCH_TYPE_MANUAL = "manual";
    public static final String LAUNCH_TYPE_NONE = "none";
    public static final String LAUNCH_TYPE_AUTO = "auto";
    /**
     * What codes for mH; MSG_UPDATE_QR_CODE and MSG_FLASH_PRODUCTS are removed before each send so
     * only the newest pending message of each kind stays queued.
     */
    private static final int MSG_UPDATE_QR_CODE = 1;
    private static final int MSG_DELAY_SCAN_ANIMATION = 2;
    private static final int MSG_FLASH_PRODUCTS = 3;
    /**
     * Extra read by doJobWhenSdkReady and payFamily: 1 means a general purchase, 2 a purchase
     * started from a program; a missing extra counts as 1.
     */
    public static final String INTENT_KEY_SCENE_FLAG = "scene_flag";
    PayPresenter mPresenter;
    /**
     * Set by destroyPresenter so the presenter is destroyed at most once.
     */
    private boolean isDestroyed;
    /**
     * Random UUID made in onCreate and passed with every pay and payFamily call, tying presenter
     * requests to this activity instance.
     */
    private String mActivityId;

    ViewStub mPayFamilyViewStub;
    private ViewStub mPayListViewStub;
    private ViewStub mErrorViewStub;
    private View mQRCodeViewGroup;
    private QRCodeViewLogin mQRCodeViewPay;
    private QRCodeViewLogin mQRCodeViewPayFamily;
    private NetWorkErrorView mErrorView;

    private ViewGroup mPayListViewGroup;
    CenterRecyclerView mPriceRecyclerView;
    private ItemAdapter mPayPriceAdapter;
    TextView mFamilyBuyTextView;
    TextView mAutoRenewTextView;
    TextView mPrivacyTextView;
    private View mScanView;

    View mUserInfoViewGroup;
    private GradientTextView mUserNameTextView;
    private ImageView mUserIconImageView;
    private GradientTextView mUserDescriptionTextView;
    private ImageView mUserTypeIconImageView;
    View mMenuViewGroup;
    /**
     * Intent replayed by onResume and onBackPressed when the presenter is idle; while it is null,
     * those replays do nothing.
     */
    Intent mCacheIntent;

    /**
     * Registered in onCreate and removed in onDestroy, so account changes reach the screen only
     * while it exists.
     */
    private UserInfoChangeListener mUserInfoChangeListener = new VipStatusWatcher(this);

    /**
     * Shortcut for a general purchase with launch code 0, which UMEnterPayPageStatics counts as a
     * manual launch.
     */
    public static void intentPay(Context context, String srcActivityName) {
        intentPay(context, srcActivityName, 0);
    }

    /**
     * Starts the screen in scene 1 (general purchase); launchCode is stored for the statistics,
     * where 50 or more means an automatic launch.
     */
    public static void intentPay(Context context, String srcActivityName, int launchCode) {
        LogUtil.d("Pay", "intentPay(): srcActivityName=" + srcActivityName + " launchCode=" + launchCode);
        Intent intent = new Intent(context, VipWebViewActivity.class);
        intent.putExtra(INTENT_KEY_SCENE_FLAG, 1);
        intent.putExtra("source", srcActivityName);
        intent.putExtra("launchCode", launchCode);
        SystemUtil.startActivity(context, intent);
    }

    /**
     * Program-scene shortcut with launch code 0.
     */
    public static void intentPayForProgram(Context context,
                                           Video program,
                                           String srcActivityName) {
        intentPayForProgram(context, program, srcActivityName, 0);
    }

    /**
     * Starts the screen in scene 2; when program is null only the scene, source and launch code
     * are sent, so the program id, title, poster and pay status ("type") extras are absent.
     */
    public static void intentPayForProgram(Context context,
                                           Video program,
                                           String srcActivityName,
                                           int launchCode) {
        LogUtil.d("Pay", "intentPayForProgram(): srcActivityName=" + srcActivityName + " launchCode=" + launchCode);
        Intent intent = new Intent(context, VipWebViewActivity.class);
        intent.putExtra(INTENT_KEY_SCENE_FLAG, 2);
        intent.putExtra("source", srcActivityName);
        intent.putExtra("launchCode", launchCode);
        if (program != null) {
            intent.putExtra("intent.extra.PROGRAM_ID", program.id);
            intent.putExtra("intent.extra.PROGRAM_TITLE", program.title);
            intent.putExtra("intent.extra.PROGRAM_POSTER", program.poster);
            intent.putExtra("type", program.payStatus);
        }
        SystemUtil.startActivity(context, intent);
    }

    /**
     * 进入支付页面的UM统计
     */
    final void UMEnterPayPageStatics(int actionType) {
        LogUtil.d(TAG, "uMengReport enter pay page.");
        Map<String, String> map = UmengUtil.getCommonParams();
        Intent intent = getIntent();
        if (intent != null) {
            //来源
            int launchType = intent.getIntExtra("launchCode", -1);
            String templaunchType = LAUNCH_TYPE_MANUAL;
            // Example: launchCode 50 or 72 reports "auto"; 0, 49, or the -1 default when the extra
            // is missing reports "manual".
            if (launchType >= 50) {
                templaunchType = LAUNCH_TYPE_AUTO;
            }
            map.put("launchType", templaunchType);
            map.put("position", String.valueOf(actionType));

            // These keys come from the shared common parameters and are left out of this event.
            map.remove("isp");
            map.remove("mobile");
            map.remove("channel");
            map.put("network_type", String.valueOf(SystemUtil.getNetworkType(ApplicationInfo.getContext())));
            // wifi_level is added only on a Wi-Fi connection; on other networks only network_type
            // is sent.
            if (SystemUtil.isWifiConnected(ApplicationInfo.getContext())) {
                map.put("wifi_level", String.valueOf(SystemUtil.getWifiLevel(ApplicationInfo.getContext())));
            }
        }
        // The event is reported even without an intent, carrying only the unmodified common
        // parameters.
        UmengUtil.report("pay_page_show_count", map);
    }

    /**
     * Opens WeChatActivity with EXTRA_KEY_FROM set to 2.
     */
    private void startWeChatWork() {
        Intent intent = new Intent();
        intent.setClass(this, WeChatActivity.class);
        intent.putExtra("EXTRA_KEY_FROM", 2);
        startActivity(intent);
    }

    /**
     * The 200 ms delay matches the QR-refresh delay in flashProducts, so scrolling to the
     * remembered price runs after the adapter refresh.
     */
    private void delayCheckFocus(final int focusPosition) {
        mH.postDelayed(new ScrollPriceRunnable(this, focusPosition), 200);
    }

    /**
     * Order matters: the layout must be set before initViewStub looks up the stubs, and the
     * presenter must exist before the statistics and the account observer, whose callbacks use it.
     */
    @Deprecated
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alvilin_activity_vip_webview);
        initViewStub();
        mActivityId = UUID.randomUUID().toString();
        mPresenter = new PayPresenterImpl(this, this);
        mPresenter.start();

        UMEnterPayPageStatics(0);
        TencentMedia.asyncInitMedia(new MediaReadyListener(this));

        VideoAccountCenter.addAccountObserver(mUserInfoChangeListener);
    }


    private void initViewStub() {
        mPayFamilyViewStub = (ViewStub) findViewById(R.id.id_pay_family_stub);
        mErrorViewStub = (ViewStub) findViewById(R.id.id_error_view_stub);
        mPayListViewStub = (ViewStub) findViewById(R.id.id_pay_list_stub);
    }

    /**
     * Unregisters the account observer before destroying the presenter; destroyPresenter is a
     * no-op if onPause already ran it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        VideoAccountCenter.removeAccountObserver(mUserInfoChangeListener);

        destroyPresenter();
        System.gc();
    }

    /**
     * When the activity is finishing, the presenter is destroyed here, earlier than onDestroy.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (this.isFinishing()) {
            destroyPresenter();
        }
    }

    /**
     * Destroys the presenter without setting isDestroyed, so the screen keeps working and the
     * final destroyPresenter still runs later; used when leaving the family-pay view.
     */
    final void tempDestroy() {
        if (mPresenter != null) {
            ((PayPresenterImpl) mPresenter).destroy();
        }
    }

    /**
     * The flag makes destroy run once, because both onPause (when finishing) and onDestroy reach
     * here.
     */
    private void destroyPresenter() {
        if (isDestroyed) {
            return;
        }
        if (mPresenter != null) {
            ((PayPresenterImpl) mPresenter).destroy();
        }
        isDestroyed = true;
    }

    /**
     * After returning to the screen, an idle presenter restarts the cached purchase flow, for
     * example after leaving a family-pay view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mPresenter != null) {
            if (((PayPresenterImpl) mPresenter).isIdle()) {
                doJobWhenSdkReady(mCacheIntent);
            }
        }
    }

    /**
     * Routes by scene flag: 1 goes to pay in the general scene, 2 to payForProgram; other values
     * and a null intent do nothing.
     */
    final void doJobWhenSdkReady(final Intent intent) {
        if (intent == null) {
            return;
        }
        int sceneFlag = intent.getIntExtra(INTENT_KEY_SCENE_FLAG, 1);
        switch (sceneFlag) {
            case 1:
                pay(intent, false);
                return;
            case 2:
                payForProgram(intent);
                return;
            default:
                return;
        }
    }

    /**
     * Skips the animation while the scan line is visible, so repeated calls do not stack
     * animators.
     */
    final void startScanViewAnimation() {
        if (mScanView.getVisibility() == View.VISIBLE) {
            return;
        }

        // Moves the scan line from the top to the bottom of the QR area; for a 400 px area and a
        // 20 px line, translationY runs from 0 to 380.
        translation(mScanView, 0, 0, 0, mQRCodeViewGroup.getHeight() - mScanView.getHeight());


    }

    /**
     * Runs a 3-second linear translationY animation from y1 to y2; the attached listener receives
     * the animator's start and end events for the view.
     */
    public static void translation(View view, float x1, float x2, float y1, float y2) {
        if (view == null) {
            return;
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", y1, y2);
        animator.setDuration(3000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new VisibilityAnimatorListener(view));
        animator.start();
    }


    /**
     * Same scene routing as doJobWhenSdkReady, but starts family pay; the boolean tells the
     * presenter whether the purchase came from a program.
     */
    final void payFamily(Intent intent) {
        if (intent == null) {
            return;
        }
        int sceneFlag = intent.getIntExtra(INTENT_KEY_SCENE_FLAG, 1);
        switch (sceneFlag) {
            case 1:
                ((PayPresenterImpl) mPresenter).payFamily(intent, mActivityId,false);
                return;
            case 2:
                ((PayPresenterImpl) mPresenter).payFamily(intent, mActivityId,true);
                return;
            default:
                return;
        }
    }

    private void pay(Intent intent, boolean inProgramScene) {
        ((PayPresenterImpl) mPresenter).pay(intent, mActivityId,inProgramScene);
    }

    private void payForProgram(Intent intent) {
        ((PayPresenterImpl) mPresenter).pay(intent, mActivityId,true);
    }

    /**
     * Shows the auto-renew entry only while VideoAccountCenter reports the login as expired. Needs
     * inflatePayView to have set mAutoRenewTextView.
     */
    final void updateMenu() {
        if (VideoAccountCenter.isLoginExpired()) {
            mAutoRenewTextView.setVisibility(View.VISIBLE);
        } else {
            mAutoRenewTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Each back press first asks for fresh VIP info. If the family-pay QR view is showing, back
     * hides it, tears the presenter down and, once it is idle, restarts the cached purchase
     * instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {

        VideoAccountCenter.requestVipInfo("back_pressed_refresh");


        if (mQRCodeViewPayFamily != null && mQRCodeViewPayFamily.getVisibility() == View.VISIBLE) {
            tempDestroy();
            mQRCodeViewPayFamily.setVisibility(View.GONE);
            if (mPresenter != null) {
                if (((PayPresenterImpl) mPresenter).isIdle() ) {
                    this.doJobWhenSdkReady(mCacheIntent);
                }
            }
        } else {
            super.onBackPressed();
        }

    }

    /**
     * Returns the QR view for the presenter's current mode; any mode other than 1 or 2, or a view
     * not yet inflated, gives null.
     */
    @Override
    public PayQRCodeCallback getIQRCodeViewListener() {
        PayQRCodeCallback listener = null;
        // mode 1: pay list, mode 2: family pay
        switch (((PayPresenterImpl) mPresenter).getMode()){
            case 1:
                listener = mQRCodeViewPay;
                break;
            case 2:
                listener = mQRCodeViewPayFamily;
                break;
        }
        return listener;
    }

    /**
     * Left empty because onCreate creates and holds the presenter itself.
     */
    @Override
    public void setPresenter(PayPresenter presenter) {

    }

    @Override
    public void doFinishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void doFinish() {
        finish();
    }

    /**
     * Reports the touch mode of the QR view for the current mode, falling back to false for other
     * modes or a view not yet inflated.
     */
    @Override
    public boolean isInTouchMode() {
        boolean isInTouchMode = false;
        switch (((PayPresenterImpl) mPresenter).getMode()) {
            case 1:
                if(mQRCodeViewPay != null)
                    isInTouchMode = mQRCodeViewPay.isInTouchMode();
                break;
            case 2:
                if(mQRCodeViewPayFamily!=null)
                    isInTouchMode = mQRCodeViewPayFamily.isInTouchMode();
                break;
        }
        return isInTouchMode;
    }

    /**
     * A ViewStub can be inflated only once, so the null check makes repeated calls reuse the first
     * view; failures are only logged.
     */
    @Override
    public void inflatePayFamilyView() {
        try {
            if(mQRCodeViewPayFamily == null){
                mQRCodeViewPayFamily = (QRCodeViewLogin)mPayFamilyViewStub.inflate();
                mQRCodeViewPayFamily.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The whole setup runs once, guarded by mQRCodeViewPay: it finds the child views, wires click
     * and focus listeners, gives the price list its centering layout manager, adapter and divider,
     * then fills the user header. updateMenu runs on every call, outside the guard.
     */
    @Override
    public void inflatePayView() {
        try {
            if (mQRCodeViewPay == null) {
                mQRCodeViewPay = (QRCodeViewLogin) mPayListViewStub.inflate();
                mPriceRecyclerView = (CenterRecyclerView) mQRCodeViewPay.findViewById(R.id.price_list_recycler_view);
                mFamilyBuyTextView = (TextView) mQRCodeViewPay.findViewById(R.id.id_vip_family_pay);
                mAutoRenewTextView = (TextView) mQRCodeViewPay.findViewById(R.id.id_vip_renew);
                mPrivacyTextView = (TextView) mQRCodeViewPay.findViewById(R.id.id_vip_privacy);
                mPayListViewGroup = (ViewGroup) mQRCodeViewPay.findViewById(R.id.id_pay_list_viewgroup);
                mScanView = (View) mQRCodeViewPay.findViewById(R.id.id_scan_view);
                mQRCodeViewGroup = mQRCodeViewPay.findViewById(R.id.id_qrcode_viewgroup);
                mMenuViewGroup = mQRCodeViewPay.findViewById(R.id.id_menu_viewgroup);

                mUserIconImageView = (ImageView) mQRCodeViewPay.findViewById(R.id.id_user_icon_iv);
                mUserNameTextView = (GradientTextView) mQRCodeViewPay.findViewById(R.id.id_user_name_tv);
                mUserTypeIconImageView = (ImageView) mQRCodeViewPay.findViewById(R.id.id_user_vip_type_icon);
                mUserDescriptionTextView = (GradientTextView) mQRCodeViewPay.findViewById(R.id.id_user_vip_description);
                mUserInfoViewGroup = mQRCodeViewPay.findViewById(R.id.id_vip_info_viewgroup);

                mFamilyBuyTextView.setOnClickListener(new PayFamilyClickListener(this));
                mFamilyBuyTextView.setOnFocusChangeListener(new FamilyBuyFocusListener(this));

                mAutoRenewTextView.setOnClickListener(new VipRenewClickListener(this));
                mAutoRenewTextView.setOnFocusChangeListener(new AutoRenewFocusListener(this));

                mPrivacyTextView.setOnClickListener(new PrivacyClickListener(this));
                mPrivacyTextView.setOnFocusChangeListener(new PrivacyFocusListener(this));

                mPriceRecyclerView.setLayoutManager(new CenterLinearLayoutManager(this, mPriceRecyclerView));
                mPayPriceAdapter = new ItemAdapter(this, mPriceRecyclerView);
                mPayPriceAdapter.setOnItemFocusListener(new PayResultListener(this));
                mPriceRecyclerView.setAdapter(mPayPriceAdapter);
                // Focus starts on the price list, not on the family-pay, renew or privacy entries.
                mPriceRecyclerView.requestFocus();

                DividerItemDecoration divider = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
                divider.setDrawable(getResources().getDrawable(R.drawable.divider_item_h));
                mPriceRecyclerView.addItemDecoration(divider);

                updateUserInfo();
                updateVipInfo();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        updateMenu();
    }

    /**
     * Loads the avatar and nickname only when account info exists; otherwise the header keeps its
     * layout defaults.
     */
    final void updateUserInfo() {
        UserInfo2 userInfo = VideoAccountCenter.getUserInfo();
        if (userInfo != null) {
            ImageLoaderManager.getInstance().displayImage(this.getApplicationContext(), mUserIconImageView,
                    new ImageRequest.Builder()
                            .setImageUrl(userInfo.avatar)
                            .setLoadMode(0)
                            .build());
            mUserNameTextView.setText(userInfo.nickName);
        }
    }

    /**
     * With an expired login the header shows state 4 at once. A VIP info request tagged
     * "init_user_info" is sent in every case.
     */
    private void updateVipInfo() {
        if (VideoAccountCenter.isLoginExpired()) {
            mUserInfoViewGroup.setVisibility(View.VISIBLE);
            setVipInfo(4, 0);
        }
        VideoAccountCenter.requestVipInfo("init_user_info");
    }


    /**
     * Maps the account isVip value to a setVipInfo display type: 0 and unknown values become 2, 1
     * becomes 1 with the end time converted from seconds to milliseconds (1700000000 gives
     * 1700000000000), 2 becomes 3, and null becomes 5. Always returns true.
     */
    final boolean onGetVipInfo(VipInfo vipInfo) {
        if (vipInfo != null) {
            LogUtil.d(TAG, new StringBuilder().
                    append("update VipInfo: isVip:").append(vipInfo.isVip).
                    append(". starttme:").append(vipInfo.vipStartDate).
                    append(". endtime:").append(vipInfo.vipEndTime).toString());
            switch (vipInfo.isVip) {
                case 0: {
                    setVipInfo(2, 0);
                    break;
                }
                case 1: {
                    setVipInfo(1, vipInfo.vipEndTime * 1000L);
                    break;
                }
                case 2: {
                    setVipInfo(3, 0);
                    break;
                }
                default: {
                    setVipInfo(2, 0);
                    break;
                }
            }
        } else {
            setVipInfo(5, 0);
        }
        return true;
    }

    /**
     * Sets the description text, the gradient colors of the name and description, and the type
     * icon for one of five states; any other type leaves the views unchanged.
     */
    public void setVipInfo(int type, long endTimeMillis) {
        switch (type) {
            case 1:
                // Whole days from now until the end time, as AccountUtils counts them.
                int left = AccountUtils.daysBetween(endTimeMillis);
                // More than 5 days left shows the end date in VIP colors; 5 or fewer shows a
                // countdown in gold.
                if (left > 5) {
                    mUserDescriptionTextView.setText(getString(R.string.user_vip_end_tip) + " " + AccountUtils.formatShortDate(endTimeMillis));
                    mUserDescriptionTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_type_gradient_start), getResources().getColor(R.color.color_text_vip_type_gradient_end)});
                    mUserNameTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_type_gradient_start), getResources().getColor(R.color.color_text_vip_type_gradient_end)});
                    mUserTypeIconImageView.setImageResource(R.drawable.ic_vip_type_label);
                } else {
                    // Clamped so an already-passed end date shows 0 days, not a negative count;
                    // for example -2 becomes 0 and 3 stays 3.
                    if (left <= 0) {
                        left = 0;
                    }
                    String text = getResources().getString(R.string.user_vip_end_left_tip, String.valueOf(left));
                    mUserDescriptionTextView.setText(text);
                    mUserDescriptionTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_gold_gradient_start), getResources().getColor(R.color.color_gold_gradient_end)});
                    mUserNameTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_gold_gradient_start), getResources().getColor(R.color.color_gold_gradient_end)});
                    mUserTypeIconImageView.setImageResource(R.drawable.ic_vip_type_gold);
                }

                break;
            case 2:
                mUserDescriptionTextView.setText(getString(R.string.user_normal_vip));
                mUserDescriptionTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_normal), getResources().getColor(R.color.color_text_vip_normal)});
                mUserNameTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_normal), getResources().getColor(R.color.color_text_vip_normal)});
                mUserTypeIconImageView.setImageResource(R.drawable.ic_vip_normal);
                break;
            case 3:
                mUserDescriptionTextView.setText(getString(R.string.user_permanent_vip));
                mUserDescriptionTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_normal), getResources().getColor(R.color.color_text_vip_normal)});
                mUserNameTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_normal), getResources().getColor(R.color.color_text_vip_normal)});
                mUserTypeIconImageView.setImageResource(R.drawable.ic_vip_type_forever);
                break;
            case 4:
                mUserDescriptionTextView.setText(getString(R.string.user_obsolete_vip));
                mUserDescriptionTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_normal), getResources().getColor(R.color.color_text_vip_normal)});
                mUserNameTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_normal), getResources().getColor(R.color.color_text_vip_normal)});
                mUserTypeIconImageView.setImageResource(R.drawable.ic_vip_normal);
                break;
            case 5:
                mUserDescriptionTextView.setText(getString(R.string.user_expired_vip));
                mUserDescriptionTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_normal), getResources().getColor(R.color.color_text_vip_normal)});
                mUserNameTextView.setGradientColorForce(new int[]{getResources().getColor(R.color.color_text_vip_normal), getResources().getColor(R.color.color_text_vip_normal)});
                mUserTypeIconImageView.setImageResource(R.drawable.ic_vip_normal);
                break;
        }
    }

    /**
     * Posts to the UI thread because inflating and showing views must happen there.
     */
    @Override
    public void showErrorView() {
        runOnUiThread(new ShowErrorRunnable(this));
    }

    /**
     * Inflates the error view once and reuses it; a click on it is handled by FinishClickListener.
     */
    public void showErrorViewInternal() {
        try {
            if (mErrorView == null) {
                mErrorView = (NetWorkErrorView) mErrorViewStub.inflate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(mErrorView != null) {
            mErrorView.show();
            mErrorView.setClickListener(new FinishClickListener(this));
        }
    }

    /**
     * Bound to the main looper, so queued messages and runnables run on the UI thread whatever
     * thread posts them.
     */
    Handler mH = new VipMessageHandler(this, Looper.getMainLooper());

    /**
     * The first non-empty load, when the adapter is still empty, scrolls to a default position.
     * Later loads keep the user's current selection and refresh the QR code.
     */
    final void flashProducts(List<Product> products) {
        LogUtil.i(TAG, "pay showProducts()");
        boolean flash = mPayPriceAdapter.getItemCount() == 0 ? true : false;
        mPayPriceAdapter.setItems(products);
        if (flash) {
            mPayPriceAdapter.notifyDataSetChanged();
            int focusPosition = -1;
            // The last product with defaultFocus of 1 or more wins, because later matches
            // overwrite earlier ones.
            for (int i = 0; i < products.size(); i++) {
                if (products.get(i).getDefaultFocus() >= 1)
                    focusPosition = i;
            }
            if (focusPosition < 0) {
                // With no flagged product, focus goes to the middle, lower middle for even counts:
                // 4 items give 1, 5 items give 2.
                focusPosition = mPayPriceAdapter.getItemCount() % 2 == 0 ? mPayPriceAdapter.getItemCount() / 2 - 1 : mPayPriceAdapter.getItemCount() / 2;
            }
            ((LinearLayoutManager) (mPriceRecyclerView.getLayoutManager())).scrollToPosition(focusPosition);
            mPriceRecyclerView.scrollToPosition(focusPosition);
        } else {
            // Read before notifyDataSetChanged, so the selection from before the refresh is kept.
            int focusPosition = mPayPriceAdapter.findSelectedPosition();
            mPayPriceAdapter.notifyDataSetChanged();
            // When the list does not hold focus, no item focus change is triggered, so the QR code
            // is refreshed for the last product after 200 ms, replacing any refresh still pending.
            if (mPriceRecyclerView != null && !mPriceRecyclerView.hasFocus() && products != null && products.size() > 0) {
                Product product = products.get(products.size() - 1);
                mH.removeMessages(MSG_UPDATE_QR_CODE);
                mH.sendMessageDelayed(mH.obtainMessage(MSG_UPDATE_QR_CODE, product), 200);
            }
            delayCheckFocus(focusPosition);
        }
    }

    /**
     * Holds the list for 750 ms and drops any earlier pending list, so several quick calls show
     * only the newest products.
     */
    @Override
    public void showProducts(List<Product> products) {
        mH.removeMessages(MSG_FLASH_PRODUCTS);
        mH.sendMessageDelayed(mH.obtainMessage(MSG_FLASH_PRODUCTS, products), 750);
    }

}
