/*
 * Shows a user's avatar, name and optional medal icon over a background image, and answers the
 * shared ContentView calls, most of which do nothing here. notify() posts message 3 to show the
 * user info from an argument map and message 4 to hide it. showUserInfo swaps the background for a
 * flat colour, and hideUserInfo restores it by reloading the URL stored by setBackground. The
 * child views and the image options builder are looked up in onFinishInflate, so every other
 * method expects inflation to have finished.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.imageloader.ImageLoadOptions;
import com.alvilin.common.imageloader.ImageLoader;
import com.alvilin.livevideo.R;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;

import java.util.Map;

/**
 * 用户信息页
 */
public class UserInfoView extends ScaleLayoutParamsRelativeLayout implements ContentView {
    private static final String TAG = "UserInfoView";

    /**
     * Map keys read by showUserInfo: name and face must be non-empty Strings, and the icon id must
     * be present as an Integer.
     */
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_FACE = "user_face";
    public static final String KEY_ICON_ID = "icon_id";

    /**
     * Last background URL passed to setBackground; hideUserInfo reloads it to replace the flat
     * colour set while user info is shown.
     */
    private String mBgUrl;
    private ImageView mBgImageView;
    private ImageView mUserFace;
    private TextView mUserName;
    private ImageView mStarIcon;
    /**
     * Shared builder whose URL is overwritten on each setBackground call before build(); it is
     * created in onFinishInflate.
     */
    private ImageLoadOptions.Builder paramsBuilder;

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 初始化 UI 控件
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBgImageView = (ImageView) findViewById(R.id.bg_image);
        mUserFace = (ImageView) findViewById(R.id.user_face);
        mStarIcon = (ImageView) findViewById(R.id.user_icon_member_medal);
        mUserName = (TextView) findViewById(R.id.user_name);
        paramsBuilder = new ImageLoadOptions.Builder();
    }

    /**
     * The 500 ms delay lets the page finish refreshing first; focus goes to the parent view, and
     * nothing happens when the parent is null or not a View.
     */
    @Override
    public void focus() {
        // 等页面刷新完毕在获取焦点
        postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewParent parent = UserInfoView.this.getParent();
                if (parent instanceof View) {
                    ((View)parent).requestFocus();
                }
            }
        }, 500);
    }

    @Override
    public void showFlag(int flag) {
        // no flag
    }

    @Override
    public boolean hasNotice() {
        return false;
    }

    @Override
    public void setBackground(String bgUrl, String subUrl, String baseUrl, boolean isShowing,
            boolean center, boolean roundCorner) {
        mBgUrl = bgUrl;
        // The result is cast to Drawable because the request is built with asDrawable(); the flags
        // other than bgUrl are not used here.
        ImageLoader.getInstance().load(getContext(), new SimpleTarget() {

            @Override
            public void onResourceReady(Object arg0, Transition arg1) {
                Drawable resource = (Drawable) arg0;
                mBgImageView.setImageDrawable(resource);
            }
        }, paramsBuilder.setUrl(bgUrl).asDrawable().build());
    }

    @Override
    public void refreshBackground(boolean isShowing, boolean isReposition) {
    }

    @Override
    public void setLabel(String label) {
        // no label
    }

    /**
     * 显示 label上的那个小框框
     *
     * @param state 1 or 0 or -1
     */
    @Override
    public void showLabel(int state) {
        // no label
    }

    @Override
    public void notify(int message, Map<String, ?> args) {
        // Message 3 shows user info and 4 hides it; every other code is ignored. Both are posted,
        // so the view changes run on the UI thread after the current call returns.
        switch (message) {
            case 3:
                post(new Runnable() {

                    @Override
                    public void run() {
                        showUserInfo(args);
                    }
                });
                break;

            case 4:
                post(new Runnable() {

                    @Override
                    public void run() {
                        hideUserInfo();
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public Object inquiry() {
        return null;
    }

    /**
     * Only the background is released; the avatar and medal keep their images.
     */
    @Override
    public void recycleBitmap() {
        // 释放图片资源
        ImageLoader.getInstance().clear(getContext(), mBgImageView);
        mBgImageView.setImageDrawable(null);
    }

    @Override
    public void changeFocus(boolean hasFocus, boolean animate) {

    }

    public void preload() {

    }

    @Override
    public void destroy() {

    }

    /**
     * A missing icon id makes the Integer unboxing throw NullPointerException, and a wrong type
     * throws ClassCastException; both are caught and nothing is shown, so callers pass 0 for no
     * medal.
     */
    private void showUserInfo(Map<String, ?> args) {
        if (CollectionUtil.isEmpty(args)) {
            return;
        }
        String userName;
        String userFace;
        int starIconId;
        try {
            userName = (String)args.get(KEY_USER_NAME);
            userFace = (String)args.get(KEY_USER_FACE);
            starIconId = (Integer)args.get(KEY_ICON_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Both name and face are required; if either is empty, the views keep their previous
        // state.
        if (StringUtil.isEmpty(userName) || StringUtil.isEmpty(userFace)) {
            return;
        }
        mUserFace.setVisibility(View.VISIBLE);
        mUserName.setVisibility(View.VISIBLE);
        // While user info is visible, the background becomes a solid colour instead of the URL
        // image.
        mBgImageView.setImageResource(R.color.user_login_bg);
        ImageLoader.getInstance().load(getContext(), mUserFace, userFace);
        mUserName.setText(userName);
        // A medal is shown only for a positive resource id; for 0 or less the star icon is left as
        // it was.
        if (starIconId > 0) {
            mStarIcon.setVisibility(View.VISIBLE);
            mStarIcon.setImageResource(starIconId);
        }
    }

    /**
     * INVISIBLE keeps the hidden views' layout space; the background is then reloaded from mBgUrl.
     */
    private void hideUserInfo() {
        mUserFace.setVisibility(View.INVISIBLE);
        mUserName.setVisibility(View.INVISIBLE);
        mStarIcon.setVisibility(View.INVISIBLE);
        setBackground(mBgUrl, null, null, true, false, false);
    }
}
