/*
 * Shows one launcher tile with a static or animated background, a corner flag and a label.
 * setBackground stores the URLs and animation settings in mImageInfo and may display them at once.
 * refreshBackground and changeFocus later choose the static or the animated image from those
 * flags, the focus and the load state. The animated path runs through mAnimateRunnable, posted at
 * once for tiles that always animate and one second after focus for the others. Static loads
 * report to mImageLoadListener, which reapplies the last label state.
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

import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.DeviceCapability;
import com.alvilin.common.imageloader.ImageLoadListener;
import com.alvilin.common.imageloader.ImageLoadOptions;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.launcher.model.ImageInfo;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.Map;

public class InnerView extends ScaleLayoutParamsRelativeLayout implements ContentView{

    private final static String TAG = "InnerView";
    private ImageLoadOptions.Builder mStaticImageLoadParamsBuilder;
    private ImageLoadOptions.Builder mFirstImagecLoadParamsBuilder;
    private ImageLoadOptions.Builder mAnimateImageLoadParamsBuilder;
    private ImageInfo mImageInfo;
    private ImageView mFlag;
    private TextView mLabel;
    private boolean mHasNotice;
    private ImageLoadListener mImageLoadListener;
    private ImageView mBgImageView;
    private Context mContext;
    /**
     * The label state last requested through showLabel, kept so the load listener can apply it
     * again once the static image succeeds or fails.
     */
    private int mLastState;
    private Runnable mAnimateRunnable;
    /**
     * Starts false, so until a static load succeeds the label is forced into its plain visible
     * state.
     */
    private boolean mImageLoadSuccess;
    public InnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLabel = (TextView) findViewById(R.id.label);
        mBgImageView = (ImageView) findViewById(R.id.bg_image);
        mFlag = (ImageView) findViewById(R.id.flag);
        mImageInfo = new ImageInfo(new ImageLoadOptions.Builder().enableDiskCache());
        mAnimateRunnable = new Runnable() {
            @Override
            public void run() {
                // Decides when it runs. A tile that always animates shows the animation; otherwise
                // animateOnFocus checks focus again, so a tile that lost focus during the
                // one-second delay gets the static image.
                if(mImageInfo.isAnimated()){
                    displayAnimatePic();
                }else{
                    animateOnFocus(mImageInfo.isFocused());
                }
            }
        };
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
        mStaticImageLoadParamsBuilder = new ImageLoadOptions.Builder();
        mFirstImagecLoadParamsBuilder = new ImageLoadOptions.Builder();
        mAnimateImageLoadParamsBuilder = new ImageLoadOptions.Builder();
    }

    @Override
    public void setBackground(String firstImageUrl, String staticBgUrl, String animeUrl, boolean preLoad, boolean preLoadAnim, boolean animOnFocused) {
        mImageInfo.setAnimatable(preLoadAnim);
        mImageInfo.setAnimated(animOnFocused);
        mImageInfo.setFirstImageUrl(firstImageUrl);
        mImageInfo.setAnimateUrl(animeUrl);
        mImageInfo.setBgUrl(staticBgUrl);
        // Reset because the URLs may have changed; refreshBackground reads this flag to decide
        // whether to reload.
        mImageInfo.setImageLoaded(false);

        LogUtil.d(TAG, "setBackground -------- " + mImageInfo.toString());
        if(preLoad){
            displayBackground(preLoadAnim);
        }
    }

    /**
     * Fetches the first-frame and animation URLs with the preload option, without binding them to
     * a view. Both builders are reused members, so each call only replaces the URL.
     */
    public void preload() {
        ImageLoader.getInstance().load(mContext,
                mFirstImagecLoadParamsBuilder.setUrl(mImageInfo.getFirstImageUrl()).enableDiskCache().enablePreload().build());
        ImageLoader.getInstance().load(mContext,
                mAnimateImageLoadParamsBuilder.setUrl(mImageInfo.getAnimateUrl()).enableDiskCache().enablePreload().build());
    }

    @Override
    public void destroy() {
        LogUtil.d(TAG, "--------destroy");
        mBgImageView.setImageDrawable(null);
        mFlag.setImageDrawable(null);
        removeCallbacks(mAnimateRunnable);
        // Once these fields are null the view cannot display again, so no method that reads them
        // may be called after destroy.
        mImageInfo = null;
        mAnimateRunnable = null;
    }

    private void displayBackground(boolean preLoadAnim){
        //动图加载
        if(preLoadAnim && DeviceCapability.supportsAnimation(mContext)){
            displayAnimateBackground();
        } else {//静态图加载
            displayNormalBackground(mImageInfo.getBgUrl());
        }
    }

    private void displayAnimateBackground() {
        removeCallbacks(mAnimateRunnable);
        preload();
        // Pending runs are removed first so only the newest is queued. A tile that always animates
        // runs as soon as the queue reaches it, and a focused tile that animates only on focus
        // waits one second. A tile that is neither shows the static image.
        if(mImageInfo.isAnimated() || mImageInfo.isFocused()) {
            if(mImageInfo.isAnimated()) {
                //不需延迟。
                postDelayed(mAnimateRunnable, 0);
            } else {
                //带有一秒的焦点延迟
                postDelayed(mAnimateRunnable, 1000);
            }
        }else{
            displayNormalBackground(mImageInfo.getBgUrl());
        }
    }

    /**
     * Loads the URL passed in, which is not necessarily mImageInfo's background URL (that one is
     * only logged). The drawable goes straight into the background view, and the listener updates
     * mImageLoadSuccess and the label.
     */
    private void displayNormalBackground(final String staticBgUrl) {
        LogUtil.d(TAG, "displayNormalBackground, mBgUrl:" + mImageInfo.getBgUrl());
        mImageInfo.setImageLoaded(false);
        ImageLoader.getInstance().load(mContext, new com.bumptech.glide.request.target.SimpleTarget() {
            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition transition) {
                mBgImageView.setImageDrawable((Drawable) resource);
            }
        }, new ImageLoadOptions.Builder().setUrl(staticBgUrl).setListener(mImageLoadListener).enableDiskCache().build());
    }

    @Override
    public void refreshBackground(boolean preLoadAnim, boolean animOnFocused) {
        if(checkDrawableIsRecycled()){
            LogUtil.d(TAG, "refreshBackground but drawable already recycled");
        }else {
            mImageInfo.setAnimated(animOnFocused);
            mImageInfo.setAnimatable(preLoadAnim);
            LogUtil.d(TAG, "refreshBackground -------- " + mImageInfo.toString());
            // Redisplays unless a loaded animation is still valid. The skip happens for an
            // animatable, loaded tile that either always animates, or animates on focus while the
            // background view is selected. Example: animatable, focus-only, loaded, not selected:
            // both clauses are true, so the tile redisplays.
            if ((!mImageInfo.isAnimatable() || !mImageInfo.isAnimated() || !mImageInfo.isImageLoaded())
                    && (!mImageInfo.isAnimatable() || mImageInfo.isAnimated() || !mImageInfo.isImageLoaded() || !mBgImageView.isSelected())) {
                displayBackground(preLoadAnim);
            }
        }
    }

    /**
     * 只考虑bitmap的全部回收的情况
     * @return drawable是否回收
     */
    private boolean checkDrawableIsRecycled(){
        Drawable drawable = mBgImageView.getDrawable();
        // Only a BitmapDrawable whose bitmap has been recycled counts. A null drawable or any
        // other drawable type returns false.
        if(drawable instanceof BitmapDrawable){
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if(bitmap != null && bitmap.isRecycled()){
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLabel(String flag) {
        mLabel.setText(flag);
    }

    @Override
    public void showLabel(int flag) {
        mLastState = flag;
        // Until a static load succeeds, every requested state is shown as 1. Example:
        // showLabel(-1) before the load shows the plain label. When the load completes, the
        // listener calls showLabel(-1) again and the label is hidden.
        if(!mImageLoadSuccess){
            flag = 1;
        }
        switch (flag) {
            case -1:
                mLabel.setSelected(false);
                mLabel.setVisibility(INVISIBLE);
                break;
            case 0:
                mLabel.setVisibility(VISIBLE);
                mLabel.setSelected(true);
                mLabel.setBackgroundResource(R.drawable.metro_label_bg_focus);
                break;
            case 1:
                mLabel.setVisibility(VISIBLE);
                mLabel.setSelected(false);
                mLabel.setBackgroundResource(R.drawable.metro_label_bg);
                break;
            // Other values are stored in mLastState but change nothing on screen.
            default:
                break;
        }
    }
    @Override
    public void recycleBitmap() {
        LogUtil.d(TAG, "recycleBitmap");
        clearRequest();
        mBgImageView.setImageDrawable(null);
        // Cleared so the next refreshBackground reloads the image instead of skipping it.
        mImageInfo.setImageLoaded(false);
    }

    @Override
    public void changeFocus(boolean animOnFocused, boolean hasFocus) {
        LogUtil.d(TAG, "changeFocus, hasFocus" + hasFocus);
        mBgImageView.setSelected(hasFocus);
        mImageInfo.setAnimated(animOnFocused);
        mImageInfo.setFocused(hasFocus);

        // Only tiles that animate on focus react here. Gaining focus goes through
        // displayBackground, which still checks device support. Losing focus shows the static
        // image and cancels any pending animation run.
        if(mImageInfo.isAnimatable() && !mImageInfo.isAnimated()) {
            if(hasFocus){
                displayBackground(true);
            }else{
                displayNormalBackground(mImageInfo.getBgUrl());
                removeCallbacks(mAnimateRunnable);
            }
        }
    }

    @Override
    public void notify(int code, Map<String, ?> results) {
        // Code 1 shows the new-content corner and sets the notice that hasNotice reports. Code 2
        // hides it, and other codes are ignored.
        switch (code) {
            case 1:
                mFlag.setVisibility(VISIBLE);
                mFlag.setImageResource(R.drawable.corner_new);
                mHasNotice = true;
                break;
            case 2:
                mFlag.setVisibility(INVISIBLE);
                mHasNotice = false;
                break;
        }
    }

    @Override
    public Object inquiry() {
        return null;
    }

    @Override
    public void focus() {
        postDelayed(new Runnable() {

            @Override
            public void run() {
                ViewParent parent = getParent();
                if (parent instanceof View) {
                    ((View) parent).requestFocus();
                }
            }
        }, 500);
    }

    @Override
    public void showFlag(int drawable) {
        mFlag.setVisibility(VISIBLE);
        mFlag.setImageResource(drawable);
    }

    @Override
    public boolean hasNotice() {
        return mHasNotice ;
    }

    //动图 静图包括静图动图第一帧
    private void animateOnFocus(boolean onFocus) {
        LogUtil.d(TAG, "animateOnFocus, onFocus=" + onFocus);
        if (onFocus) {
            displayAnimatePic();
        } else {
           displayNormalBackground(mImageInfo.getBgUrl());
        }
    }

    private void displayAnimatePic() {
        LogUtil.d(TAG, "displayAnimatePic, mAnimateBgUrl=" + mImageInfo.getAnimateUrl());
        // Without an animation URL the static image is used. Otherwise the animation loads into
        // mBgImageView using mImageInfo, and the result sets the loaded flag that
        // refreshBackground reads.
        if (StringUtil.isEmpty(mImageInfo.getAnimateUrl())) {
            displayNormalBackground(mImageInfo.getBgUrl());
        } else {
            ImageLoader.getInstance().load(mContext, mBgImageView, mImageInfo, new ImageLoadListener() {
                @Override
                public void onLoadComplete(Drawable drawable) {
                    mImageInfo.setImageLoaded(true);
                }

                @Override
                public void onLoadFailed() {
                    mImageInfo.setImageLoaded(false);
                }
            });
        }
    }

    private void clearRequest(){
        ImageLoader.getInstance().clear(mContext, mBgImageView);
    }
}
