/*
 * Poster child with a history variant, chosen when the first extra field equals "history". History
 * tiles register a notification listener on first load. They show a new-mark while the second
 * extra field is non-empty and clear it on click. Other tiles use the base tag and get load
 * callbacks that toggle a shadow. The controller is released on detach and on recycle, after which
 * init can register again.
 */
package com.alvilin.launcher.newui.template;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.launcher.R;
import com.alvilin.launcher.newui.controller.NotificationController;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.widiget.GradientTextView;

public class TemplateFourTeenChild extends TemplateBasePosterChild implements ImageLoadManager.LoadCallback {

    private ImageView mIvShadow;
    private GradientTextView mTvMain;

    private int[] gradientColor = {0xff03a186, 0xff43ca85};

    public TemplateFourTeenChild(@NonNull Context context) {
        super(context);
    }

    public TemplateFourTeenChild(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TemplateFourTeenChild(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private NotificationController mNotificationController;

    /**
     * Registers only while no controller exists, so repeated loads of a history tile register
     * once.
     */
    private void init() {
        if (mNotificationController == null) {
            mNotificationController = new NotificationController();
            mNotificationController.register("history", new FourTeenNotifyListener(this));
        }
    }

    private boolean isFocusStateShow() {
        return mData != null && mData.isShow() == 1;
    }

    private boolean isHistory() {
        return mData != null && !TextUtils.isEmpty(mData.getFieldExtra1())
                && mData.getFieldExtra1().equals("history");
    }

    private void onDestroy() {
        if (mNotificationController != null) {
            mNotificationController.release();
            mNotificationController = null;
        }
    }

    /**
     * Shows the mark with the new-tag drawable, or hides it with GONE. The listener built in init
     * receives this view.
     */
    final void updateHistoryState(boolean show) {
        if (show) {
            mIvMark.setVisibility(VISIBLE);
            mIvMark.setImageResource(R.drawable.tag_new_img);
        } else {
            mIvMark.setVisibility(GONE);
        }
    }

    @Override
    public void loadImage() {
        if (mData == null) {
            return;
        }
        if (isHistory()) {
            // History tiles get no load callback, so onSuccess and onFail never touch their
            // shadow.
            mImageLoadListener = null;
        } else {
            mImageLoadListener = this;
        }
        super.loadImage();
    }

    @Override
    public void onClick(View v) {
        // Clicking a history tile with a pending mark clears the flag on the bean and hides the
        // mark before the base click handling runs.
        if (isHistory()
                && !TextUtils.isEmpty(mData.getFieldExtra2())) {
            mData.setFieldExtra2(null);
            updateHistoryState(false);
        }
        super.onClick(v);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        onDestroy();
    }

    @Override
    public void onFail() {
        mIvShadow.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIvShadow = (ImageView) findViewById(R.id.iv_shadow);
        mTvMain = (GradientTextView) findViewById(R.id.tv_main);
        mTvMain.setGradientBackground(gradientColor);
    }

    @Override
    public void onLoadData() {
        if (isHistory()) {
            init();
        } else {
            updateTag();
        }
        // An empty name or info text is hidden with INVISIBLE, which keeps its space. A non-empty
        // info text is also copied to the focus score view.
        if (!TextUtils.isEmpty(mData.getTitle())) {
            mTvName.setText(mData.getTitle());
            mTvName.setVisibility(VISIBLE);
        } else {
            mTvName.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(mData.getInfoText())) {
            mTvScore.setText(mData.getInfoText());
            mTvScore.setVisibility(VISIBLE);
            setText(mTvFocusScore, mData.getInfoText());
        } else {
            mTvScore.setVisibility(View.INVISIBLE);
        }
        // Only isShow() == 1 fills the bottom focus view; any other value removes it from layout.
        if(isFocusStateShow()){
            mBottomFocusView.setDataByMe(mData);
        } else {
            mBottomFocusView.setVisibility(GONE);
        }
    }

    @Override
    public void onLoadDefaultData() {
        super.onLoadDefaultData();
        mIvShadow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSuccess() {
        // The shadow follows the title: an untitled poster keeps it hidden even after a successful
        // load.
        mIvShadow.setVisibility(TextUtils.isEmpty(mData.getTitle()) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void recyclerTag() {
        super.recyclerTag();
        mIvShadow.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateTag() {
        // History tiles skip the base tag logic and show the mark only while the second extra
        // field is non-empty.
        if (isHistory()) {
            updateHistoryState(!TextUtils.isEmpty(mData.getFieldExtra2()));
        } else {
            super.updateTag();
        }
    }

    @Override
    public void viewRecycler() {
        // The controller is released before the base recycle, so the view is left with no
        // registration.
        onDestroy();
        super.viewRecycler();
    }

}
