/*
 * Error panel with an icon and a message that shrinks or restores its text and icon layout when
 * the player switches between full and small screen. On the first switch it captures the original
 * text size, icon size and margins and derives the small values once. Later switches reuse the
 * cached pair. mIsFull starts true, so a first call with true changes nothing.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.d.g;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

public class ErrorView extends ScaleLayoutParamsRelativeLayout {

    private View mIconView;
    private TextView mInfoView;

    private Context mContext;

    private boolean mIsFull = true; // 播放页大屏显示或者小屏显示的标记

    /**
     * Captured lazily on the first switch. Sizes are width, height; margins are left, top, right,
     * bottom.
     */
    private int[] mOriginIconSize , mSmallIconSize;
    private int[] mOriginIconMargin , mSmallIconMargin;
    /**
     * Boxed so null can mean not captured yet.
     */
    private Float mOriginTextSize , mSmallTextSize;

    public ErrorView(Context context) {
        super(context , null , 0);
        this.mContext = context;
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs , 0);
        this.mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIconView = findViewById(R.id.view_error_icon);
        mInfoView = (TextView)findViewById(R.id.view_error_info);
    }

    /**
     * 屏幕切换时，调整视频异常时界面得大小和位置。
     */
    public void onScreenModelChange(boolean isFull) {
        // 若当前状态和要设置的状态相同，则不做处理
        if ( this.mIsFull == isFull ) {
            // Repeated calls with the same mode are no-ops, so the cached originals are never
            // recaptured from already shrunk values.
            return;
        }
        this.mIsFull = isFull;

        // 设置文字大小
        if ( mOriginTextSize == null ) {
            mOriginTextSize = mInfoView.getTextSize();
            // Example: 40 px gives 40 * 574 / 1280 = 17.9375 px. A size of zero or less is kept as
            // it is.
            mSmallTextSize = mOriginTextSize <= 0 ? mOriginTextSize :
                mOriginTextSize * 574f / 1280;
        }
        mInfoView.setTextSize(TypedValue.COMPLEX_UNIT_PX, isFull ? mOriginTextSize : mSmallTextSize);

        // 调整图标的大小和margin
        ViewGroup.LayoutParams lp = mIconView.getLayoutParams();
        // Without layout params only the text size changes.
        if ( lp != null ) {
            if ( mOriginIconSize == null ) {
                mOriginIconSize = new int[2];
                mOriginIconSize[0] = lp.width;
                mOriginIconSize[1] = lp.height;

                mSmallIconSize = new int[2];
                mSmallIconSize[0] = g.scaleToSmallWidth(mOriginIconSize[0]);
                mSmallIconSize[1] = g.scaleToSmallHeight(mOriginIconSize[1]);
            }
            int[] iconSize = isFull ? mOriginIconSize : mSmallIconSize;
            lp.width  = iconSize[0];
            lp.height = iconSize[1];

            if ( lp instanceof ViewGroup.MarginLayoutParams ) {
                ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams)lp;
                if ( mOriginIconMargin == null ) {
                    // Horizontal margins use scaleToSmallWidth and vertical ones use
                    // scaleToSmallHeight, in left, top, right, bottom order.
                    mOriginIconMargin = new int[4];
                    mOriginIconMargin[0] = marginLp.leftMargin;
                    mOriginIconMargin[1] = marginLp.topMargin;
                    mOriginIconMargin[2] = marginLp.rightMargin;
                    mOriginIconMargin[3] = marginLp.bottomMargin;

                    mSmallIconMargin = new int[4];
                    mSmallIconMargin[0] = g.scaleToSmallWidth(mOriginIconMargin[0]);
                    mSmallIconMargin[1] = g.scaleToSmallHeight(mOriginIconMargin[1]);
                    mSmallIconMargin[2] = g.scaleToSmallWidth(mOriginIconMargin[2]);
                    mSmallIconMargin[3] = g.scaleToSmallHeight(mOriginIconMargin[3]);
                }
                int[] iconMargin = isFull ? mOriginIconMargin : mSmallIconMargin;
                marginLp.leftMargin = iconMargin[0];
                marginLp.topMargin = iconMargin[1];
                marginLp.rightMargin = iconMargin[2];
                marginLp.bottomMargin = iconMargin[3];
            }

            // Reassigning the mutated params makes the icon lay out again with the new size and
            // margins.
            mIconView.setLayoutParams(lp);
        }
    }

    /**
     * 设置异常时，相应的提示语。
     */
    public void setErrorInfo(String text) {
        // Before inflation finishes the text view is null and the message is dropped.
        if ( mInfoView != null ) {
            mInfoView.setText(text);
        }
    }
}
