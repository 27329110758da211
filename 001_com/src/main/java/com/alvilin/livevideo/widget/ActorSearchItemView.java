/*
 * Search result tile that shows either a name, optionally with a highlighted keyword, over an
 * icon, or, through setForEllipsisInfo, a more-info label over an image that Glide loads into the
 * blur view. Focus starts a 150 ms scale between 1.0 and 1.1 and toggles the name's selected
 * state. Every draw adds a default shadow around the whole view, plus a focus shadow while the
 * tile is focused. release clears the Glide request and drops the RequestManager and options,
 * which are built on demand.
 */
package com.alvilin.livevideo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.widget.MarqueeTextView;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ActorSearchItemView extends ScaleLayoutParamsRelativeLayout implements View.OnFocusChangeListener {

    private static final String TAG = "ActorSearchItemView";
    private RecycleSafeImageView mIcon;
    private ImageBlurView mBlurImage;
    private MarqueeTextView mName;
    private View mNameShadow;
    private TextView mMoreInfo;

    private AnimatorSet mInAnim;
    private AnimatorSet mOutAnim;

    private RequestManager mRequestManager;
    private RequestOptions mRequestOptions;

    private Drawable mDefaultShadowDrawable;
    private Drawable mFocusShadowDrawable;
    /**
     * Both rects are filled in onFinishInflate from each drawable's own getPadding, so each shadow
     * extends exactly that far beyond the view.
     */
    private Rect mDefaultShadowPadding;
    private Rect mFocusShadowPadding;

    /**
     * Optional external listener, told each time the focus-in or focus-out animation ends.
     */
    private AnimatorListenerAdapter mOnAnimatorEndListener;

    public ActorSearchItemView(Context context) {
        super(context);

        mDefaultShadowDrawable = getResources().getDrawable(R.drawable.actor_search_today_bottom_shadow);
        mFocusShadowDrawable = getResources().getDrawable(R.drawable.actor_search_item_focus_shadow);
        mDefaultShadowPadding = new Rect();
        mFocusShadowPadding = new Rect();
    }

    public ActorSearchItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mDefaultShadowDrawable = getResources().getDrawable(R.drawable.actor_search_today_bottom_shadow);
        mFocusShadowDrawable = getResources().getDrawable(R.drawable.actor_search_item_focus_shadow);
        mDefaultShadowPadding = new Rect();
        mFocusShadowPadding = new Rect();
    }

    public ActorSearchItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mDefaultShadowDrawable = getResources().getDrawable(R.drawable.actor_search_today_bottom_shadow);
        mFocusShadowDrawable = getResources().getDrawable(R.drawable.actor_search_item_focus_shadow);
        mDefaultShadowPadding = new Rect();
        mFocusShadowPadding = new Rect();
    }

    private void initAnim() {
        ObjectAnimator inAnimX = ObjectAnimator.ofFloat(this, "scaleX", 1.0f, 1.1f);
        ObjectAnimator inAnimY = ObjectAnimator.ofFloat(this, "scaleY", 1.0f, 1.1f);

        mInAnim = new AnimatorSet();
        mInAnim.play(inAnimX).with(inAnimY);
        mInAnim.setDuration(150);
        // One forwarding listener serves both sets, so the external end listener fires after every
        // focus-change animation.
        ForwardingAnimatorListener listener = new ForwardingAnimatorListener();
        mInAnim.addListener(listener);



        ObjectAnimator outAnimX = ObjectAnimator.ofFloat(this, "scaleX", 1.1f, 1.0f);
        ObjectAnimator outAnimY = ObjectAnimator.ofFloat(this, "scaleY", 1.1f, 1.0f);

        mOutAnim = new AnimatorSet();
        mOutAnim.play(outAnimX).with(outAnimY);
        mOutAnim.setDuration(150);
        mOutAnim.addListener(listener);

    }


    private RequestManager getRequestManager() {
        if (mRequestManager == null) {
            // Created on first use and tied to the view's context; release nulls it, so the next
            // load builds a fresh one.
            mRequestManager = Glide.with(getContext());
        }
        return mRequestManager;
    }

    private RequestOptions getRequestOptions() {
        if (mRequestOptions == null) {
            // ARGB_8888 decoding with DiskCacheStrategy.NONE, so loads into the blur view never
            // use Glide's disk cache.
            mRequestOptions = new RequestOptions()
                            .format(DecodeFormat.PREFER_ARGB_8888)
                            .diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        return mRequestOptions;
    }

    private void drawShadow(Canvas canvas) {
        boolean hasFocus = isFocused();


        //draw default shadow
        Rect rect = new Rect();

        // The whole view's drawing rect is used, so both shadows frame the full tile.
        getDrawingRect(rect);
        // Rect local to this view.
        offsetDescendantRectToMyCoords(this, rect);

        Rect padding = mDefaultShadowPadding;
        Drawable drawable = mDefaultShadowDrawable;
        // Example: a 300 by 400 view whose drawable padding is 20 on each side gets bounds (-20,
        // -20, 320, 420).
        drawable.setBounds(new Rect(rect.left - padding.left, rect.top - padding.top,
                rect.right + padding.right,
                rect.bottom + padding.bottom));
        drawable.draw(canvas);

        // Keyed on real focus through isFocused, matching onFocusChange, not on selection.
        if (hasFocus) {
            padding = mFocusShadowPadding;
            drawable = mFocusShadowDrawable;
            drawable.setBounds(new Rect(rect.left - padding.left, rect.top - padding.top,
                    rect.right + padding.right,
                    rect.bottom + padding.bottom));
            drawable.draw(canvas);
        }

    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Shadows are painted after the children, so they sit above them.
        drawShadow(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIcon = (RecycleSafeImageView) findViewById(R.id.icon);
        mBlurImage = (ImageBlurView) findViewById(R.id.blur_image);
        mBlurImage.setForDarkBackground(getResources().getColor(R.color.blur_image_for_dark_bg_brightness));
        mName = (MarqueeTextView) findViewById(R.id.name);
        mName.setHighColor(getResources().getColor(R.color.search_item_name_highlight_color));
        mNameShadow = findViewById(R.id.name_shadow);
        mMoreInfo = (TextView)findViewById(R.id.more_info);
        mMoreInfo.getPaint().setFakeBoldText(true);
        initAnim();
        // The view listens to its own focus, so the animations follow it without outside wiring.
        setOnFocusChangeListener(this);
        // Padding must be read after the constructor has loaded the drawables and before the first
        // draw uses these rects.
        mFocusShadowDrawable.getPadding(mFocusShadowPadding);
        mDefaultShadowDrawable.getPadding(mDefaultShadowPadding);
        setClickable(true);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            mInAnim.start();
            // mName's selected state is set together with the animation, so both change on the
            // same focus event.
            mName.setSelected(true);
        } else {
            mOutAnim.start();
            mName.setSelected(false);
        }
    }

    public void release() {
        if (mRequestManager != null) {
            // clear cancels any pending Glide load into the blur view and frees its resource
            // before the manager is dropped.
            mRequestManager.clear(mBlurImage);
            mRequestManager = null;
        }
        if (mRequestOptions != null) {
            mRequestOptions = null;
        }
        // mBlurImage.release runs even when no Glide load was ever made.
        mBlurImage.release();
    }

    public void setForEllipsisInfo(String iconUrl) {
        // INVISIBLE rather than GONE keeps the name and its shadow taking up layout space, so the
        // tile does not reflow.
        mMoreInfo.setVisibility(View.VISIBLE);
        mName.setVisibility(View.INVISIBLE);
        mNameShadow.setVisibility(View.INVISIBLE);

        //无需显示图标
        mIcon.setImageDrawable(null);

        mBlurImage.setVisibility(View.VISIBLE);
        // Cross-fades the loaded image into mBlurImage using the options without disk caching.
        getRequestManager().load(iconUrl)
                .apply(getRequestOptions())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mBlurImage);
    }


    public void setIconUrl(String url) {
        //隐藏高斯模糊背景
        mBlurImage.setVisibility(View.INVISIBLE);

        // The icon is cleared first so a reused tile never shows its previous icon while the new
        // one loads, or when url is empty.
        mIcon.setImageDrawable(null);
        if (StringUtil.isNotEmpty(url)) {
            ImageLoaderManager imageLoader = ImageLoaderManager.getInstance();
            ImageRequest.Builder builder = new ImageRequest.Builder();
            builder.setImageUrl(url);
            builder.setDiskCacheStrategy(3);
            imageLoader.displayImage(getContext(), mIcon, builder.build());

        }
    }

    public void setName(String name) {
        // This only sets the text; unlike setHighlightName it does not restore visibility, so
        // after setForEllipsisInfo the name stays hidden.
        mName.setText(name);
    }


    /**
     * Passes start and end to mName.highLightKeyword, whose highlight colour was set in
     * onFinishInflate, so this must run after inflation.
     */
    public void setHighlightName(String name, int start, int end) {
        // 设置高亮
        mName.highLightKeyword(name, start, end);
        // Switching back from the setForEllipsisInfo layout: hide the more-info label and show the
        // name and its shadow again.
        mMoreInfo.setVisibility(View.INVISIBLE);
        mName.setVisibility(View.VISIBLE);
        mNameShadow.setVisibility(View.VISIBLE);
    }

    public void setOnAnimatorEndListener(AnimatorListenerAdapter listener) {
        // Passing null turns forwarding off.
        mOnAnimatorEndListener = listener;
    }

    /**
     * Forwards only onAnimationEnd and catches any exception from the external listener, so the
     * exception does not escape the animation callback.
     */
    private class ForwardingAnimatorListener extends AnimatorListenerAdapter {

        @Override
        public void onAnimationEnd(Animator animation) {
            if (mOnAnimatorEndListener != null) {
                try {
                    mOnAnimatorEndListener.onAnimationEnd(animation);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
