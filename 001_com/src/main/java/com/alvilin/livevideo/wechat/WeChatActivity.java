/*
 * Screen that shows a QR code for a URL taken from online parameters. onCreate inflates the layout
 * and builds a WeChatPresenterImpl, which registers itself through setPresenter and then calls
 * start. start hands the URL back to loadNewQRCode, which posts a QRCodeLoadTask to fill
 * mQRCodeImageView.
 */
package com.alvilin.livevideo.wechat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.alvilin.common.util.UmengUtil;
import com.alvilin.livevideo.R;

public class WeChatActivity extends FragmentActivity implements WeChatView {

    public static final String EXTRA_KEY_FROM = "EXTRA_KEY_FROM";
    public static final int EXTRA_VALUE_FROM_VIP_CENTER = 1;
    public static final int EXTRA_VALUE_FROM_PAY = 2;

    ImageView mQRCodeImageView;

    private WeChatPresenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView has to come first, because the presenter started in initContract ends in a task
        // that writes to mQRCodeImageView.
        initView();
        init();
        initContract();
        report();
    }

    private void report() {
        UmengUtil.report("wechat_work_pager", UmengUtil.getCommonParams());
    }

    private void initContract() {
        new WeChatPresenterImpl(this,this).start();
    }

    private void initView() {
        setContentView(R.layout.activity_wechat);
        mQRCodeImageView = (ImageView) findViewById(R.id.wechat_qrcode);
    }

    private void init() {
        Intent intent = getIntent();
        if (intent != null) {
            // The default 1 equals EXTRA_VALUE_FROM_VIP_CENTER.
            intent.getIntExtra(EXTRA_KEY_FROM, 1);
        }
    }


    @Override
    public void setPresenter(WeChatPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void loadNewQRCode(String qrCodeUrl) {
        // When this is called from onCreate on the UI thread, runOnUiThread runs the task at once
        // instead of queueing it.
        runOnUiThread(new QRCodeLoadTask(this, qrCodeUrl));
    }
}
