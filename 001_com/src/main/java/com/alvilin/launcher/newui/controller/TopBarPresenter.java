/*
 * Drives a TopBarItem from login state. LoginController calls the show methods, which only post
 * messages to a handler on the main looper, and UiHandler applies them to the view. Callers
 * therefore need not be on the UI thread. Messages from one refresh are applied in the order they
 * were sent. The constructor creates the controller and runs a first refresh. release stops the
 * controller and discards pending updates.
 */
package com.alvilin.launcher.newui.controller;

import com.alvilin.launcher.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alvilin.launcher.newui.widiget.TopBarItem;

public class TopBarPresenter implements LoginController.LoginView  {
    private TopBarItem topBar;
    private Context context;
    private LoginController loginController;
    /**
     * Bound to the main looper, so every view change runs on the UI thread.
     */
    private UiHandler handler;

    public TopBarPresenter(TopBarItem topBar,  Context context) {
        this.topBar = topBar;
        this.context = context;
        handler = new UiHandler(Looper.getMainLooper());
        // The handler must exist before this line, because refreshLoginState calls the show
        // methods straight away and they post through the handler.
        loginController = new LoginController(context, this);
        loginController.refreshLoginState();
    }

    public void resetStyle() {
        handler.sendEmptyMessage(UiHandler.MESSAGE_RESET_STYLE);
    }

    public void onAccountClick(String from) {
        loginController.onAccountClick(from);
    }

    public void onHomeClick() {
        // The fixed source makes the statistics label "主页_会员账号".
        loginController.onAccountClick("主页");
    }

    public void showAvatar(String headUrl, int loginType) {
        // A Bundle carries both values because one message has only a single obj slot for them.
        Message msg = handler.obtainMessage();
        msg.what = UiHandler.MESSAGE_SHOW_HEAD;
        Bundle data = new Bundle();
        data.putString("headurl", headUrl);
        data.putInt("loginType", loginType);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public void showVipName(String name, boolean vip) {
        Message msg = handler.obtainMessage();
        msg.what = UiHandler.MESSAGE_SHOW_VIP_NAME;
        Bundle data = new Bundle();
        data.putString("name", name);
        data.putBoolean("isVip", vip);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    public void showStatusText(String text, boolean isLogin) {
        Message msg = handler.obtainMessage();
        msg.what = UiHandler.MESSAGE_SHOW_STATUS_TEXT;
        msg.obj = text;
        handler.sendMessage(msg);
        // The flag only chooses the focused left image: login_sel2 when true, login_sel when
        // false.
        if (isLogin) {
            handler.sendEmptyMessage(UiHandler.MESSAGE_LEFT_IMAGEVIEW_LOGINED);
        } else {
            handler.sendEmptyMessage(UiHandler.MESSAGE_LEFT_IMAGEVIEW_UNLOGIN);
        }
    }

    public void showNameText(String text) {
        Message msg = handler.obtainMessage();
        msg.what = UiHandler.MESSAGE_SHOW_NAME_TEXT;
        msg.obj = text;
        handler.sendMessage(msg);
    }

    public void showIcon(int icon) {
        Message msg = handler.obtainMessage();
        msg.what = UiHandler.MESSAGE_SHOW_ICON;
        // The icon is boxed into obj and unboxed to int in handleMessage.
        msg.obj = icon;
        handler.sendMessage(msg);
    }

    /**
     * Null checks make a repeated release harmless. The controller is released first so it queues
     * nothing new, then any pending view messages are dropped.
     */
    public void release() {
        if (loginController != null) {
            loginController.release();
            loginController = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * A non-static inner class so it can reach topBar and context. Lint's handler-leak warning is
     * suppressed for it.
     */
    @SuppressLint("HandlerLeak")
    private class UiHandler extends Handler {
        public static final int MESSAGE_SHOW_NAME_TEXT = 1003;
        public static final int MESSAGE_SHOW_STATUS_TEXT = 1005;
        public static final int MESSAGE_SHOW_ICON = 1007;
        private static final int MESSAGE_RESET_STYLE = 1006;
        private static final int MESSAGE_LEFT_IMAGEVIEW_LOGINED = 1008;
        private static final int MESSAGE_LEFT_IMAGEVIEW_UNLOGIN = 1009;
        public static final int MESSAGE_SHOW_VIP_NAME = 1002;
        public static final int MESSAGE_SHOW_HEAD = 1004;

        UiHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_LEFT_IMAGEVIEW_UNLOGIN:
                    topBar.setImageResource(R.drawable.login_unsel, R.drawable.login_sel);
                    break;
                case MESSAGE_LEFT_IMAGEVIEW_LOGINED:
                    topBar.setImageResource(R.drawable.login_unsel, R.drawable.login_sel2);
                    break;
                case MESSAGE_SHOW_NAME_TEXT:
                    String text = (String) msg.obj;
                    topBar.setTextColor(new int[]{context.getResources().getColor(R.color.top_bar_text_focused_color_gray), context.getResources().getColor(R.color.top_bar_text_focused_color)}, null);
                    topBar.setText(text);
                    break;
                case MESSAGE_SHOW_ICON:
                    int icon = (int) msg.obj;
                    // A negative icon is passed as both resources. Any other value gets
                    // vip_icon_bg_style_0 as the first resource.
                    if (icon < 0 ) {
                        topBar.setIconImageViewResource(icon, icon);
                    } else {
                        topBar.setIconImageViewResource(R.drawable.vip_icon_bg_style_0, icon);
                    }
                    break;
                case MESSAGE_SHOW_STATUS_TEXT:
                    String name = (String) msg.obj;
                    // Status text uses style 0. resetStyle switches the view to style 1.
                    topBar.setStyle(0);
                    topBar.setText(name);
                    topBar.setTextColor(new int[]{context.getResources().getColor(R.color.account_name_text_color), context.getResources().getColor(R.color.account_name_text_color)}, null);
                    break;
                case MESSAGE_SHOW_VIP_NAME:
                    Bundle data = msg.getData();
                    String vipName = data.getString("name");
                    boolean isVip = data.getBoolean("isVip");
                    // Names longer than six characters keep their first four plus "..", so
                    // "abcdefg" becomes "abcd..". Names of six characters or fewer are shown
                    // whole.
                    if (!TextUtils.isEmpty(vipName) && vipName.length() > 6) {
                        vipName = vipName.substring(0, 4) + "..";
                    }
                    topBar.setTextColor(new int[]{context.getResources().getColor(R.color.account_name_text_color), context.getResources().getColor(R.color.account_name_text_color)}, null);
                    topBar.setText(vipName);
                    break;
                case MESSAGE_SHOW_HEAD:
                    Bundle headData = msg.getData();
                    String headUrl = headData.getString("headurl");
                    // Defaults to 1 when the key is missing. setLoginType receives true only for
                    // login type 1.
                    int loginType = headData.getInt("loginType", 1);
                    topBar.setImageUrl(headUrl);
                    topBar.setLoginType(loginType == 1);
                    break;
                case MESSAGE_RESET_STYLE:
                    topBar.setStyle(1);
                    break;
            }
        }
    }
}
