/*
 * Shows a QR code image for the delivery request, with a loading spinner until the image arrives
 * or fails. onCreate reads the user id from the launching intent, builds the QR image URL and
 * passes it to Glide. The back key returns result code 1002 to the caller.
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
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.livevideo.R;
import com.alvilin.wawa.util.AccountUtil;
import com.alvilin.wawa.widget.LoadingView;

public class ApplyDelivdeyActivity extends Activity {

    private ImageView mIvQrCode;

    private RequestManager mRequestManager;

    protected RequestOptions options;

    private LoadingView mLoadView;

    private String mBanlance;
    private String mUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are put by HistoryActivity.joinToApply.
        mUserId = getIntent().getStringExtra("user_id");
        mBanlance = getIntent().getStringExtra("user_amount");
        setContentView(R.layout.wawa_activity_apply_delivery);
        mIvQrCode = (ImageView) findViewById(R.id.apply_delivery_qrcode);
        mLoadView = (LoadingView)findViewById(R.id.loading_view);
        // The spinner is shown before the request starts, and both listener callbacks below hide
        // it, so it goes away whether or not the QR code loads.
        mLoadView.showLoading();
        initGlide(AlvilinApplication.getInstance());
        String token = "&token="+AccountUtil.getToken();
        // The inner address carries userId and the token. It is Base64-encoded with URL_SAFE and
        // NO_WRAP, so it has no '+', '/' or line breaks and can sit as the redirect query value.
        // The whole login address then becomes the url parameter of a size-300 QR image request.
        String qrUrl = "http://api.example/public/qrcode?size=300&url=http://login.example/weixin/login.do?redirect="+Base64.encodeToString(("http://api.example/public/api/v2/post/new?userId="+mUserId+token).getBytes(),Base64.URL_SAFE | Base64.NO_WRAP);
        mRequestManager.load(qrUrl).apply(options).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                if (mLoadView.getVisibility() == View.VISIBLE)
                    mLoadView.hideLoading();
                // Returning false lets Glide go on to put the image, or its failure handling, into
                // the target itself.
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                if (mLoadView.getVisibility() == View.VISIBLE)
                    mLoadView.hideLoading();
                return false;
            }
        }).into(mIvQrCode);
    }
    /**
     * 初始化 Glide
     */
    private void initGlide(Context context) {
        mRequestManager = Glide.with(context);
        // Disk caching is off, so each launch fetches the QR image again; the memory cache stays
        // enabled.
        options = new RequestOptions()
                .priority(Priority.HIGH)
                .centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so the caller receives it. HistoryActivity reacts to its
        // request 1003 whatever the result code is.
        setResult(1002);
        finish();
        super.onBackPressed();
    }
}
