/*
 * Hosts two list fragments in a pager, plus a delivery-request bar whose state follows a
 * not-yet-delivered count. onCreate builds the views, then the fragments (both given the same
 * user_id bundle), then the pager adapter, a HistoryController, a pay dialog and a tips image.
 * Each onResume asks the controller for the count, which comes back through updateNotDeliverySize
 * and decides whether the bar shows. HistoryView page changes arrive at onScrollPage. Clicking the
 * bar opens either the pay dialog, which leads to PayActivity (request 1001), or
 * ApplyDelivdeyActivity (request 1003), whose return makes the first fragment reload.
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

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.livevideo.R;
import com.alvilin.wawa.ui.model.DeliveryInfo;
import com.alvilin.wawa.ui.controller.HistoryController;
import com.alvilin.wawa.ui.view.DeliveryCountView;
import com.alvilin.wawa.util.AmountUtil;
import com.alvilin.launcher.newui.widiget.CustomViewPager;
import com.alvilin.wawa.widget.DoubleTextViewLinearLayout;
import com.alvilin.wawa.widget.HistoryView;
import com.alvilin.wawa.widget.PayDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 抓取记录页面
 */
public class HistoryActivity extends FragmentActivity implements View.OnClickListener, DeliveryCountView,
        HistoryView.PageScrollListener {
    private static final String TAG = "HistoryActivity";

    private ImageView mIvApplyTips;

    private DoubleTextViewLinearLayout mLinearApplyingDelivery; //申请发货

    private LinearLayout mLinearApplying;

    private GrubFragment mGrubFragment;

    private GrubSuccessFragment mGrubSuccessFragment;

    private RequestManager mRequestManager;

    protected RequestOptions options;

    private String mUserId;

    private String mBanlance;

    private PayDialog mDialog;

    private List<Fragment> listFragment;

    private CustomViewPager mViewPager;

    private FragmentListPagerAdapter myFragmentPagerAdapter;

    private HistoryView mHistoryView;

    /**
     * Last parsed count from updateNotDeliverySize. It starts at 0, so before the first response a
     * click on the bar only shows the toast.
     */
    private int mNotApplySize;

    /**
     * Page index reported by onScrollPage; the bar is shown only while this is 0.
     */
    private int mCurrentViewPageIndex;

    private HistoryController mController;

    private boolean isRequestApply;

    /**
     * Fee text from the last DeliveryInfo. It may be empty, and toApplyDelivery then falls back to
     * "150".
     */
    private String mCoseFee;

    /**
     * Serves fragments straight from the given list by position. Page 0 is GrubSuccessFragment and
     * page 1 is GrubFragment, the order in which initFragment adds them.
     */
    public final class FragmentListPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;

        private FragmentManager fragmentManager;

        public FragmentListPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentManager = fm;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wawa_activity_history);
        // initFragment fills listFragment, mUserId and mBanlance before initData builds the pager
        // adapter and the dialog from them.
        initViews();
        initFragment();
        initData();
    }

    /**
     * 初始化布局内容
     */

    private void initViews() {
        mHistoryView = (HistoryView) findViewById(R.id.history_main);
        mViewPager = (CustomViewPager) findViewById(R.id.history_viewpager);
        mLinearApplying = (LinearLayout) findViewById(R.id.history_applying_ll);
        mIvApplyTips = (ImageView) findViewById(R.id.history_appying_delivery_tip);
        mLinearApplyingDelivery = (DoubleTextViewLinearLayout) findViewById(
                R.id.history_appying_delivery);

        mLinearApplyingDelivery.setOnClickListener(this);
        mViewPager.setScanScroll(false);
        mHistoryView.setOnScrollListener(this);
    }


    private void initFragment() {
        listFragment = new ArrayList<Fragment>();
        mUserId = getIntent().getStringExtra("user_id");
        mBanlance = getIntent().getStringExtra("user_amount");

        // One bundle instance is shared by both fragments, and each reads only user_id from it.
        Bundle bundle = new Bundle();
        bundle.putString("user_id", mUserId);
        mGrubSuccessFragment = new GrubSuccessFragment();
        mGrubSuccessFragment.setArguments(bundle);

        mGrubFragment = new GrubFragment();
        mGrubFragment.setArguments(bundle);

        listFragment.add(mGrubSuccessFragment);
        listFragment.add(mGrubFragment);


    }

    private void initData() {
        FragmentManager fm = getSupportFragmentManager();
        myFragmentPagerAdapter = new FragmentListPagerAdapter(fm, listFragment);
        mViewPager.setAdapter(myFragmentPagerAdapter);
        mViewPager.setCurrentItem(0);

        // The controller's first request comes from onResume, which runs after onCreate, so
        // attaching here is early enough.
        mController = new HistoryController();
        mController.init();
        mController.attachView(this);

        mDialog = new PayDialog(this);
        mDialog.setOnPayListener(new PayDialog.OnPayListener() {

            @Override
            public void onPay() {
                Intent intent = new Intent(HistoryActivity.this, PayActivity.class);
                intent.putExtra("user_id", mUserId);
                intent.putExtra("user_amount", mBanlance);
                // Request code 1001 marks a return from PayActivity, from which onActivityResult
                // picks up the new balance.
                startActivityForResult(intent, 1001);

            }
        });
        mDialog.init();
        // The dialog starts with fee "150"; toApplyDelivery gives it the current fee before
        // showing it.
        mDialog.setCostFee("150");
        mDialog.setBalance(mBanlance);
        initGlide(AlvilinApplication.getInstance());
        // If the tips image fails to load, its ImageView is hidden. Both callbacks return false,
        // so Glide still handles the target as usual.
        mRequestManager.load("http://cdn.example/images/post_tips.png").apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                mIvApplyTips.setVisibility(View.GONE);
                return false;
            }
        }).into(mIvApplyTips);
    }

    /**
     * 初始化 Glide
     */
    private void initGlide(Context context) {
        mRequestManager = Glide.with(context);
        // centerInside keeps the whole tips image visible. Disk caching is off, so the image is
        // fetched again each time the activity is created.
        options = new RequestOptions()
                .priority(Priority.HIGH)
                .centerInside()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.history_appying_delivery:
                toApplyDelivery();
                break;
            default:
                break;
        }

    }

    @Override
    public void updateNotDeliverySize(DeliveryInfo info) {
        if (info != null) {
            // The count arrives as text, and Integer.valueOf throws NumberFormatException for
            // non-numeric text. An empty value leaves both the previous count and the previous fee
            // unchanged.
            String notDeliverySize = info.notDeliveryCount;
            if (!TextUtils.isEmpty(notDeliverySize)) {
                mNotApplySize = Integer.valueOf(notDeliverySize);
                // With 0 items the bar is hidden and focus goes to the pager through findAFocus.
                // With more, the bar appears and takes focus only while the first page is current.
                if (mNotApplySize == 0) {
                    //让 viewPage  焦点 转到 viewpage
                    mHistoryView.findAFocus();
                    mLinearApplying.setVisibility(View.INVISIBLE);
                } else {
                    if (mCurrentViewPageIndex == 0) {
                        mLinearApplying.setVisibility(View.VISIBLE);
                        mLinearApplyingDelivery.requestFocus();
                    }
                }
                //处理下费用
                mCoseFee = info.costFee;

            }
        }


    }

    /**
     * 申请发货
     */
    private void toApplyDelivery() {
        // Three cases by count. 0 shows a toast. Exactly 1 checks the balance against the fee
        // first. 2 or more go straight to the apply screen with no balance check.
        if (mNotApplySize == 0) {
            Toast.makeText(this, "没有娃娃需要发货", Toast.LENGTH_SHORT).show();
            return;
        } else if (mNotApplySize == 1) {
            if (TextUtils.isEmpty(mCoseFee)) {
                mCoseFee = "150";
            }
            mDialog.setCostFee(mCoseFee);
            // 如果余额不足
            if (AmountUtil.compare(mBanlance, mCoseFee) == -1) {
                // The dialog's balance is set again here because mBanlance may have changed after
                // a return from PayActivity.
                mDialog.setBalance(mBanlance);
                mDialog.showDialog();
            } else {
                joinToApply();
            }
        } else {
            joinToApply();
        }
    }

    private void joinToApply() {
        Log.i(TAG, "跳转到申请发货页面");
        Intent intent = new Intent(HistoryActivity.this, ApplyDelivdeyActivity.class);
        intent.putExtra("user_id", mUserId);
        intent.putExtra("user_amount", mBanlance);
        // Request code 1003 makes onActivityResult reload GrubSuccessFragment whatever result
        // comes back.
        startActivityForResult(intent, 1003);
    }

    @Override
    public void onScrollPage(int index) {
        mCurrentViewPageIndex = index;
        // Page 0 shows the bar only when the count is above 0; every other page hides it.
        if (index == 0) {
            mLinearApplying.setVisibility(mNotApplySize == 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            mLinearApplying.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a PayActivity return with result 1002 and a non-empty user_amount replaces the
        // stored balance; otherwise the old balance stays.
        if (requestCode == 1001 && resultCode == 1002 && data != null) {
            String amount = data.getStringExtra("user_amount");
            if (!TextUtils.isEmpty(amount)) {
                mBanlance = amount;
            }
        }
        if (requestCode == 1003) {
            Log.i(TAG, "从申请发货返回回来的字段");
            // The fragment drops its adapter and requests again, so changes made on the delivery
            // screen appear.
            mGrubSuccessFragment.checkData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isRequestApply = false;
        if (mController != null) {

            // Requested on every resume, including after returning from PayActivity or the
            // delivery screen, so the count and fee are refreshed.
            mController.requestData(mUserId);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isRequestApply = false;
        if (mController != null) {
            // Releases the controller attached in initData.
            mController.release();
        }

    }

}
