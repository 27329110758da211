/*
 * Recharge screen: it lists four coin packages from PayController, shows a QR code image fetched
 * with Glide, and polls the user's balance through LoginController to detect a finished purchase.
 * The loading view hides only once both the package data and the QR load have ended, tracked by
 * two flags because either may end first. Polling starts at once and repeats every 5 seconds from
 * the login callbacks until loginSuccess sees the balance change. It then shows the success panel
 * and stores the new amount in the result Intent returned on back.
 */
package com.alvilin.wawa.ui.ui;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.bean.ProductBean;
import com.alvilin.wawa.ui.bean.UserBean;
import com.alvilin.wawa.ui.controller.LoginController;
import com.alvilin.wawa.ui.controller.PayController;
import com.alvilin.wawa.ui.view.PayView;
import com.alvilin.wawa.util.AmountUtil;
import com.alvilin.wawa.widget.LoadingView;
import com.alvilin.wawa.widget.PayItemView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayActivity extends Activity implements LoginController.LoginListener, PayView {

    private static final int MSG_GET_USER_INFO = 2;
    private static final String JAVA_SCRIPT_INTERFACE = "OPENWAWA";

    private static final String TAG = "PayActivity";

    private PayItemView mItem1;
    private PayItemView mItem2;
    private PayItemView mItem3;
    private PayItemView mItem4;
    private List<PayItemView> mItemList;
    private ImageView mIvQrCode;

    private LoginController mLoginController;
    private PayController mPayController;

    private RelativeLayout mRlPurchaseSuccess;

    private LoadingView mLoadView;
    private String mUserId;
    private String mBanlance;

    private int mCountTime;
    private static final String URL = "http://203.0.113.41:3000/pay";
    private Intent mIntent;
    /**
     * Set by updateInfo and by the Glide listener; whichever finishes second hides the loading
     * view.
     */
    private boolean isDataLoadFinish;
    private boolean isQrcodeFinish;
    private String mQrCodeUrl;

    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_USER_INFO:
                    Log.i(TAG, "get user info");
                    // 最多查询 720 次
                    if (mCountTime < 720) {
                        // With 5 seconds between queries, 720 queries span roughly an hour; after
                        // that nothing is requested and no reply arrives to schedule more, so
                        // polling ends.
                        mCountTime++;
                        mLoginController.requestUserInfo(mUserId);
                    }
                    break;
            }
            return false;
        }
    });

    private RequestManager mRequestManager;
    protected RequestOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //获取userid
        mUserId = getIntent().getStringExtra("user_id");
        mBanlance = getIntent().getStringExtra("user_amount");
        mCountTime = 0;
        setContentView(R.layout.wawa_activity_pay);
        initView();
        initData();
    }

    private void initView() {
        mLoadView = (LoadingView) findViewById(R.id.loading_view);
        mRlPurchaseSuccess = (RelativeLayout) findViewById(R.id.pay_left_purchase_success);

        mLoadView.showLoading();

        mIvQrCode = (ImageView) findViewById(R.id.pay_item_qrcode);

        mItem1 = (PayItemView) findViewById(R.id.pay_item_1);
        mItem2 = (PayItemView) findViewById(R.id.pay_item_2);
        mItem3 = (PayItemView) findViewById(R.id.pay_item_3);
        mItem4 = (PayItemView) findViewById(R.id.pay_item_4);
        mItemList = new ArrayList<>();
        mItemList.add(mItem1);
        // Tiles are listed 1, 3, 2, 4, so product 0 fills tile 1, product 1 tile 3, product 2 tile
        // 2 and product 3 tile 4.
        mItemList.add(mItem3);
        mItemList.add(mItem2);
        mItemList.add(mItem4);
    }

    private void initData() {
        mIntent = new Intent();

        mLoginController = LoginController.getInstance();
        // Releasing first resets the shared instance MainActivity also uses before this activity
        // becomes its listener; the first balance query goes out immediately.
        mLoginController.release();
        mLoginController.init();
        mLoginController.setLoginListener(this);
        mHandler.sendEmptyMessage(MSG_GET_USER_INFO);

        mPayController = PayController.getInstance();
        mPayController.init();
        mPayController.requestProducts();
        //渲染
        mPayController.setView(this);

        initGlide(AlvilinApplication.getInstance());

        // The QR request carries, as its redirect value, an order address with the user id, Base64
        // encoded in the URL-safe alphabet so it can sit in a query string.
        String qrCodeUrl =
                "http://shop.example/public/qrcode?size=300&url=http://auth" +
                        ".example/weixin/login.do?redirect=" + Base64.encodeToString((
                        "http://shop" +
                                ".example/api/orders/product?userId=" +
                                mUserId).getBytes(),
                        Base64.URL_SAFE);
        mRequestManager
                .load(qrCodeUrl)
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide still place the drawable in the image view; a
                        // failed load below also counts as finished, so a missing QR code does not
                        // keep the loading view up.
                        isQrcodeFinish = true;
                        if (isDataLoadFinish && mLoadView.getVisibility() == View.VISIBLE) {
                            mLoadView.hideLoading();
                        }
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                        isQrcodeFinish = true;
                        if (isDataLoadFinish && mLoadView.getVisibility() == View.VISIBLE) {
                            mLoadView.hideLoading();
                        }
                        return false;
                    }
                })
                .into(mIvQrCode);
    }

    /**
     * The image may be reused from memory cache but is never written to disk cache.
     */
    private void initGlide(Context context) {
        mRequestManager = Glide.with(context);
        options = new RequestOptions()
                .priority(Priority.HIGH)
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }


    @Override
    public void updateInfo(List<ProductBean> list) {
        isDataLoadFinish = true;
        if (isQrcodeFinish && mLoadView.getVisibility() == View.VISIBLE) {
            mLoadView.hideLoading();
        }

        // Needs at least as many products as tiles; a null or shorter list leaves every tile
        // unchanged, and extra products are ignored.
        if (list != null && list.size() >= mItemList.size()) {
            PayItemView pay = null;
            for (int i = 0; i < mItemList.size(); i++) {
                pay = mItemList.get(i);
                String pieces = list.get(i).getCoins() + getResources().getString(R.string.unit);
                String grabCount = list.get(i).getGrabCount() + "";
                // The price string is rounded half-up to two places and printed through a double,
                // so "1990" gives "19.9元" and "1000" gives "10.0元"; a non-numeric price makes the
                // BigDecimal constructor throw.
                String price = list.get(i).getPrice();
                // 价格单位为分，转换为元
                price = new BigDecimal(price).divide(new BigDecimal("100"), 2, BigDecimal
                        .ROUND_HALF_UP).doubleValue() + "元";
                pay.setTextString(pieces, grabCount, price);
            }
        }
    }

    /**
     * When AmountUtil.compare of the starting balance and the fetched amount returns -1, polling
     * stops, the controller is released, the amount goes into the result Intent and the success
     * panel appears; otherwise the next query follows in 5 seconds.
     */
    @Override
    public void loginSuccess(UserBean userBean) {
        //判断是否已经购买成功
        if (AmountUtil.compare(mBanlance, userBean.getAmount()) == -1) {
            if (mHandler != null) {
                mHandler.removeMessages(MSG_GET_USER_INFO);
            }
            mLoginController.release();
            mIntent.putExtra("user_amount", userBean.getAmount());
            if (mRlPurchaseSuccess.getVisibility() == View.GONE) {
                mRlPurchaseSuccess.setVisibility(View.VISIBLE);
            }
        } else {
            if (mHandler != null) {
                mHandler.sendEmptyMessageDelayed(MSG_GET_USER_INFO, 5000);
            }
        }
    }

    @Override
    public void loginFirstSuccess(UserBean userBean) {
    }

    /**
     * A failed query is retried after 5 seconds and still counts toward the 720-query cap.
     */
    @Override
    public void loginFail() {
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(MSG_GET_USER_INFO, 5000);
        }
    }

    @Override
    protected void onPause() {
        mLoginController.release();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeMessages(MSG_GET_USER_INFO);
        // The login callbacks check for null, so a reply arriving after destroy schedules nothing.
        mHandler = null;
        mPayController.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // mIntent holds user_amount only if a purchase was detected.
        setResult(1002, mIntent);
        finish();
        super.onBackPressed();
    }
}
