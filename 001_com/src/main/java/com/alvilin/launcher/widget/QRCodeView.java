/*
 * Shows a QR image with a loading animation and scan-state texts. onFinishInflate binds the image,
 * the state text and the loading view. It keeps the loading drawable if it is an AnimationDrawable
 * and starts it, then looks up a second state text and a notice image that may be absent. The
 * animation runs until setQRCode succeeds, setQRCodeError is called or destroy clears the views.
 */
package com.alvilin.launcher.widget;

import com.alvilin.launcher.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.zxing.WriterException;
import com.alvilin.base.util.LogUtil;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

/**
 * 文件描述：扫描图
 */
public class QRCodeView extends ScaleLayoutParamsRelativeLayout {
    
    /**
     * Package-private so the generated QRCodeView_ViewBinding can assign these fields during
     * ButterKnife.bind.
     */
    ImageView mQRCodeView;
    TextView mScanStateView;
    ImageView mLoadingView;
    private AnimationDrawable mLoadingAnim;
    private TextView mScanStateV2View;//另外的状态显示
    private ImageView mNoticeImageView;
    
    public QRCodeView(Context context) {
        super(context);
    }
    
    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public QRCodeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        Drawable drawable = mLoadingView.getDrawable();
        if(drawable instanceof AnimationDrawable){
            mLoadingAnim = (AnimationDrawable) drawable;
        }
        
        // The animation starts only when the loading image holds an AnimationDrawable; otherwise
        // starting and stopping do nothing.
        startLoadingAnim();
        
        mScanStateV2View = (TextView)findViewById(R.id.scan_state_v2);
        mNoticeImageView = (ImageView)findViewById(R.id.notice_image);
    }
    
    /**
     * 设置扫描状态
     */
    public void setScanState(String state){
    	LogUtil.i("PAY:","setScanState:"+state);
        // The main text always takes the state, even an empty or null one. The second text gets
        // only non-empty states and otherwise keeps its last one.
        mScanStateView.setText(state);
        if(!TextUtils.isEmpty(state) && mScanStateV2View != null){
            mScanStateV2View.setText(state);
        }
    }
    
    /**
     * 设置扫描状态
     */
    public void setScanState(int state){
        Drawable drawable = getResources().getDrawable(state);  
        // 这一步必须要做,否则不会显示.  
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());  
        mScanStateView.setCompoundDrawables(drawable, null, null, null);
        mScanStateView.setCompoundDrawablePadding(8);
        setPayNoticeImageView(state);
    }
    
    /**
     * 显示二维码
     * @param code
     * @param size
     */
    public void setQRCode(String code,int size){
        // On WriterException the loading animation keeps running.
        try {
            // The image is set and the animation stopped only after the bitmap call returns
            // normally.
            Bitmap bitmap = com.bumptech.glide.d.g.createQrCode(code, size);
            mQRCodeView.setImageBitmap(bitmap);
            stopLoadingAnim();
        } catch (WriterException e) {
            e.printStackTrace();
        }
    } 
    
    /**
     * 设置获取二维码失败
     */
    public void setQRCodeError(){
        stopLoadingAnim();
    }
    
    private void startLoadingAnim(){
        if(mLoadingAnim != null){
            mLoadingAnim.start();
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }
    
    private void stopLoadingAnim(){
        if(mLoadingAnim != null){
            mLoadingAnim.stop();
            mLoadingView.setVisibility(View.GONE);
        }
    }
    
    /**
     * The notice image changes only when it exists and is visible; a hidden one keeps its old
     * image.
     */
    public void setPayNoticeImageView(int state) {
        if(mNoticeImageView != null && mNoticeImageView.getVisibility() == View.VISIBLE) {
            mNoticeImageView.setImageResource(state);
        }
    }
    
    /**
     * This needs inflation to have finished, because the bound views are used without null checks.
     * It stops the animation and releases the loading, background and QR drawables.
     */
    public void destroy(){
        stopLoadingAnim();
        mLoadingView.setImageDrawable(null);
        mQRCodeView.setBackgroundDrawable(null);
        mQRCodeView.setImageDrawable(null);
    }
}
