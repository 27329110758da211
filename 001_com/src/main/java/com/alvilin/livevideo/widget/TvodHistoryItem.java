/*
 * Binds one purchase-history entry to a focusable card that shows a title, a playable or expired
 * badge, the price and the purchase time, and loads a poster image. onFinishInflate looks up the
 * child views, so it must run before setData. setData fills the texts and keeps the image loader
 * and URL. recycleView and refreshImage reuse that loader and URL to drop and reload the poster.
 * Focus changes on the card switch the badge between its focus and normal looks.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.common.entity.livevideo.VoucherHistoryItem;
import com.alvilin.common.util.TimeUtil;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.TvodActivity;
import com.alvilin.livevideo.newprogramlist.widget.StateGradientTextView;
import com.alvilin.ui.widget.ScaleLayoutParamsFrameLayout;

public class TvodHistoryItem extends ScaleLayoutParamsFrameLayout implements View.OnFocusChangeListener {

    /**
     * The view fields are looked up once in onFinishInflate and are null before it runs.
     */
    private ImageView mIvMain;
    private TextView mTvTitle;
    private StateGradientTextView mTvPlayableStatus;
    private TextView mTvPayType;
    private TextView mTvPayTime;

    /**
     * Both stay null until the first setData that gets past its null check; recycleView and
     * refreshImage do nothing until then.
     */
    private ImageLoadManager mImageLoad;
    private String mImageUrl;

    public TvodHistoryItem(Context context) {
        super(context);
    }

    public TvodHistoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TvodHistoryItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvMain = (ImageView) findViewById(R.id.iv_pic);
        mTvTitle = (TextView) findViewById(R.id.tv_tvod_title);
        mTvPlayableStatus = (StateGradientTextView) findViewById(R.id.tv_tvod_playable_status);
        mTvPayType = (TextView) findViewById(R.id.tv_tvod_pay_type);
        mTvPayTime = (TextView) findViewById(R.id.tv_tvod_pay_time);
        // The badge registers its own focus handling; the card's listener, set next, also drives
        // the badge state from the card's focus.
        mTvPlayableStatus.addFocusListener();
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mTvPlayableStatus.setFocusState();
        } else {
            mTvPlayableStatus.setNormalState();
        }
    }

    public void recycleView() {
        // The image is cleared through the same loader that loaded it, and the drawable is then
        // removed so the old poster does not show while the card is reused.
        if (mImageLoad != null) {
            mImageLoad.clear(mIvMain);
            mIvMain.setImageDrawable(null);
        }
    }

    public void refreshImage() {
        // Loads the stored URL again, for example after recycleView cleared the view; the URL is
        // the one from the last setData.
        if (mImageLoad != null) {
            mImageLoad.load(mIvMain, mImageUrl, null);
        }
    }

    public void setData(VoucherHistoryItem info, ImageLoadManager im) {
        // With a null item or loader the method returns at once, so the card keeps whatever it
        // showed before.
        if (info == null || im == null) {
            return;
        }
        mTvTitle.setText(getResources().getString(R.string.tvod_title, info.title));
        String playStaus;
        // Any non-zero playable value counts as playable; only 0 picks the expired text and
        // colors.
        if (info.playable != 0) {
            playStaus = getResources().getString(R.string.tvod_playable);
            mTvPlayableStatus.setGradientColorForce(new int[] {
                getResources().getColor(R.color.playable_text_bg_end_color), getResources().getColor(R.color.playable_text_bg_middle_color)
            }, info.title);
        } else {
            playStaus = getResources().getString(R.string.tvod_expired);
            mTvPlayableStatus.setGradientColorForce(new int[] {
                getResources().getColor(R.color.expired_text_bg_end_color), getResources().getColor(R.color.expired_text_bg_middle_color)
            }, info.title);
        }
        mTvPlayableStatus.setText(playStaus);
        String payType;
        // A fee of 0 shows the free text; any other fee, such as 1500, goes through
        // TvodActivity.feeToYuan as the string "1500" and is put into the pay_fee text.
        if (info.fee == 0) {
            payType = getResources().getString(R.string.pay_free);
        } else {
            payType = getResources().getString(R.string.pay_fee,
                TvodActivity.feeToYuan(String.valueOf(info.fee)));
        }
        mTvPayType.setText(payType);
        mTvPayTime.setText(getResources().getString(R.string.purchase_date,
            TimeUtil.getTime(info.time)));
        // The loader and URL are kept so recycleView and refreshImage can clear or reload this
        // poster later.
        mImageLoad = im;
        mImageUrl = info.imageUrl;
        mImageLoad.load(mIvMain, mImageUrl, null);
    }
}
