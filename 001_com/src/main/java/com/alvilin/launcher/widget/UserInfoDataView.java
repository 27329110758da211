/*
 * A tile that shows the signed-in user's face, nickname and VIP medal, or an image background when
 * nobody is signed in. While attached, it listens to AccountManager for login and VIP changes and
 * posts checkLoginState to its message queue. That check resets the background and the three views
 * from the current account. setData stores the item and runs the same check, and onDraw falls back
 * to retryDrawBackground when the background is missing or its bitmap is recycled.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.ktcp.vipsdk.AccountBaseInfo;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.common.widget.SafeBitmapDrawable;
import com.alvilin.critical.account.AccountManager;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.livevideo.R;

/**
 * Item for user info.
 * 
 */
public class UserInfoDataView extends ScaleLayoutParamsRelativeLayout implements AccountManager.LoginStatusListener {
    private static final String TAG = "UserInfoDataView";

    private ImageView mUserFace;
    private ImageView mStarIcon;
    private TextView mUserName;

    /**
     * Supplies the background image used when no user is signed in.
     */
    private ItemData mData;
    
    public UserInfoDataView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserInfoDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserInfoDataView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mUserFace = (ImageView) findViewById(R.id.user_face);
        mStarIcon = (ImageView) findViewById(R.id.user_icon_member_medal);
        mUserName = (TextView) findViewById(R.id.user_name);
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 监听登录状态的回调
        AccountManager.addLoginStatusListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // 取消监听登录状态的回调
        AccountManager.removeLoginStatusListener(this);
    }

    private void checkLoginState() {
        //now BG
        retryDrawBackground();
        // The background has just been reset to match the login state; a login counts only when
        // account info is also available.
        if (AccountManager.isLoggedIn() && AccountManager.getAccountInfo() != null) {
            AccountBaseInfo baseInfo = AccountManager.getAccountInfo();
            mUserFace.setVisibility(View.VISIBLE);
            mUserName.setVisibility(View.VISIBLE);
            // The face loads through the user-info fetcher, separate from the metro fetcher used
            // for backgrounds.
            ImageFetcher.getUserInfoImageFetcher(getContext()).loadImage(baseInfo.face, mUserFace);
            mUserName.setText(baseInfo.nick);
            // Cinema VIP is checked first, so an account that is both shows only the cinema medal.
            if (AccountManager.isCinemaVip()) {
                mStarIcon.setImageResource(R.drawable.vip_metal_qi_e_ying_yuan);
                mStarIcon.setVisibility(View.VISIBLE);
            } else if (AccountManager.isTheaterVip()) {
                mStarIcon.setImageResource(R.drawable.vip_metal_ding_ji_ju_chang);
                mStarIcon.setVisibility(View.VISIBLE);
            } else {
                mStarIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // When signed out, all three views turn INVISIBLE and keep their layout space.
            mUserFace.setVisibility(View.INVISIBLE);
            mUserName.setVisibility(View.INVISIBLE);
            mStarIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setData(ItemData data) {
        if (data == null) {
            return;
        }

        mData = data;
        // Runs the check at once instead of waiting for a login callback.
        checkLoginState();
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getBackground();
        if (d != null) {
            // A bitmap background draws only while its bitmap exists and is not recycled;
            // otherwise the background is chosen again.
            if (d instanceof SafeBitmapDrawable || d instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
                if (bitmap != null && !bitmap.isRecycled()) {
                    super.onDraw(canvas);
                } else {
                    retryDrawBackground();
                }
            } else {
                super.onDraw(canvas);
            }
        } else {
            retryDrawBackground();
        }
    }
    
    private void retryDrawBackground() {
        // Signed in, the tile takes a plain color and no image is fetched; signed out, the
        // placeholder is set and the item's background reloaded.
        if (AccountManager.isLoggedIn() && AccountManager.getAccountInfo() != null) {
            setBackgroundResource(R.color.user_login_bg);
        } else {
            setBackgroundResource(R.drawable.metro_page_background);
            if (mData != null) {
                ImageFetcher.getMetroFetcher(getContext()).loadImage(mData.background, mData.defBackground, this, R.drawable.launcher_bg_blue, true, false, false);
            }
        }
    }

    @Override
    public void onLoginStatusChange(boolean isLogin) {
        LogUtil.d(TAG, "onLoginStatusChange@@@@@@@@@@@@@@@@@");
        // The check is posted to the view's message queue rather than run inside the callback.
        post(new Runnable() {
            @Override
            public void run() {
                checkLoginState();
            }
        });
    }

    @Override
    public void onVipStatusChange() {
        // A VIP change reruns the same check so the medal follows the new status.
        post(new Runnable() {
            @Override
            public void run() {
                checkLoginState();
            }
        });
    }
    
    /**
     * Expiry changes nothing here; the view updates only on login or VIP callbacks.
     */
    @Override
    public void onLoginStatusExpired(){
        
    }
}
