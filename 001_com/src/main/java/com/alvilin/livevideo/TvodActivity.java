/*
 * Shows a purchase screen for one program, with its title, poster, prices and a payment QR code,
 * all seeded from intent extras. When the intent has no normal price, a TvodController fetches
 * playable info. Its callback posts MSG_UPDATE_PAY_INFO to PayInfoHandler on the main looper,
 * which stores the prices and redraws them. Meanwhile a TvodQrCodeController requests the QR code
 * and reports back through the PayQRCodeCallback show methods. The activity listens on EventBus
 * only between onResume and onPause and closes when an active LiveVideoState arrives; onDestroy
 * cancels both controllers and drops pending handler messages.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.entity.livevideo.LiveVideoState;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.launcher.login.PayQRCodeCallback;
import com.alvilin.launcher.login.TvodQrCodeController;
import com.alvilin.launcher.widget.QRCodeView;
import com.alvilin.livevideo.tvod.PlayableInfoListener;
import com.alvilin.livevideo.tvod.TvodController;
import com.alvilin.livevideo.widget.NetWorkErrorView;

import app.pay.Product;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * TvodActivity for purchase program by pay QRCode
 */
public class TvodActivity extends AlvilinActivity implements PayQRCodeCallback, PlayableInfoListener {

    private static final String TAG = "TvodActivity";
    private static final int MSG_DELAY = 1000;

    /**
     * Codes read by PayInfoHandler: pay info carries new fees in a Bundle, while update price only
     * re-runs refreshPrice on the stored fees.
     */
    private static final int MSG_UPDATE_PAY_INFO = 1;
    static final int MSG_UPDATE_PRICE = 2;
    TvodQrCodeController mTvodController;
    PayInfoHandler mUIHandler;
    private ImageView mImageView;
    private ImageView mImageViewBackground;
    private ViewStub mVSErrorView;
    private ViewStub mVSBackground;
    private QRCodeView mQRCodeView;
    private NetWorkErrorView mErrorView;
    private TextView mTVTitle, mTVNormalPrice, mTVVipPrice, mTVEffectiveTime, mTVPrefixEffectiveTime;
    /**
     * Fee strings in fen, taken from the intent or from playable info; refreshPrice converts them
     * to yuan for display.
     */
    private String mNormalPrice, mVipPrice;
    /**
     * Created lazily by initTvodApiController, and only when the intent lacks a normal price.
     */
    private TvodController mTvodAPIController;

    // Converts a fee given in fen into yuan
    public static String feeToYuan(String fee) {
        // Only an optional minus sign followed by digits is accepted, so an empty or decimal
        // string such as "19.9" yields "0". fee must not be null. A digit run beyond long's range
        // makes Long.valueOf throw NumberFormatException.
        if (!fee.matches("\\-?[0-9]+")) {
            return "0";
        }
        long val = Long.valueOf(fee);
        BigDecimal b1 = BigDecimal.valueOf(val);
        BigDecimal b2 = new BigDecimal(100);
        // Dividing by 100 always terminates, so divide returns the exact quotient at the smallest
        // scale that holds it: "1990" gives "19.9", "2000" gives "20" and "-5" gives "-0.05".
        BigDecimal yuan = b1.divide(b2);
        return yuan.toString();
    }

    private void checkPlayableState(String playId, String title) {
        // Builds the API controller on first use, so its listener is this activity before the
        // request goes out.
        initTvodApiController();
        mTvodAPIController.requestPlayableInfo(playId, "", title);
    }

    private SpannableString createStrikethroughSpan(String value) {
        // Returning null for an empty value makes setSpannableString skip, so the text view keeps
        // its earlier text.
        if (StringUtil.isEmpty(value)) {
            return null;
        }

        SpannableString spannableString = new SpannableString(value);
        StrikethroughSpan strikethrough = new StrikethroughSpan();
        // The span runs from 0 to the full length, so the whole price label is struck through.
        spannableString.setSpan(strikethrough, 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    private void initData(Intent data) {

        // With no intent, no price or title is shown and no QR code is requested.
        if (data == null) {
            return;
        }

        //programId, programTitle, programPoster, cid
        String id = SystemUtil.getStringExtra(data,
                "intent.extra.PROGRAM_ID", "");
        String programTitle = SystemUtil.getStringExtra(data,
                "intent.extra.PROGRAM_TITLE", "");
        String programPoster = SystemUtil.getStringExtra(data,
                "intent.extra.PROGRAM_POSTER", "");

        mNormalPrice = SystemUtil.getStringExtra(data, "intent.extra.PROGRAM_PURCHASE_NORMAL_PRICE", "");
        mVipPrice = SystemUtil.getStringExtra(data, "intent.extra.PROGRAM_PURCHASE_VIP_PRICE", "");
        String effectiveTime = SystemUtil.getStringExtra(data, "intent.extra.PROGRAM_PURCHASE_EFFECTIVE_TIME", "");
        mTVTitle.setText(programTitle);
        ImageLoaderManager.getInstance().displayImageUrl(this, mImageView, programPoster);

        // No normal price in the extras means the prices and effective time must be fetched, and
        // the reply arrives later through onRequestPlayableInfoListener. Otherwise the extras are
        // shown at once and the effective-time prefix is revealed.
        if (TextUtils.isEmpty(mNormalPrice)) {
            String cid = SystemUtil.getStringExtra(data, "cid", "");
            checkPlayableState(cid, id);
        } else {
            refreshPrice();
            mTVEffectiveTime.setText(effectiveTime);
            mTVPrefixEffectiveTime.setVisibility(View.VISIBLE);
        }

        // The source comes from the activity's own intent and is sent with the program fields in
        // the QR code request.
        String source = getIntent().getStringExtra("source");
        Map<String, String> params = new HashMap<String, String>();
        params.put("programId", id);
        params.put("programTitle", programTitle);
        params.put("programPoster", programPoster);
        // The QR controller gets the view's touch-mode flag and a QrCodeCallback bound to this
        // activity. The scan notice is set before the request, so the area has text while the code
        // loads.
        mTvodController = new TvodQrCodeController(mQRCodeView.isInTouchMode(), new QrCodeCallback(this));
        showScanState(R.string.pay_scan_code_notice);
        mTvodController.setView(this);
        mTvodController.requestTvodQrCode(source, params);
    }

    final void initErrorView() {
        // ViewStub.inflate throws IllegalStateException on a second call, once the stub has left
        // its parent. The catch keeps the view from the first call, so a repeat call shows it
        // again.
        try {
            mErrorView = (NetWorkErrorView) mVSErrorView.inflate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mErrorView != null) {
            mErrorView.show();
            mErrorView.setClickListener(new ErrorClickListener(this));
        }
    }

    private void initTvodApiController() {
        // Only the first call creates the controller and registers the listener; later calls reuse
        // it.
        if (mTvodAPIController == null) {
            mTvodAPIController = new TvodController();
            mTvodAPIController.setPlayableInfoListener(this);
        }
    }

    private void refreshPrice() {
        // A VIP account sees the VIP price as the main price and the normal price struck through
        // beside it. Others see the normal price with the VIP price as a separate tip. Both
        // branches make the second price view visible.
        if (VideoAccountCenter.isVipAccount2()) {
            mTVNormalPrice.setText(getResources().getString(R.string.normal_price_tip,
                    feeToYuan(mVipPrice)));
            setSpannableString(mTVVipPrice, createStrikethroughSpan(getResources().getString(
                    R.string.original_price_tip, feeToYuan(mNormalPrice))));
            mTVVipPrice.setVisibility(View.VISIBLE);
        } else {
            mTVNormalPrice.setText(getResources().getString(R.string.normal_price_tip,
                    feeToYuan(mNormalPrice)));
            mTVVipPrice.setText(getResources().getString(R.string.vip_price_tip,
                    feeToYuan(mVipPrice)));
            mTVVipPrice.setVisibility(View.VISIBLE);
        }
    }

    private void setSpannableString(TextView textView, SpannableString spannableString) {
        // A null view or a null span (from an empty value) leaves the view unchanged.
        if (textView == null || spannableString == null) {
            return;
        }

        textView.setText(spannableString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tvod_layout);
        // Views are looked up before initData, which writes to them straight away.
        mImageView = (ImageView) findViewById(R.id.tvod_iv_poster);
        mVSErrorView = (ViewStub) findViewById(R.id.vs_error);
        mVSBackground = (ViewStub) findViewById(R.id.vs_background);
        mQRCodeView = (QRCodeView) findViewById(R.id.qrcode_layout);
        mTVTitle = (TextView) findViewById(R.id.tvod_tv_title);
        mTVNormalPrice = (TextView) findViewById(R.id.tvod_tv_normal_price);
        mTVVipPrice = (TextView) findViewById(R.id.tvod_tv_vip_price);
        mTVEffectiveTime = (TextView) findViewById(R.id.tvod_tv_effective_time);
        mTVPrefixEffectiveTime = (TextView) findViewById(R.id.tvod_tv_effective_time_prefix);
        // Bound to the main looper, so price updates touch views on the UI thread whatever thread
        // posts them.
        mUIHandler = new PayInfoHandler(getMainLooper());
        initData(getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling both controllers and clearing every queued handler message stops pending work
        // from reaching this screen's views after destroy.
        if (mTvodController != null) {
            mTvodController.destroy3();
        }
        if (mTvodAPIController != null) {
            mTvodAPIController.cancelRequests();
        }
        if (mUIHandler != null) {
            mUIHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Delivered on the main thread. An active state closes the purchase screen; a null or inactive
     * one is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventAsync(LiveVideoState event) {
        if (event != null && event.isActive()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with register in onResume, so the activity is subscribed only while in front and
        // is never registered twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRequestPlayableInfoListener(LiveVideoState playableState) {
        // A null state leaves the current prices. Otherwise the state's title, image and desc
        // fields are carried as normal price, VIP price and effective time, under the same keys
        // the intent uses.
        if (playableState == null) {
            return;
        }
        Message msg = mUIHandler.obtainMessage();
        msg.what = MSG_UPDATE_PAY_INFO;
        Bundle data = new Bundle();
        data.putString("intent.extra.PROGRAM_PURCHASE_NORMAL_PRICE", playableState.title);
        data.putString("intent.extra.PROGRAM_PURCHASE_VIP_PRICE", playableState.image);
        data.putString("intent.extra.PROGRAM_PURCHASE_EFFECTIVE_TIME", playableState.desc);
        msg.setData(data);
        // Posting through the handler moves the view update onto the main looper.
        mUIHandler.sendMessage(msg);
    }

    @Override
    public void setPayNoticeImageView(int resId) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        EventBus.getDefault().register(this);
    }

    @Override
    public void showBackground(String url) {
        try {
            // Uses the same ViewStub pattern as initErrorView: a second inflate fails, and the
            // image view from the first call is reused with the new URL.
            mImageViewBackground = (ImageView) mVSBackground.inflate();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mImageViewBackground != null) {
            ImageLoaderManager.getInstance().displayImageUrl(this, mImageViewBackground, url);
        }
    }

    public void showErrorView(String msg) {
        mQRCodeView.setVisibility(View.GONE);
    }

    @Override
    public void showPrice(Product product, int bizCode) {

    }

    @Override
    public void showQRCode(String url, int width) {
        mQRCodeView.setQRCode(url, width);
    }

    @Override
    public void showQRCodeError() {
        mQRCodeView.setVisibility(View.GONE);
    }

    @Override
    public void showScanState(String text) {
        mQRCodeView.setScanState(text);
    }

    @Override
    public void showScanState(int resId) {
        mQRCodeView.setScanState(resId);
    }

    public void showTitle() {

    }

    /**
     * Runs on the main looper and applies price messages to this activity's views and fee fields.
     */
    class PayInfoHandler extends Handler {
        PayInfoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MSG_UPDATE_PAY_INFO:
                    Bundle data = msg.getData();
                    if (data != null) {
                        // Both stored fees are replaced before refreshPrice, so the redraw uses
                        // the fetched values.
                        String effectiveTime = data.getString("intent.extra.PROGRAM_PURCHASE_EFFECTIVE_TIME");
                        mTVEffectiveTime.setText(effectiveTime);
                        mTVPrefixEffectiveTime.setVisibility(View.VISIBLE);
                        mNormalPrice = data.getString("intent.extra.PROGRAM_PURCHASE_NORMAL_PRICE");
                        mVipPrice = data.getString("intent.extra.PROGRAM_PURCHASE_VIP_PRICE");
                        refreshPrice();
                    }
                    break;

                case MSG_UPDATE_PRICE:
                    // Redraws from the stored fees, so the layout follows the account's current
                    // VIP state.
                    refreshPrice();
                    break;
            }
        }
    }
}
