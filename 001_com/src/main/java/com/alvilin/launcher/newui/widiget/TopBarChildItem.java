/*
 * Builds one visual state of a top-bar button from an inflated layout holding a login photo, a
 * login badge, an icon, a background image and gradient text. A parent configures it through
 * setters. setStyle chooses which children are visible, setBg paints a rounded left-to-right
 * gradient behind them, and setImageUrl loads the photo through a lazily created image loader.
 * Every constructor inflates the layout first, so the setters can reach the child views it looks
 * up.
 */
package com.alvilin.launcher.newui.widiget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class TopBarChildItem extends ScaleLayoutParamsRelativeLayout {

    private static final String TAG = "TestTopButton";

    /**
     * These are the values setStyle accepts. Any other value leaves every child's visibility
     * unchanged.
     */
    private static final int STYLE_ONE = 0;
    private static final int STYLE_TWO = 1;
    private static final int STYLE_THREE = 2;

    private ImageView mLoginView;
    private ImageView mLoginType;
    private GradientTextView mGradientTextView;
    private ImageView mIcon;
    private ImageView mImageView;
    private ImageLoadManager mImageLoad;

    public TopBarChildItem(final Context context) {
        super(context);
        initView(context);
    }

    public TopBarChildItem(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TopBarChildItem(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * This is the corner radius used by setBg. It is read each time a background is built.
     */
    private float roundRadius = 50;

    public void initView(final Context context) {
        // Inflating with this view as root attaches the layout's children to it, so the
        // findViewById lookups below search only those children.
        LayoutInflater.from(context).inflate(R.layout.top_bar_item_child, this);
        mLoginView = (ImageView) findViewById(R.id.iv_login_photo);
        mLoginType = (ImageView) findViewById(R.id.img_topbar_login_center);
        mIcon = (ImageView) findViewById(R.id.item_btn_icon);
        mImageView = (ImageView) findViewById(R.id.item_btn_icon_bg);
        mGradientTextView = (GradientTextView) findViewById(R.id.tv_item_content);
        initData();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private GradientDrawable mDrawable;

    public void setBg(final int[] color) {
        // Each call builds a new drawable from the given colors, which act as left-to-right
        // gradient stops, and replaces the previous background.
        mDrawable =
                new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, color);
        mDrawable.setCornerRadius(roundRadius);//设置四个圆角的半径
        mDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        setBackgroundDrawable(mDrawable);
    }

    public void setFakeBoldText(final boolean isFake) {
        // Does nothing when the text view was not found in the layout.
        if (mGradientTextView == null) {
            return;
        }
        mGradientTextView.getPaint().setFakeBoldText(isFake);
    }

    public void setIconImageViewResource(final int id) {
        // An id of -1 means no icon: the drawable is cleared and the view is set to GONE so it
        // takes no layout space. Any other id is shown and made visible.
        if (id != -1) {
            mIcon.setImageResource(id);
            mIcon.setVisibility(View.VISIBLE);
        } else {
            mIcon.setImageDrawable(null);
            mIcon.setVisibility(View.GONE);
        }
    }

    public void setImageUrl(final String url) {
        // The loader is created on first use and kept for later calls.
        if (mImageLoad == null) {
            mImageLoad = new ImageLoadManager(new GlideImageLoader(getContext(),
                    2, 15));
        }
        // The photo goes into mLoginView, which setStyle makes visible only for STYLE_TWO.
        mImageLoad.load(mLoginView, url, null);
    }

    public void setImageViewResource(final int id) {
        mImageView.setImageResource(id);
    }

    public void setLoginType(final boolean isVip) {
        // isVip is passed on as the badge's selected state.
        if (mLoginType != null) {
            mLoginType.setSelected(isVip);
        }
    }

    public void setStyle(final int style) {
        // The text stays visible in every style. STYLE_ONE adds only the background image,
        // STYLE_TWO adds the photo, badge and icon, and STYLE_THREE shows the text alone.
        if (style == STYLE_ONE) {
            mLoginView.setVisibility(View.GONE);
            mLoginType.setVisibility(View.GONE);
            mIcon.setVisibility(View.GONE);
            mImageView.setVisibility(View.VISIBLE);
            mGradientTextView.setVisibility(View.VISIBLE);
        } else if (style == STYLE_TWO) {
            mLoginView.setVisibility(View.VISIBLE);
            mLoginType.setVisibility(View.VISIBLE);
            mIcon.setVisibility(View.VISIBLE);
            mImageView.setVisibility(View.GONE);
            mGradientTextView.setVisibility(View.VISIBLE);

        } else if (style == STYLE_THREE) {
            mLoginView.setVisibility(View.GONE);
            mLoginType.setVisibility(View.GONE);
            mIcon.setVisibility(View.GONE);
            mImageView.setVisibility(View.GONE);
            mGradientTextView.setVisibility(View.VISIBLE);
        }
    }

    public void setTextColor(final int[] color) {
        // A null array is ignored, so the current text gradient is kept.
        if (color != null) {
            mGradientTextView.setGradientColorForce(color);
        }
    }

    public void setTextContent(final String content) {
        mGradientTextView.setText(content);
    }


    /**
     * This overload takes a single color and passes it to the text view as its default color.
     */
    public void setTextColor(final int color) {
        mGradientTextView.setDefaultColor(color);
    }

    /**
     * Called at the end of initView. It is empty here.
     */
    public void initData() {
    }

}
