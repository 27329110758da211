/*
 * A recommendation tile implements ContentView with a background image, a text label, a corner
 * flag and a download progress bar. setBackground loads the image, and the load listener records
 * whether it succeeded and re-applies the last label state, so the label stays visible until an
 * image is shown. notify drives the progress bar from numeric codes. recycleBitmap and
 * refreshBackground let the owner drop the image and reload it later from the stored URL. Several
 * interface methods are empty or return fixed values.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.common.imageloader.ImageLoadListener;
import com.alvilin.common.imageloader.ImageLoadOptions;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.Map;

public class RecommendView extends ScaleLayoutParamsRelativeLayout implements ContentView {

    private static final String TAG = "RecommendView";

    private TextView mLabel;
    private ImageView mBgImageView;
    private TextView mFlag;
    private ProgressBar mProgress;

    /**
     * Stays false until a load reports completion, and is set back to false on failure. While it
     * is false, showLabel forces the visible, unfocused label.
     */
    private boolean mImageLoadSuccess;
    /**
     * Kept so that refreshBackground can reload the same image after recycleBitmap has cleared it.
     */
    private String mBgUrl;
    private ImageLoadOptions.Builder paramsBuilder;
    private ImageLoadListener mImageLoadListener;
    /**
     * The last state the owner asked for, kept even when showLabel overrides it, so the load
     * listener can apply the real state once the image arrives.
     */
    private int mLastState;

    public RecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mLabel = (TextView) findViewById(R.id.label);
        mBgImageView = (ImageView) findViewById(R.id.bg_image);
        mFlag = (TextView) findViewById(R.id.flag);
        mProgress = (ProgressBar) findViewById(R.id.progress_bar);
        mImageLoadListener = new ImageLoadListener() {
            @Override
            public void onLoadComplete(Drawable drawable) {
                mImageLoadSuccess = true;
                showLabel(mLastState);
            }

            @Override
            public void onLoadFailed() {
                mImageLoadSuccess = false;
                showLabel(mLastState);
            }
        };
        // The listener is attached to the builder, so every options object built from it carries
        // the same load callbacks.
        paramsBuilder = new ImageLoadOptions.Builder().listener(mImageLoadListener);
    }

    public void preload() {
        // do nothing here
    }

    @Override
    public void focus() {
        // After a 500 ms delay the tile asks its parent for focus, and it does nothing when the
        // parent is not a View.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent view = getParent();
                if(view instanceof View){
                    ((View) view).requestFocus();
                }
            }
        }, 500);
    }

    @Override
    public void showFlag(int textId) {
        CharSequence text = null;
        // Ids at or below zero hide the flag. A missing resource is logged and hides the flag, and
        // an empty text leaves the flag as it was.
        if (textId <= 0) {
            mFlag.setVisibility(View.INVISIBLE);
        } else {
            try {
                text = getContext().getResources().getText(textId);
            } catch (Exception e) {
                 e.printStackTrace();
                Log.e(TAG, "Text not found.");
                mFlag.setVisibility(View.INVISIBLE);
            }
            if (text != null && text.length() > 0) {
                mFlag.setText(text);
                mFlag.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void notify(int code, Map<String, ?> params) {
        switch (code) {
            case 5: {// 更新下载进度
                if (params == null) {
                    return;
                }

                int progress = (Integer) params.get("progress");
                // Only values from 1 to 100 show the bar. For example, 0 or 150 leaves the bar in
                // whatever state it was already in.
                if (progress > 0 && progress <= 100) {
                    mProgress.setVisibility(View.VISIBLE);
                    mProgress.setProgress(progress);
                }
                break;
            }
            // Code 6 hides the bar with GONE, so it takes no layout space until the next progress
            // update.
            case 6: {// 隐藏下载进度
                mProgress.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public Object inquiry() {
        // do nothing here
        return null;
    }

    @Override
    public boolean hasNotice() {
        // do nothing here
        return false;
    }

    @Override
    public void setBackground(String bgUrl, String pkgName, String version,
            boolean loadImediately, boolean devInfo, boolean updateImediately) {
        mBgUrl = bgUrl;
        // With loadImediately false, only the URL is stored and no request is made; a later
        // refreshBackground call performs the load.
        if (loadImediately) {
            ImageLoader.getInstance().load(getContext(), new com.bumptech.glide.request.target.SimpleTarget() {
                @Override
                public void onResourceReady(Object resource,
                        com.bumptech.glide.request.transition.Transition glideAnimation) {
                    final Drawable drawable = (Drawable) resource;
                    mBgImageView.setImageDrawable(drawable);
                }
            }, paramsBuilder.url(bgUrl).defaults().build());
        }

    }

    @Override
    public void refreshBackground(boolean updateBg, boolean immediatly) {
        // NOTICE 根据当前背景资源显式判断释放
        Drawable drawable = mBgImageView.getDrawable();
        // A live, unrecycled bitmap means the image is still shown, so no reload is needed. A null
        // drawable, as after recycleBitmap, or any other drawable type leads to a reload.
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                return;
            }
        }
        // The reload always passes true for loadImediately; both arguments of this method are
        // ignored.
        setBackground(mBgUrl, null, null, true, false, false);
    }

    @Override
    public void setLabel(String label) {
        mLabel.setText(label);
    }

    @Override
    public void showLabel(int state) {
        // Example: showLabel(0) before the image loads shows the plain visible label. When the
        // load completes, the listener calls showLabel(0) again and the focused style is applied.
        mLastState = state;
        // 图片未加载成功时始终显示标签
        if (!mImageLoadSuccess) {
            state = 1;
        }
        switch (state) {
            case -1: {// 隐藏
                mLabel.setSelected(false);
                mLabel.setVisibility(View.INVISIBLE);
                break;
            }
            case 1: {// 显示
                mLabel.setVisibility(View.VISIBLE);
                mLabel.setSelected(false);
                mLabel.setBackgroundResource(R.drawable.metro_label_bg);
                break;
            }
            case 0: {// 焦点
                mLabel.setVisibility(View.VISIBLE);
                mLabel.setSelected(true);// NOTE it just work on TextView
                mLabel.setBackgroundResource(R.drawable.metro_label_bg_focus);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void recycleBitmap() {
        // The loader's request for the view is cleared before the drawable is set to null, so a
        // load still in flight does not put the image back afterwards.
        ImageLoader.getInstance().clear(getContext(), mBgImageView);
        mBgImageView.setImageDrawable(null);
    }

    @Override
    public void changeFocus(boolean hasFocus, boolean immediatly) {
    }

    @Override
    public void destroy() {
    }

}
