/*
 * Cycles a list of carousel items through two stacked CarouselInnerView layers, cross-fading from
 * one to the next on a timer. Items arrive as JSON through notify code 7; code 8 starts the timer
 * and code 9 stops it. Each timer tick runs switchImage, which picks the next item and schedules
 * the next tick. mIndex holds the next item's position and is shared under the object lock by
 * switchImage and inquiry.
 */
package com.alvilin.launcher.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.common.imageloader.ImageLoadOptions;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.launcher.model.CarouselItem;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 轮播专用View。
 */
public class CarouselView extends ScaleLayoutParamsRelativeLayout implements ContentView {

    private static final int MSG_SWITCH_IMAGE = 0;//轮播图片切换
    /**
     * Not final, because readOnlineParams may replace it when the class loads. Since it is static,
     * the new value applies to every instance.
     */
    private static int CAROUSEL_IMAGE_SWITCH_DURATION = 7000;// 轮播图片切换间隔时间ms

    private final List<CarouselItem> carousels = Collections.synchronizedList(new ArrayList<CarouselItem>());
    private CarouselInnerView mTopLayout;
    private CarouselInnerView mBottomLayout;

    /**
     * Set by notify code 9 and recycleBitmap, cleared by code 8 and refreshBackground. A tick that
     * runs while it is set does nothing and schedules no further tick, which ends the cycle.
     */
    private volatile boolean mStopped;
    private int mIndex;//下一个要显示的size()取余的index

    static {
        readOnlineParams();
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mBottomLayout = (CarouselInnerView) findViewById(R.id.layout1);
        mTopLayout = (CarouselInnerView) findViewById(R.id.layout2);

        paramsBuilder = new ImageLoadOptions.Builder();
    }

    private synchronized void switchImage(){
        if(!mStopped){
            if(!carousels.isEmpty() && carousels.size() > 0){
                // Wraps the position. Example with 3 items after loading: mIndex starts at 1, and
                // ticks show items 1 and 2. mIndex is then 3, so it resets to 0, item 0 is shown
                // and mIndex becomes 1 again.
                if(mIndex >= carousels.size()){
                    mIndex = 0;
                }
                CarouselItem item = carousels.get(mIndex);
                mIndex++;
                switchImageWithAnim(item);
            }

            // The next tick is scheduled even when the list is empty, so the timer keeps running
            // until items arrive. Removing pending messages first keeps at most one tick queued.
            if(!mStopped){
                mHandler.removeMessages(MSG_SWITCH_IMAGE);
                mHandler.sendEmptyMessageDelayed(MSG_SWITCH_IMAGE, CAROUSEL_IMAGE_SWITCH_DURATION);
            }
        }
    }

    private ImageLoadOptions.Builder paramsBuilder;
    private final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SWITCH_IMAGE:
                    switchImage();
                    break;
            }
        };
    };

    /**
     * The bottom layer takes the new item and fades in while the top layer fades out over one
     * second. At the end the top layer takes the same item and both alphas are reset. At rest the
     * top layer therefore shows the current item, and the bottom layer is free for the next
     * switch.
     */
    private void switchImageWithAnim(final CarouselItem item) {
        mBottomLayout.init(item);
        ObjectAnimator alphaAnimator1 = ObjectAnimator.ofFloat(mBottomLayout, "alpha", 0f, 1f);
        ObjectAnimator alphaAnimator2 = ObjectAnimator.ofFloat(mTopLayout, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.play(alphaAnimator2).with(alphaAnimator1);
        set.setDuration(1000);
        set.addListener(new AnimatorListenerAdapter() {
            private MirrorLayout mirrorLayout;
            private volatile boolean animationEnded;
            @Override
            public void onAnimationStart(Animator animation) {
                invalidateMirror();
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                mTopLayout.init(item);
                mTopLayout.setAlpha(1f);
                mBottomLayout.setAlpha(0f);
                animationEnded = true;
            }
            // Looks up the grandparent once and caches it if it is a MirrorLayout; otherwise it
            // returns without redrawing. While the fade runs it invalidates the mirror every 200
            // ms and stops once onAnimationEnd sets animationEnded.
            private void invalidateMirror(){
                if(mirrorLayout == null){
                    ViewParent parent = getParent();
                    if(parent != null){
                        parent = parent.getParent();
                    }
                    if(parent instanceof MirrorLayout){
                        mirrorLayout = (MirrorLayout) parent;
                    }else{
                        return;
                    }
                }
                mirrorLayout.invalidate();
                if(!animationEnded){
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            invalidateMirror();
                        }
                    }, 200);
                }
            }
        });
        set.start();
    }

    @Override
    public void focus() {
        // Focus goes to the parent after a 500 ms delay, and only if the parent is a View.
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
    public void showFlag(int flag) {
        //do nothing
    }

    @Override
    public void notify(int code, Map<String, ?> data) {

        switch (code) {
            case 7:
                // The "images" value is cast to a JsonElement and parsed as a list of
                // CarouselItem. addAll appends, so a later code 7 adds to the existing items
                // instead of replacing them.
                if(!CollectionUtil.isEmpty(data) && data.containsKey("images")){
                    JsonElement json = (JsonElement) data.get("images");
                    Gson gson = new Gson();
                    Type listType = new TypeToken<ArrayList<CarouselItem>>(){}.getType();
                    List<CarouselItem> carouselItems = (List<CarouselItem>) gson.fromJson(json, listType);
                    if(CollectionUtil.isNotEmpty(carouselItems)){
                        carousels.addAll(carouselItems);
                        // The first new item goes onto the top layer at once, and mIndex is set to
                        // 1 so the first tick shows the second item. Each image is also loaded
                        // without a target, which warms the disk cache before the switches.
                        mTopLayout.init(carouselItems.get(0));
                        mIndex = 1;
                        for (CarouselItem item : carouselItems) {
                            ImageLoader.getInstance().load(getContext(),
                                    paramsBuilder.setUrl(item.getImageUrl()).enableDiskCache().build());
                        }
                    }
                }
                break;
            case 8:
                mStopped = false;
                mHandler.removeMessages(MSG_SWITCH_IMAGE);
                mHandler.sendEmptyMessageDelayed(MSG_SWITCH_IMAGE, CAROUSEL_IMAGE_SWITCH_DURATION);
                break;
            case 9:
                mStopped = true;
                mHandler.removeMessages(MSG_SWITCH_IMAGE);
                break;
        }
    }

    @Override
    public synchronized Object inquiry() {
        // Returns the next position, wrapped the same way switchImage wraps it. With 3 items and
        // mIndex 3 it returns 0.
        return mIndex >= carousels.size() ? 0 : mIndex;
    }

    @Override
    public boolean hasNotice() {
        return false;
    }

    @Override
    public void setBackground(String staticBgUrl, String firstImageUrl, String animeUrl, boolean preLoad, boolean preLoadAnim, boolean animOnFocused) {
    }

    @Override
    public void refreshBackground(boolean preLoadAnim, boolean animOnFocused) {
        // Reloads every image, goes back to the first item and restarts the timer.
        if(mStopped){
            for (CarouselItem item : carousels) {
                ImageLoader.getInstance().load(getContext(),
                        paramsBuilder.setUrl(item.getImageUrl()).enableDiskCache().build());
            }
            // Acts only after a stop. The first item is shown only when carousels is non-empty,
            // because get(0) throws on an empty list.
            if(!carousels.isEmpty()){
                mTopLayout.init(carousels.get(0));
                mIndex = 1;
            }
            mStopped = false;
            mHandler.removeMessages(MSG_SWITCH_IMAGE);
            mHandler.sendEmptyMessageDelayed(MSG_SWITCH_IMAGE, CAROUSEL_IMAGE_SWITCH_DURATION);
        }
    }

    @Override
    public void setLabel(String label) {
        //do nothing
    }

    @Override
    public void showLabel(int label) {
        //do nothing 轮播的label从json中获取
    }

    @Override
    public void recycleBitmap() {
        // Only sets the flag and leaves the queued tick in place. That tick then sees mStopped and
        // ends without scheduling another. Both layers lose their drawables, and their pending
        // image requests are cleared.
        mStopped = true;
        mTopLayout.getBgView().setImageDrawable(null);
        mBottomLayout.getBgView().setImageDrawable(null);
        ImageLoader.getInstance().clear(getContext(), mTopLayout.getBgView());
        ImageLoader.getInstance().clear(getContext(), mBottomLayout.getBgView());
    }

    @Override
    public void changeFocus(boolean animOnFocused, boolean hasFocus) {
        //do nothing
    }

    @Override
    public void destroy() {
        //do nothing
    }

    public void preload() {
        //do nothing
    }
    private static void readOnlineParams(){
        OnlineParamsLoader.readParamConfig(new ParamParser("metro_carousel_switch_interval",true){
            @Override
            public void parse(String params) {
                try {
                    // A value that is not an integer throws, is caught and printed, and the
                    // previous interval stays in force.
                    CAROUSEL_IMAGE_SWITCH_DURATION = Integer.valueOf(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
