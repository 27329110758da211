/*
 * Implements the PayQRCodeCallback calls. QR code, QR error, scan state and notice calls are
 * forwarded to the inner QRCodeView, while the title, background image, price and error text are
 * handled here. ButterKnife binds the title, error text, background and QRCodeView fields. The
 * price views are looked up by id afterwards and may be absent, so showPrice checks them.
 */
package com.alvilin.launcher.widget;

import com.alvilin.launcher.R;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.launcher.login.PayQRCodeCallback;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import shared.util.text.helper.LogHelper;
import app.pay.Product;

/**
 * 文件描述：登陆界面扫描二维码类
 */
public class QRCodeViewLogin extends ScaleLayoutParamsRelativeLayout implements PayQRCodeCallback{
    
    
    /**
     * Package-private so QRCodeViewLogin_ViewBinding can assign these fields.
     */
    TextView mScanTitleView;
    TextView mErrorTextView;
    ImageView mBackgroundView;
    QRCodeView mQRCodeView;
    private TextView mPriceTextView;
    private View mPriceViewGroup;
    
    public QRCodeViewLogin(Context context) {
        super(context);
    }
    
    public QRCodeViewLogin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public QRCodeViewLogin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    } 
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        mPriceTextView = (TextView)findViewById(R.id.price_text);
        mPriceViewGroup = findViewById(R.id.price_viewgroup);
    }

    public void setTitle(String title){
        mScanTitleView.setText(title);
    }
    
    /**
     * Shows the title only when it has text; it never hides it.
     */
    public void showTitle() {
        if(!TextUtils.isEmpty(mScanTitleView.getText())){
            mScanTitleView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void showBackground(String bg) {
        // An empty URL leaves the current background in place.
        if(StringUtil.isEmpty(bg)){
            return;
        }
        ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
        ImageRequest.Builder builder = new ImageRequest.Builder();
        builder.setScaleMode(1);
        builder.setImageUrl(bg);
        imageLoader.displayImage(getContext(), mBackgroundView, builder.build());
    }
    
    @Override
    public void showPrice(Product info, int visible) {
        if(mPriceTextView != null && mPriceViewGroup != null){
            // When visible is VISIBLE, both the price text and its group are shown, and info must
            // be non-null. Any other value changes only the price text and leaves the group as it
            // was.
            if(visible == View.VISIBLE){
                mPriceTextView.setVisibility(visible);
                Object price = com.bumptech.glide.d.g.priceFromCents(info.getPrice());
                mPriceViewGroup.setVisibility(View.VISIBLE);
                SpannableString sp = new SpannableString(LogHelper.concat("¥", price));
                // The span covers as many leading characters as the yen sign has, which is one,
                // and draws them at half the text size.
                sp.setSpan(new RelativeSizeSpan(0.5F), 0, "¥".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mPriceTextView.setText(sp);
            }else{
                mPriceTextView.setVisibility(visible);
            }
        }
    }
    
    @Override
    public void showQRCode(String codeUrl, int imgSize) {
        mQRCodeView.setQRCode(codeUrl,imgSize);
    }
    
    @Override
    public void showQRCodeError() {
        mQRCodeView.setQRCodeError();
    }
    
    /**
     * Hides the QR view and shows the error text in its place.
     */
    public void showErrorView(String errorMassage) {
        mQRCodeView.setVisibility(View.GONE);
        mErrorTextView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void showScanState(String scanState) {
        mQRCodeView.setScanState(scanState);
    }
    
    @Override
    public void showScanState(int scanState) {
        mQRCodeView.setScanState(scanState);
    }
    
    /**
     * Delegates to the inner view's destroy, which stops its animation and clears its drawables.
     */
    public void destroy() {
        mQRCodeView.destroy();
    }

    @Override
    public void setPayNoticeImageView(int state) {
        mQRCodeView.setPayNoticeImageView(state);
    }
}
