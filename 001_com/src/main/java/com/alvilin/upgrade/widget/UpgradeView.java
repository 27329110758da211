/*
 * The upgrade screen: a background image, version text, readme, a failure tip and a
 * ProgressButton. onFinishInflate looks up the child views and puts the button in its normal state
 * with the download hint. While the view is attached to a window, a DownloadProgressReceiver
 * listens for the three download broadcasts and drives the button and tip through the public
 * setters. setUpgradeInfo chooses between a decoded screenshot shown alone and a default layout
 * with version and readme text. release recycles the screenshot and the button's bitmap.
 */
package com.alvilin.upgrade.widget;

import app.display.scale.ScaleUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.util.FileUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.livevideo.R;

import java.io.File;

public class UpgradeView extends ScaleLayoutParamsRelativeLayout {
    private static final String TAG = "UpgradeView";
    private Bitmap mBackground;
    private ImageView mBackgroundView;
    private View mDividerView;
    private ProgressButton mProgressButton;
    private TextView mReadmeView;
    /**
     * One receiver exists per view and is created with it, so the same instance is registered on
     * attach and unregistered on detach.
     */
    private BroadcastReceiver mReceiver = new DownloadProgressReceiver(this);
    private View mTipView;
    private ImageView mUpgradeIcon;
    private TextView mVersionView;

    public UpgradeView(Context context) {
        super(context);
    }

    public UpgradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpgradeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void registerReceiver() {
        try {
            IntentFilter intentFilter = new IntentFilter("alvilin.intent.action.APK_DOWNLOAD_PROGRESS_CHANGE");
            intentFilter.addAction("alvilin.intent.action.APK_DOWNLOAD_SUCCESS");
            intentFilter.addAction("alvilin.intent.action.APK_DOWNLOAD_FAIL");
            // The receiver is registered on the view's context, so broadcasts reach it only
            // between onAttachedToWindow and onDetachedFromWindow.
            getContext().registerReceiver(mReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The fallback layout: the bundled background, with the icon, version, divider and readme made
     * visible and filled in.
     */
    private void showDefaultUpgradeView(String versionMsg, String readme) {
        try {
            mBackgroundView.setImageResource(R.drawable.background);
            mUpgradeIcon.setVisibility(View.VISIBLE);
            mVersionView.setVisibility(View.VISIBLE);
            mDividerView.setVisibility(View.VISIBLE);
            mReadmeView.setVisibility(View.VISIBLE);
            mVersionView.setText(versionMsg);
            mReadmeView.setText(readme);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The screenshot layout hides the icon and text views, so the decoded image alone carries the
     * upgrade information.
     */
    private void showUpgradeView(Bitmap bitmap) {
        mBackgroundView.setImageBitmap(bitmap);
        mReadmeView.setVisibility(View.GONE);
        mDividerView.setVisibility(View.GONE);
        mVersionView.setVisibility(View.GONE);
        mUpgradeIcon.setVisibility(View.GONE);
    }

    private void unregisterReceiver() {
        try {
            // If registerReceiver had failed, unregistering throws; that exception is printed and
            // ignored here.
            getContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void changeToNormalState() {
        mProgressButton.changeToNormalState();
    }

    public void forceRequestFocus() {
        mProgressButton.forceRequestFocus();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each of these ids must exist in the inflated layout. A missing one leaves a null field
        // that fails on first use.
        mProgressButton = (ProgressButton) findViewById(R.id.progress_button);
        mBackgroundView = (ImageView) findViewById(R.id.iv_upgrade_background);
        mProgressButton.setText(R.string.hint_download_upgrade);
        mProgressButton.changeToNormalState();
        mTipView = findViewById(R.id.tv_download_fail);
        mUpgradeIcon = (ImageView) findViewById(R.id.iv_upgrade_icon);
        mVersionView = (TextView) findViewById(R.id.mTvVersionMsg);
        mDividerView = findViewById(R.id.cd);
        mReadmeView = (TextView) findViewById(R.id.mTvReadme);
        try {
            // The dimension is scaled through ScaleUtil and added as extra spacing, with the
            // normal line multiplier of 1.0.
            mReadmeView.setLineSpacing(ScaleUtil.scale(getResources()
                    .getDimensionPixelSize(R.dimen.line_spacing)), 1.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }

        changeToNormalState();
    }

    public void release() {
        mProgressButton.release();
        // Only the decoded screenshot is owned and recycled here. The default background set from
        // a resource is left alone.
        if (mBackground != null && !mBackground.isRecycled()) {
            mBackground.recycle();
            mBackground = null;
        }
    }

    public void setDownloadProgress(int progress) {
        mProgressButton.setProgress(progress);
        // The label shows the value as received, while the fill uses the clamped value. For
        // example, 45 gives "45%" and a fill across 45% of the width.
        mProgressButton .setText(progress + "%");
    }

    public void setMsgOnButton(String text) {
        mProgressButton.setText(text);
    }

    public void setOnClickListenerForButton(View.OnClickListener listener) {
        mProgressButton.setOnClickListener(listener);
    }

    public void setText(int resId) {
        mProgressButton.setText(resId);
    }

    public void setUpgradeInfo(String screenshot, String versionMsg, String readme) {
        // An empty screenshot path skips decoding and goes straight to the default layout.
        if (!StringUtil.isEmpty(screenshot)) {
            try {
                mBackground = BitmapFactory.decodeFile(screenshot);
                // decodeFile returns null for a missing or undecodable file, which also falls
                // through to the default layout.
                if (mBackground != null) {
                    showUpgradeView(mBackground);
                    return;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
                FileUtil.deleteFile(new File(screenshot));
            }
        }
        showDefaultUpgradeView(versionMsg, readme);
    }

    /**
     * Visibility changes only when it differs from the requested state. Hiding uses GONE, so the
     * tip gives up its layout space.
     */
    public void showOrHideTipView(boolean needShow) {
        if (needShow) {
            if (mTipView.getVisibility() != View.VISIBLE) {
                mTipView.setVisibility(View.VISIBLE);
            }
        } else if (mTipView.getVisibility() == View.VISIBLE) {
            mTipView.setVisibility(View.GONE);
        }
    }
}
