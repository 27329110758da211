/*
 * Drives a zone tile made of a background image, a text label with icon and shadow, and a corner
 * flag. The background loads through a listener that records success or failure and reapplies the
 * last label state, so the label follows the load result. notify() sets and clears the "new"
 * corner flag, which hasNotice reports, and loads the icon from a URL. refreshBackground reloads
 * the stored URL only when the current bitmap is missing or recycled, for example after
 * recycleBitmap. Views, the listener and the builder are created in onFinishInflate, which must
 * run before the other methods.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.imageloader.ImageLoadListener;
import com.alvilin.common.imageloader.ImageLoadOptions;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.Map;

public class ZoneView extends ScaleLayoutParamsRelativeLayout implements ContentView {

    private static final String TAG = "ZoneView";

    // GONE(-1), SELECTED(0), UNSELECTED(1)
    private int mLastState;
    private String mBgUrl;
    private TextView mLabel;
    private ImageView mBgImageView, mFlag;
    private ImageLoadOptions.Builder paramsBuilder;
    private ImageLoadListener mImageLoadListener;
    /**
     * mHasNotice is set only by notify messages 1 and 2. mImageLoadSuccess starts false, so labels
     * show as unselected until a background load succeeds.
     */
    private boolean mHasNotice, mImageLoadSuccess;

    private ImageView mIcon;
    private ImageView mShadow;

    public ZoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化 UI 控件
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) findViewById(R.id.label);
        mBgImageView = (ImageView) findViewById(R.id.bg_image);
        mFlag = (ImageView) findViewById(R.id.flag);
        mIcon = (ImageView) findViewById(R.id.icon);
        mShadow = (ImageView) findViewById(R.id.shadow);
        // Attached to the shared builder, so every background load ends by rerunning showLabel
        // with the stored state.
        mImageLoadListener = new ImageLoadListener() {

            @Override
            public void onLoadSuccess(Drawable bitmap) {
                mImageLoadSuccess = true;
                showLabel(mLastState);
            }

            @Override
            public void onLoadFailed() {
                mImageLoadSuccess = false;
                showLabel(mLastState);
            }
        };
        paramsBuilder = new ImageLoadOptions.Builder().setLoadListener(mImageLoadListener);
    }

    @Override
    public void setBackground(String bgUrl, String subUrl, String baseUrl, boolean isShowing,
            boolean center, boolean roundCorner) {
        // The URL is stored even when not showing, so a later refreshBackground can load it.
        mBgUrl = bgUrl;
        if (!isShowing) {
            return;
        }
        ImageLoader.getInstance().loadImage(getContext(), new SimpleTarget() {

            @Override
            public void onResourceReady(Object arg0, Transition arg1) {
                Drawable resource = (Drawable) arg0;
                mBgImageView.setImageDrawable(resource);
            }
        }, paramsBuilder.setUrl(bgUrl).asDrawable().build());
    }

    @Override
    public void refreshBackground(boolean isShowing, boolean isReposition) {
        // isShowing and isReposition are ignored. A load is skipped only for a BitmapDrawable
        // whose bitmap exists and is not recycled; a null drawable or any other drawable type
        // triggers a reload with isShowing true.
        Drawable drawable = mBgImageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                // 图片未被回收，不需要刷新
                return;
            }
        }
        setBackground(mBgUrl, null, null, true, false, false);
    }

    @Override
    public void setLabel(String label) {
        mLabel.setText(label);
    }

    /**
     * 显示 label上的那个小框框
     *
     * @param currentState
     *            -1 (GONE), 0 (SELECTED) or 1 (UNSELECTED)
     */
    @Override
    public void showLabel(int currentState) {
        // The requested state is stored before the load-state override, so a later load callback
        // restores what was actually asked for.
        mLastState = currentState;
        // 图片未加载成功时按未选中状态显示
        int mState = mImageLoadSuccess ? currentState : 1;
        switch (mState) {
        case -1:
            mLabel.setSelected(false);
            mLabel.setVisibility(View.INVISIBLE);
            mIcon.setVisibility(View.INVISIBLE);
            mShadow.setVisibility(View.INVISIBLE);
            break;
        // States 0 and 1 differ only in the label's selected flag.
        case 0:
            mLabel.setVisibility(View.VISIBLE);
            mLabel.setSelected(true);
            mIcon.setVisibility(View.VISIBLE);
            mShadow.setVisibility(View.VISIBLE);
            break;
        case 1:
            mLabel.setVisibility(View.VISIBLE);
            mLabel.setSelected(false);
            mIcon.setVisibility(View.VISIBLE);
            mShadow.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    public void recycleBitmap() {
        // 释放图片资源
        ImageLoader.getInstance().clear(getContext(), mBgImageView);
        // Nulling the drawable makes the next refreshBackground reload the image.
        mBgImageView.setImageDrawable(null);
    }

    /**
     * 刷新icon， url 数据格式为 ：String
     */
    private final static int MSG_LOAD_ZONE_ICON = 10;

    @Override
    public void notify(int message, Map<String, ?> args) {
        switch (message) {
        // Message 1 shows the corner_new flag and sets the notice; message 2 hides the flag and
        // clears it.
        case 1:
            mFlag.setVisibility(View.VISIBLE);
            mFlag.setImageResource(R.drawable.corner_new);
            mHasNotice = true;
            break;
        case 2:
            mFlag.setVisibility(View.INVISIBLE);
            mHasNotice = false;
            break;
        case MSG_LOAD_ZONE_ICON:
            // Only a String under "icon" is displayed. A null or non-String value sets the icon to
            // GONE, which a later showLabel with state 0 or 1 turns back to VISIBLE.
            Object url = "";
            if (CollectionUtil.isNotEmpty(args)) {
                url = args.get("icon");
            }
            LogUtil.d(TAG, "MSG_LOAD_ZONE_ICON, url = " + url);
            if (url instanceof String) {
                ImageLoader.getInstance().displayImage(getContext(), mIcon, (String) url);
            } else {
                mIcon.setVisibility(View.GONE);
            }
            break;

        default:
            break;
        }
    }

    @Override
    public Object inquiry() {
        return null;
    }

    @Override
    public void focus() {
        // 等页面刷新完毕在获取焦点
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = ZoneView.this.getParent();
                if (parent instanceof View) {
                    ((View) parent).requestFocus();
                }
            }
        }, 500);
    }

    @Override
    public void changeFocus(boolean hasFocus, boolean animate) {

    }

    /**
     * Any drawable id can be shown, but mHasNotice is left unchanged, so hasNotice reflects only
     * messages 1 and 2.
     */
    @Override
    public void showFlag(int drawableId) {
        mFlag.setVisibility(View.VISIBLE);
        mFlag.setImageResource(drawableId);
    }

    @Override
    public boolean hasNotice() {
        return mHasNotice;
    }

    public void preload() {

    }

    @Override
    public void destroy() {

    }

}
