/*
 * Shows a player error page inflated from a layout: an icon, a title, a tip line and a row holding
 * a retry button and a cancel button. Callers fill in the text and visibility, give each button a
 * type that picks its label, and register click and key listeners. Both buttons share one internal
 * click listener, which forwards the click to whichever caller listener is registered at click
 * time. resetLayout switches between full-screen and small-window sizing, and only full screen
 * shows the button row and gives focus to retry.
 */
package com.tencent.ktsdk.projection.activity.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.utils.QQLiveUtils;

/**
 * 播放错误页面
 */
public class PlayerErrorView extends RelativeLayout {

    private static final String TAG = "PlayerErrorView";
    
    /*
     * 重试类型
     */
    public static final int BTN_RETRY = 11;
    /*
     * 申诉类型
     */
    public static final int BTN_APPEAL = 12;
    /*
     * 取消
     */
    public static final int BTN_CANCEL = 21;
    /*
     * 反馈
     */
    public static final int BTN_FEEDBACK = 22;

    /**
     * These stay null when the view is built with a null context, so the setters that check for
     * null then do nothing.
     */
    private ImageView mErrorIcon;
    private TextView mErrorTitle;
    private TextView mErrorTip;
    private Button mRetryBtn;
    private Button mCancelBtn;
    private LinearLayout mButtonLayout;

    /**
     * Read when a click happens, so they can be set or replaced at any time after construction.
     */
    private View.OnClickListener mRetryListener = null;
    private View.OnClickListener mCancelListener = null;

    /**
     * The getters report these defaults until a setter runs; the button labels change only through
     * setRetryButtonType and setCancelButtonType.
     */
    private int mRetryBtnType = BTN_RETRY;
    private int mCancelBtnType = BTN_CANCEL;

    private View mRootView;

    public PlayerErrorView(Context context) {
        super(context);
        initView(context);
    }

    public PlayerErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PlayerErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // With a null context nothing is inflated and every view field stays null; resetLayout
        // does not check for that.
        if (null != context) {

            // A null parent means the root layout's own layout_ attributes are not applied;
            // addView then adds it with this container's default params.
            mRootView = LayoutInflater.from(context).inflate(ResHelper.getLayoutResIDByName(context, "kttv_projection_layout_player_error"), null);

            addView(mRootView);

            QQLiveUtils.setBackground(context, mRootView);

            // initialize views
            mErrorIcon = (ImageView) mRootView.findViewById(ResHelper.getIdResIDByName(context, "loading_error_image"));
            mErrorTitle = (TextView) mRootView.findViewById(ResHelper.getIdResIDByName(context, "loading_error_text"));
            mErrorTip = (TextView) mRootView.findViewById(ResHelper.getIdResIDByName(context, "loading_error_extra_text"));
            mRetryBtn = (Button) mRootView.findViewById(ResHelper.getIdResIDByName(context, "loading_error_retry_button"));
            mCancelBtn = (Button) mRootView.findViewById(ResHelper.getIdResIDByName(context, "loading_error_cancel_button"));
            mButtonLayout = (LinearLayout) mRootView.findViewById(ResHelper.getIdResIDByName(context, "loading_error_btn_layout"));

            // mClickListener is a field initializer, so it has run before the constructor body
            // calls initView and is not null here.
            mRetryBtn.setOnClickListener(mClickListener);

            mCancelBtn.setOnClickListener(mClickListener);
        }
    }

    public void showErrorView() {
        // Also forces the inflated root visible, in case its visibility was changed elsewhere.
        setVisibility(View.VISIBLE);
        if (null != mRootView) {
            mRootView.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorView() {
        // Only this container is hidden; mRootView keeps its visibility for the next show.
        setVisibility(View.GONE);
    }

    public void setErrorIconResource(int resid) {
        if (null != mErrorIcon) {
            mErrorIcon.setImageResource(resid);
        }
    }

    public void setErrorTitle(String title) {
        // A null title is ignored and the previous text stays.
        if (null != mErrorTitle && null != title) {
            mErrorTitle.setText(title);
        }
    }

    public void setErrorTitleVisible(boolean visible) {
        if (null != mErrorTitle) {
            if (visible)
                mErrorTitle.setVisibility(View.VISIBLE);
            else
                mErrorTitle.setVisibility(View.GONE);
        }
    }

    public void setErrorTip(String tip) {
        if (null != mErrorTip && null != tip) {
            mErrorTip.setText(tip);
        }
    }

    public void setErrorTipVisible(boolean visible) {
        if (null != mErrorTip) {
            if (visible)
                mErrorTip.setVisibility(View.VISIBLE);
            else
                mErrorTip.setVisibility(View.GONE);
        }
    }

    /**
     * 设置是否显示重试按钮
     * 
     * @param visible
     */
    public void setRetryButtonVisible(boolean visible) {
        if (null != mRetryBtn) {
            if (visible)
                mRetryBtn.setVisibility(View.VISIBLE);
            else
                mRetryBtn.setVisibility(View.GONE);
        }
    }

    public void setCancelButtonVisible(boolean visible) {
        if (null != mCancelBtn && visible) {
        }
    }

    /**
     * 获取当前重试按钮的类型
     * 
     * @return BTN_RETRY OR BTN_APPEAL
     */
    public int getRetryButtonType() {
        return mRetryBtnType;
    }

    /**
     * 设置重用按钮的类型
     * 
     * @param type
     */
    public void setRetryButtonType(int type) {
        if (null != mRetryBtn) {
            // The type is stored only when the button exists. A value other than BTN_RETRY or
            // BTN_APPEAL is stored but leaves the label unchanged.
            mRetryBtnType = type;
            if (type == BTN_RETRY) {
                mRetryBtn.setText(ResHelper.getStringResIDByName(getContext(), 
                		"kttv_common_player_error_page_retry_text"));
            } else if (type == BTN_APPEAL) {
                mRetryBtn.setText(ResHelper.getStringResIDByName(getContext(), 
                		"kttv_common_video_player_error_appeal"));
            }
        }
    }

    /**
     * 获取当前取消按钮的类型
     * 
     * @return BTN_CANCEL OR BTN_FEEDBACK
     */
    public int getCancelButtonType() {
        return mCancelBtnType;
    }

    /**
     * 设置取消按钮的类型
     * 
     * @param type
     */
    public void setCancelButtonType(int type) {
        if (null != mCancelBtn) {
            // Same rule as the retry button: a value other than BTN_CANCEL or BTN_FEEDBACK is
            // stored but keeps the current label.
            mCancelBtnType = type;
            if (type == BTN_CANCEL) {
                mCancelBtn.setText(ResHelper.getStringResIDByName(getContext(), "kttv_common_player_error_page_cancel_text"));
            } else if (type == BTN_FEEDBACK) {
                mCancelBtn.setText(ResHelper.getStringResIDByName(getContext(), "kttv_common_player_error_page_feedback_text"));
            }
        }
    }

    /**
     * 设置重试按钮的事件监听函数
     * 
     * @param listener
     */
    public void setRetryButtonListener(View.OnClickListener listener) {
        mRetryListener = listener;
    }

    /**
     * 设置取消按钮的事件监听函数
     * 
     * @param listener
     */
    public void setCancelButtonListener(View.OnClickListener listener) {
        mCancelListener = listener;
    }

    public void setRetryBtnOnKeyListener(OnKeyListener listener) {
        if (mRetryBtn != null) {
            mRetryBtn.setOnKeyListener(listener);
        }
    }

    public void setCancelBtnOnKeyListener(OnKeyListener listener) {
        if (mCancelBtn != null) {
            mCancelBtn.setOnKeyListener(listener);
        }
    }

    /**
     * 请求Retry焦点
     */
    public void setRetryButtonFocuse() {
        if (null != mRetryBtn) {
            mRetryBtn.requestFocus();
        }
    }

    /**
     * 请求Cancel焦点
     */
    public void setCancelButtonFocuse() {
        if (null != mCancelBtn) {
            mCancelBtn.requestFocus();
        }
    }

    /**
     * Both buttons share this listener, which compares the clicked view against each button and
     * forwards to the matching caller listener. A click with no registered listener does nothing.
     */
    private Button.OnClickListener mClickListener = new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
            // retry btn
            if (v == mRetryBtn) {
                if (null != mRetryListener) {
                    mRetryListener.onClick(v);
                }
            }
            // cancel button
            else if (v == mCancelBtn) {
                if (null != mCancelListener) {
                    mCancelListener.onClick(v);
                }
            }
        }
    };

    public void resetLayout(boolean isFullScreen, FrameLayout.LayoutParams layoutParam) {
        // Copies the icon's current size into fresh RelativeLayout params, so the
        // CENTER_HORIZONTAL rule can be added without changing the object the icon holds.
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(mErrorIcon.getLayoutParams());

        iconLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Full screen lets the icon take its natural size and uses the large title and tip sizes.
        if (isFullScreen) {
            iconLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            iconLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mErrorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(getContext(), "kttv_common_error_player_title_size")));
            mErrorTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(getContext(), "kttv_common_error_player_extra_title_size")));
        } else {
            if(layoutParam != null){
                // The small-window icon is a square scaled from the container height at 120/377;
                // for example a height of 754 gives 754 * 120 / 377 = 240 px. With no params
                // given, the copied size stays.
                iconLayoutParams.width = layoutParam.height *120/377;
                iconLayoutParams.height = iconLayoutParams.width;
            }
            mErrorTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(getContext(), "kttv_common_small_view_error_player_title_size")));
            mErrorTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(getContext(), "kttv_common_small_view_error_player_extra_title_size")));
        }
        mErrorIcon.setLayoutParams(iconLayoutParams);
        // Runs after the icon params are applied, so the button row's visibility and focus follow
        // the same mode.
        resetButtonShow(isFullScreen);
    }

    private void resetButtonShow(boolean isFullScreen){
        if (mButtonLayout != null) {

            // Only full screen shows the buttons and gives focus to retry; the small window hides
            // the whole row so it takes no input.
            if (isFullScreen) {
                mButtonLayout.setVisibility(View.VISIBLE);
                setRetryButtonFocuse();
            } else {
                mButtonLayout.setVisibility(View.GONE);
            }
        }
    }
}
