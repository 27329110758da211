/*
 * Makes a focusable top-bar button from two stacked TopBarChildItem views, one showing the focused
 * look and one the unfocused look. On a focus change it fades the matching child in and the other
 * out with alpha animations. The two- and three-argument constructors read style, texts, images,
 * and two-stop text and background gradients from styled attributes, then push them into both
 * children. Later setters update both children, each with its own focused or unfocused value.
 * initView must run before initAttrs, because initAttrs writes to the children that initView looks
 * up.
 */
package com.alvilin.launcher.newui.widiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class TopBarItem extends ScaleLayoutParamsRelativeLayout implements View.OnFocusChangeListener {

    private static final String TAG ="TopBarItem";

    /**
     * Each array holds two gradient stops. initAttrs fills them, and they are passed to the
     * children's setTextColor and setBg.
     */
    private int[] mTvFocusColor = new int[2];
    private int[] mTvUnFocusColor = new int[2];
    private int[] mBgFocusColor = new int[2];
    private int[] mBgUnFocusColor = new int[2];

    private TopBarChildItem mFocusState;
    private TopBarChildItem mUnFocusState;
    /**
     * These are string resource ids for the two texts. They stay 0 until initAttrs reads them.
     */
    private int mUnFocusString;
    private int mFocusString;
    private int mUnFocusResourceId;
    private int mFocusResourceId;
    private int style;

    /**
     * This constructor skips initAttrs, so the children keep their inflated defaults until the
     * setters are called.
     */
    public TopBarItem(final Context context) {
        super(context);
        initView(context);
    }

    public TopBarItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        initAttrs(context, attrs, 0);
    }

    public TopBarItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttrs(context, attrs, defStyleAttr);
    }


    /**
     * Alpha goes from 0 to 1 over 300 ms when fading in, and back from 1 to 0 when fading out.
     */
    private float ALPHA_START = 0.0f;
    private float ALPHA_END = 1f;
    private int DURATION = 300;
    private Animation animationIn;
    private Animation animationOut;

    /**
     * 淡入动画
     */
    private void fadeIn(final View view) {
        // The animation object is created once and reused. Each call resets its duration, starts
        // it on the given view, and then attaches a new FocusFadeInListener for that view.
        if (animationIn == null) {
            animationIn = new AlphaAnimation(ALPHA_START, ALPHA_END);
        }
        animationIn.setDuration(DURATION);
        view.startAnimation(animationIn);
        animationIn.setAnimationListener(new FocusFadeInListener(this, view));
    }

    /**
     * 淡出动画
     */
    private void fadeOut(final View view) {
        // Works like fadeIn, with the alpha range reversed and a FocusFadeOutListener attached.
        if (animationOut == null) {
            animationOut = new AlphaAnimation(ALPHA_END, ALPHA_START);
        }
        animationOut.setDuration(DURATION);
        view.startAnimation(animationOut);
        animationOut.setAnimationListener(new FocusFadeOutListener(this, view));
    }


    private void initAttrs(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        // defStyleAttr is passed through, and the default style resource is 0.
        final TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.TopBarItem,
                defStyleAttr, 0);

        if (array != null) {
            // Attributes are read by raw index into the styleable array. A missing style defaults
            // to 0, which is the first style TopBarChildItem accepts.
            style = array.getInt(6, 0);
            mFocusString = array.getResourceId(9, 0);
            mUnFocusString = array.getResourceId(12, 0);
            // For each gradient, the higher index becomes stop 0 and the lower index stop 1. For
            // example, text index 8 fills mTvFocusColor[0] and index 7 fills mTvFocusColor[1].
            final int tvFocusColor0 = array.getInt(8, 0);
            final int tvFocusColor1 = array.getInt(7, 0);
            final int tvUnFocusColor0 = array.getInt(11, 0);
            final int tvUnFocusColor1 = array.getInt(10, 0);
            mTvFocusColor[0] = tvFocusColor0;
            mTvFocusColor[1] = tvFocusColor1;
            mTvUnFocusColor[0] = tvUnFocusColor0;
            mTvUnFocusColor[1] = tvUnFocusColor1;

            mFocusResourceId = array.getResourceId(4, 0);
            mUnFocusResourceId = array.getResourceId(5, 0);

            final int bgFocusColor0 = array.getInt(1, 0);
            final int bgFocusColor1 = array.getInt(0, 0);
            final int bgUnFocusColor0 = array.getInt(3, 0);
            final int bgUnFocusColor1 = array.getInt(2, 0);
            mBgFocusColor[0] = bgFocusColor0;
            mBgFocusColor[1] = bgFocusColor1;
            mBgUnFocusColor[0] = bgUnFocusColor0;
            mBgUnFocusColor[1] = bgUnFocusColor1;
        }


        // The style is applied first. Then each child gets its own text, image, text gradient and
        // background from the matching focused or unfocused values.
        mFocusState.setStyle(style);
        mUnFocusState.setStyle(style);

        mFocusState.setTextContent(getResources().getString(mFocusString));
        mFocusState.setImageViewResource(mFocusResourceId);
        mFocusState.setTextColor(mTvFocusColor);
        mFocusState.setBg(mBgFocusColor);

        mUnFocusState.setTextContent(getResources().getString(mUnFocusString));
        mUnFocusState.setImageViewResource(mUnFocusResourceId);
        mUnFocusState.setTextColor(mTvUnFocusColor);
        mUnFocusState.setBg(mBgUnFocusColor);

    }

    public void initView(final Context context) {
        // Both children are found by id right after inflation, and the item registers itself as
        // its own focus listener.
        LayoutInflater.from(context).inflate(R.layout.top_bar_item, this);
        mFocusState = (TopBarChildItem) findViewById(R.id.item_btn_main_on);
        mUnFocusState = (TopBarChildItem) findViewById(R.id.item_btn_main_off);
        setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(final View v, final boolean hasFocus) {
        // Both animations start together with the same duration, so the two stacked children
        // cross-fade.
        if (hasFocus) {
            fadeIn(mFocusState);
            fadeOut(mUnFocusState);
        } else {
            fadeIn(mUnFocusState);
            fadeOut(mFocusState);
        }
    }

    /**
     * Paired setters take the unfocused value first and the focused value second.
     */
    public void setBackgroundRes(final int[] unFocus, final int[] focus) {
        mFocusState.setBg(focus);
        mUnFocusState.setBg(unFocus);
    }

    public void setIconImageViewResource(final int unFocus, final int focus) {
        mFocusState.setIconImageViewResource(focus);
        mUnFocusState.setIconImageViewResource(unFocus);
    }

    public void setImageResource(final int unFocus, final int focus) {
        mFocusState.setImageViewResource(focus);
        mUnFocusState.setImageViewResource(unFocus);
    }

    public void setImageUrl(final String url) {
        // The same URL is loaded into both children, and each child uses its own loader.
        mFocusState.setImageUrl(url);
        mUnFocusState.setImageUrl(url);
    }

    public void setLoginType(final boolean isVip) {
        mUnFocusState.setLoginType(isVip);
        mFocusState.setLoginType(isVip);
    }

    /**
     * Replaces the style read from attributes on both children.
     */
    public void setStyle(final int style) {
        mFocusState.setStyle(style);
        mUnFocusState.setStyle(style);
    }

    public void setText(final String text) {
        mFocusState.setTextContent(text);
        mUnFocusState.setTextContent(text);
    }

    /**
     * A null array is ignored by the child, which keeps its current text gradient.
     */
    public void setTextColor(final int[] unFocus, final int[] focus) {
        mUnFocusState.setTextColor(unFocus);
        mFocusState.setTextColor(focus);

    }
}
