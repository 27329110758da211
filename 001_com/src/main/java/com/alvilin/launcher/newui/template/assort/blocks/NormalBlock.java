/*
 * Extends BaseBlock with a "new" mark for blocks whose data has fieldExtra1 equal to
 * "weixin_album". onLoadData inflates the mark from a ViewStub and registers a listener under that
 * key. updateTag shows the mark when fieldExtra2 is non-empty, and a click clears fieldExtra2 and
 * hides the mark. The notification controller is released when the default image loads or the
 * block is recycled, and loadImage registers it again.
 */
package com.alvilin.launcher.newui.template.assort.blocks;

import com.alvilin.launcher.R;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.controller.NotificationController;

public class NormalBlock extends BaseBlock {

    private ViewStub mVSMark;
    protected ImageView mIvMark;

    private NotificationController mNotificationController;

    public NormalBlock(Context context) {
        super(context);
    }

    public NormalBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the stub is looked up here; the mark view is inflated later by init, and only for
        // album blocks.
        mVSMark = (ViewStub) findViewById(R.id.vs_mark);
    }

    private void init() {
        try {
            if (mIvMark == null) {
                // The null check means the stub is inflated only once; any exception is printed,
                // and listener registration still goes ahead.
                mIvMark = (ImageView) mVSMark.inflate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initNotification();
    }

    private void initNotification() {
        // A controller registers at most one listener; onDestroy nulls the field, so the next call
        // creates and registers a fresh one.
        if (mNotificationController == null) {
            mNotificationController = new NotificationController();
            mNotificationController.register(
                    "weixin_album",
                    new WeiXinAlbumListener(this));
        }
    }

    private void onDestroy() {
        if (mNotificationController != null) {
            mNotificationController.release();
            mNotificationController = null;
        }
    }

    final void updateWeiXinPhotoState(boolean hasUpdate) {
        // Does nothing until init has inflated the mark.
        if (mIvMark == null) {
            return;
        }
        if (hasUpdate) {
            mIvMark.setVisibility(View.VISIBLE);
            mIvMark.setImageResource(R.drawable.tag_new_img);
        } else {
            mIvMark.setVisibility(View.GONE);
        }
    }

    private boolean isWeiXinPhoto() {
        if (mData == null) {
            return false;
        }
        // The isEmpty test guards against a null fieldExtra1 before equals is called.
        return !TextUtils.isEmpty(mData.getFieldExtra1())
                && mData.getFieldExtra1().equals("weixin_album");
    }

    @Override
    public void onLoadData() {
        if (isWeiXinPhoto()) {
            init();
        }
    }

    @Override
    public void updateTag() {
        if (isWeiXinPhoto()) {
            updateWeiXinPhotoState(!TextUtils.isEmpty(mData.getFieldExtra2()));
        }
    }

    @Override
    public void onLoadDefaultImage() {
        onDestroy();
        super.onLoadDefaultImage();
    }

    @Override
    public void loadImage() {
        if (isWeiXinPhoto()) {
            initNotification();
        }
        super.loadImage();
    }

    @Override
    public void viewRecycler() {
        onDestroy();
        super.viewRecycler();
    }

    @Override
    public void onClick(View v) {
        if (isWeiXinPhoto() && !TextUtils.isEmpty(mData.getFieldExtra2())) {
            mData.setFieldExtra2(null);
            updateWeiXinPhotoState(false);
        }
        super.onClick(v);
    }

}
