package com.alvilin.wawa.ui.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.d.b.h;
import com.bumptech.glide.d.b.o;
import com.bumptech.glide.d_2;
import com.bumptech.glide.g.c;
import com.bumptech.glide.g.d;
import com.bumptech.glide.i_2;
import com.bumptech.glide.l;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.livevideo.R;
import com.alvilin.wawa.util.SharedPrefs;
import com.alvilin.wawa.widget.LoadingView;

public class ApplyDelivdeyActivity extends Activity {

    private ImageView mIvQrCode;

    private l mRequestManager;

    protected d options;

    private LoadingView mLoadView;

    private String mBanlance;
    private String mUserId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getIntent().getStringExtra("user_id");
        mBanlance = getIntent().getStringExtra("user_amount");
        setContentView(R.layout.wawa_activity_apply_delivery);
        mIvQrCode = (ImageView) findViewById(R.id.apply_delivery_qrcode);
        mLoadView = (LoadingView)findViewById(R.id.loading_view);
        mLoadView.showLoading();
        initGlide(AlvilinApplication.getInstance());
        String token = "&token="+SharedPrefs.getInstance().getToken();
        String qrUrl = "http://api.example/public/qrcode?size=300&url=http://login.example/weixin/login.do?redirect="+Base64.encodeToString(("http://api.example/public/api/v2/post/new?userId="+mUserId+token).getBytes(),Base64.URL_SAFE | Base64.NO_WRAP);
        mRequestManager.a(qrUrl).a(options).a(new c() {
            @Override
            public boolean a(Object resource) {
                if (mLoadView.getVisibility() == View.VISIBLE)
                    mLoadView.hideLoading();
                return false;
            }

            @Override
            public boolean a(o e) {
                if (mLoadView.getVisibility() == View.VISIBLE)
                    mLoadView.hideLoading();
                return false;
            }
        }).a(mIvQrCode);
    }
    /**
     * 初始化 Glide
     */
    private void initGlide(Context context) {
        mRequestManager = d_2.b(context);
        options = new d()
                .a(i_2.HIGH)
                .f()
                .a(false)
                .b(h.b);
    }

    @Override
    public void onBackPressed() {
        setResult(1002);
        finish();
        super.onBackPressed();
    }
}
