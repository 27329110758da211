/*
 * Shows a screen that fetches a QR code string and renders it, and lists the already bound users
 * as a row of avatar icons that can be walked with the D-pad or tapped and unbound through a
 * dialog. AccountApi and WeixinDataStore calls run on a private HandlerThread through WorkHandler,
 * which posts results to mUiHandler on the main looper; the MSG_ constants are the codes shared by
 * both handlers. Startup chains MSG_GET_QRCODE into MSG_GET_ICONS, onResume queues a bind-state
 * check, and both that check and onPause broadcast "intent.action.BIND_WEIXIN" with the current
 * mIsBind. An incoming "intent.action.BIND_WEIXIN_TRANSFORM" broadcast can replace the icon row
 * with a user list from its extras, and onDestroy clears both handlers' queues and stops the
 * worker thread.
 */
package com.alvilin.weixin;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.AccountApi;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.qrcode.QrBitmapEncoder;
import com.google.zxing.WriterException;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.widget.CircleImageView;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import app.display.scale.ScaleUtil;
import com.alvilin.weixin.cache.WeixinDataStore;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.config.WeixinEntryHolder;
import com.alvilin.weixin.data.WeixinEntry;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.widget.UnbindDialog;

import java.util.ArrayList;
import java.util.List;

public class BindWeixinActivity extends AlvilinActivity {

    private final String TAG = "BindWeixinActivity";
    private BroadcastReceiver mBindTransformReceiver;
    /**
     * Pixel spacing computed once per instance from 12 dp through ScaleUtil; used as the right
     * margin of icon items.
     */
    private final int ICON_SPACE = ScaleUtil.dp2px(12);

    private RecycleSafeImageView mQRcodeView = null;
    private RecycleSafeImageView mBgView = null;
    private ProgressBar mQRProgressBar = null;
    private ScaleLayoutParamsLinearLayout mIconsLayout = null;
    private UnbindDialog mUnBindDialog;

    /**
     * Volatile because the worker thread writes it in MSG_GET_QRCODE while the main thread reads
     * it in MSG_SHOW_QRCODE.
     */
    private volatile String mWeixinQrcode = null;
    /**
     * Written by the worker in MSG_CHECK_BIND_STATUS and read in onPause; stays false until the
     * first check has finished.
     */
    private boolean mIsBind = false;
    /**
     * True only between onResume and onPause; volatile so the worker sees the latest value when
     * deciding whether to broadcast the bind state.
     */
    private volatile boolean mIsShowWindow = false;
    private WorkHandler mWorkHandler;
    private HandlerThread mWorkThread;
    /**
     * Codes 1, 2, 5 and 6 are handled only by WorkHandler, and 3, 4, 7 and 8 only by mUiHandler;
     * each handler ignores the other's codes.
     */
    private static final int MSG_GET_QRCODE = 1;
    private static final int MSG_GET_ICONS = 2;
    private static final int MSG_SHOW_QRCODE = 3;
    private static final int MSG_SHOW_ICONS = 4;
    private static final int MSG_CHECK_BIND_STATUS = 5;
    private static final int MSG_START_UNBIND = 6;
    private static final int MSG_END_UNBIND = 7;
    private static final int MSG_DISMISS_DIALOG = 8;
    /**
     * Assigned on the worker by MSG_GET_ICONS and on the main thread after a successful unbind.
     */
    private List<WeixinUser> mBindUsers;
    private TextView mCurrFocusName;
    private CircleImageView mCurrFocusView;
    /**
     * Index into mIconsLayout's children of the highlighted icon; mCurrFocusView and
     * mCurrFocusName are the avatar and name views of that same child and must be kept in step
     * with it.
     */
    private int mCurrFocusId = 0;
    // if true, 取消绑定时出错了
    private boolean mIsUnbindFail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // initView has to run first because it creates mWorkHandler, which handleTask uses.
        handleTask(MSG_GET_QRCODE, 0);

        // The receiver stays registered until onDestroy.
        registerMediaReceiver();
    }

    private void initView() {
        setContentView(R.layout.activity_welcome_weixin);
        mBgView = (RecycleSafeImageView)findViewById(R.id.weixin_bg_view);
        mQRcodeView = (RecycleSafeImageView)findViewById(R.id.qrcode_view);
        mQRProgressBar = (ProgressBar)findViewById(R.id.qrcode_loading);
        // The spinner is hidden only by MSG_SHOW_QRCODE, so it keeps spinning if the fetched QR
        // string is empty.
        mQRProgressBar.setVisibility(View.VISIBLE);
        mIconsLayout = (ScaleLayoutParamsLinearLayout)findViewById(R.id.weixin_icon_layout);

        // The thread is started before getLooper so its looper exists when WorkHandler is built.
        mWorkThread = new HandlerThread("WorkThread");
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());
        
        // Uses the cached ad image only when the disk cache returns a bitmap that is not recycled;
        // otherwise the default drawable is shown and preloadAdImage runs, and the preloaded image
        // is not applied to this screen.
        String adImgUrl = null;
        WeixinEntry weiXinEntry = WeixinEntryHolder.getWeixinEntry();
        if (weiXinEntry != null) {
            adImgUrl = weiXinEntry.adImageUrl;
        }        
        if(!StringUtil.isEmptyString(adImgUrl)) {
            Bitmap bitmap = ImageFetcher.getMetroFetcher(this).getBitmapFromDiskCacheImmediately(adImgUrl, true);
            if(bitmap != null && !bitmap.isRecycled()) {
                mBgView.setImageBitmap(bitmap);
            } else {
                preloadAdImage(adImgUrl);
                mBgView.setImageResource(R.drawable.weixin_bind_bg);
            }
        } else {
            mBgView.setImageResource(R.drawable.weixin_bind_bg);
        }
    }

    /**
     * Rebuilds the icon row from scratch on the main thread; a null or empty list only clears the
     * row and leaves any earlier key listener in place.
     */
    private void initWeixinIconView(List<WeixinUser> list) {
        if(mIconsLayout == null) {
            return;
        }
        mIconsLayout.removeAllViews();
        if(list != null && list.size() > 0) {
            Log.d(TAG, "initWeixinIconView  userSize = " + list.size());
            // With fewer than 5 users the layout is set to wrap_content with right gravity, so for
            // example 3 icons sit at the right; with 5 or more the layout's own params stay.
            if(list.size() < 5) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.RIGHT;
                mIconsLayout.setLayoutParams(layoutParams);
            }
            
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Touch mode is read once per rebuild; click listeners are attached only in touch
            // mode, so in D-pad mode unbinding goes through the key listener below.
            boolean isInTouchMode =  mIconsLayout.isInTouchMode(); //是否是触摸模式
            for (int index = 0; index < list.size(); index++) {
                WeixinUser info =  list.get(index);
                View item = getLayoutInflater().inflate(R.layout.layout_weixin_icon_view, null);
                ImageView icon = (ImageView)item.findViewById(R.id.weixin_icon_view);
                // The tag carries the WeixinUser that both the click listener and the Enter key
                // handler read back to open the unbind dialog.
                icon.setTag(info);//保存数据
                TextView txt = (TextView)item.findViewById(R.id.weixin_icon_name);
                txt.setText(info.nickName);
                ImageFetcher.getImageFetcher(this).loadImage(info.headImg, icon);
                if (index != list.size() - 1) {
                    params.rightMargin = ICON_SPACE;
                }
                
                item.setLayoutParams(params);
                mIconsLayout.addView(item);
                if(isInTouchMode) {  //开放触摸功能
                    item.setOnClickListener(mUserClickListener);  //重新更新数据后，需要重新增加这个监听事件
                }
            }
            // Initial focus is the last, rightmost child: with 3 users mCurrFocusId becomes 2.
            mCurrFocusId = mIconsLayout.getChildCount() - 1;
            mCurrFocusView = (CircleImageView)mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_view);
            mCurrFocusName = (TextView)mIconsLayout.getChildAt(mCurrFocusId).findViewById(R.id.weixin_icon_name);
            if(mCurrFocusView != null) {
                // Focus is shown by painting the avatar border and the name in
                // weixin_bind_focus_color; leaving focus repaints them in
                // weixin_friend_name_color.
                mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_bind_focus_color));
                mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_bind_focus_color));
            }
            mIconsLayout.requestLayout();
            mIconsLayout.setFocusable(true);
            // The layout itself takes focus so that D-pad keys reach its key listener; the
            // children are not focused individually.
            mIconsLayout.requestFocus();
            // A new listener replaces the old one on each rebuild; the child count guard covers
            // the case where a later rebuild left the row empty.
            mIconsLayout.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    try {
                        if(mIconsLayout.getChildCount() > 0) {
                            // Left on ACTION_DOWN moves one step and clamps at 0: at index 0
                            // nothing changes, at index 2 the old icon is repainted and index 1 is
                            // highlighted.
                            if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                                    if(mCurrFocusId <= 0) {
                                        mCurrFocusId = 0;
                                    } else {
                                        if(mCurrFocusView != null) {
                                            mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_friend_name_color));
                                            mCurrFocusName.setTextColor(
                                                    getResources().getColor(R.color.weixin_friend_name_color));
                                        }
                                        mCurrFocusId--;
                                        mCurrFocusView = (CircleImageView)mIconsLayout.getChildAt(mCurrFocusId).
                                                findViewById(R.id.weixin_icon_view);
                                        mCurrFocusName = (TextView)mIconsLayout.getChildAt(mCurrFocusId).
                                                findViewById(R.id.weixin_icon_name);
                                        if(mCurrFocusView != null && mCurrFocusName != null) {
                                        mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_bind_focus_color));
                                        mCurrFocusName.setTextColor(
                                                getResources().getColor(R.color.weixin_bind_focus_color));
                                        }
                                    }
                                }
                            } else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                                    // Right clamps at the last index: with 3 children, index 2
                                    // stays 2 and no colors change.
                                    if(mCurrFocusId >= mIconsLayout.getChildCount() - 1) {
                                        mCurrFocusId = mIconsLayout.getChildCount() - 1;
                                    } else {
                                        if(mCurrFocusView != null) {
                                            mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_friend_name_color));
                                            mCurrFocusName.setTextColor(
                                                    getResources().getColor(R.color.weixin_friend_name_color));
                                        }
                                        mCurrFocusId++;
                                        mCurrFocusView = (CircleImageView)mIconsLayout.getChildAt(mCurrFocusId).
                                                findViewById(R.id.weixin_icon_view);
                                        mCurrFocusName = (TextView)mIconsLayout.getChildAt(mCurrFocusId).
                                                findViewById(R.id.weixin_icon_name);
                                        if(mCurrFocusView != null) {
                                        mCurrFocusView.setBorderColor(getResources().getColor(R.color.weixin_bind_focus_color));
                                        mCurrFocusName.setTextColor(getResources().getColor(R.color.weixin_bind_focus_color));
                                        }
                                    }
                                }
                            } else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                                // Center or Enter opens the dialog for the user tagged on the
                                // focused avatar; mIsUnbindFail is reset so OK starts a new unbind
                                // rather than closing the dialog.
                                if(event.getAction() == KeyEvent.ACTION_DOWN && mCurrFocusView != null) {
                                    //弹出解除绑定框
                                    mIsUnbindFail = false;
                                    WeixinUser taginfo = (WeixinUser)mCurrFocusView.getTag();
                                    if(taginfo != null) {
                                        showUnbindDialog(taginfo);
                                    }
                                }
                            }
                            // Every key returns false, so the event is never consumed and other
                            // handlers such as Back still receive it.
                            return false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Finds the avatar inside the clicked item and reads its tag; a missing view or wrong tag type
     * is caught and logged, leaving info null so no dialog opens.
     */
    private View.OnClickListener mUserClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            mIsUnbindFail = false;
            WeixinUser info = null;
            try {
                ImageView icon = (ImageView)arg0.findViewById(R.id.weixin_icon_view);
                info = (WeixinUser)icon.getTag();//取得数据
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(info != null) {
                showUnbindDialog(info);
            }
        }
    };

    /**
     * Removing pending copies of the same code first coalesces repeated requests: two onResume
     * calls before the worker runs produce a single bind check.
     */
    private void handleTask(int msg, long delay) {
        mWorkHandler.removeMessages(msg);
        mWorkHandler.sendEmptyMessageDelayed(msg, delay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before queueing the check so the worker's broadcast is allowed.
        mIsShowWindow = true;
        handleTask(MSG_CHECK_BIND_STATUS, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared first, so a bind check that finishes after this point sees false and does not
        // broadcast.
        mIsShowWindow = false;
        // Reports the last known mIsBind and marks the window hidden through isShowWeixinWindow,
        // an extra the worker's broadcast leaves out.
        Intent intent = new Intent("intent.action.BIND_WEIXIN");
        intent.putExtra("isBindWeixin", mIsBind);
        intent.putExtra("isShowWeixinWindow", false);
        sendBroadcast(intent);
    }

    /**
     * Listens only for the transform action; the receiver is kept in a field so onDestroy can
     * unregister it.
     */
    private void registerMediaReceiver() {
        mBindTransformReceiver = new WeixinBindTransformReceiver();
        IntentFilter filterTransform = new IntentFilter(
                "intent.action.BIND_WEIXIN_TRANSFORM");
        registerReceiver(mBindTransformReceiver, filterTransform);
    }

    private void unregisterMediaReceiver() {
        if (mBindTransformReceiver != null) {
            unregisterReceiver(mBindTransformReceiver);
        }
    }

    private final class WeixinBindTransformReceiver extends
            BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
          // If the list extra is missing the list is null, and initWeixinIconView then just clears
          // the row.
          if ("intent.action.BIND_WEIXIN_TRANSFORM".equals(intent
                    .getAction())) {
              ArrayList<WeixinUser> users = intent
                    .getParcelableArrayListExtra ("weixinBindUsers");
              initWeixinIconView(users);
              Log.d(TAG, "WeixinBindTransformReceiver~~~~~~");
          }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterMediaReceiver();
        
        // Dropping queued messages keeps either handler from acting after destroy; quit stops the
        // worker looper, while a message already running still finishes.
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
        }
        if(mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if(mWorkThread != null) {
            mWorkThread.quit();
        }
    }

    /**
     * Bound to the main looper explicitly, so its messages are handled on the main thread
     * whichever thread sends them.
     */
    @SuppressLint("HandlerLeak")
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_QRCODE:
                    if (mQRProgressBar != null && mQRProgressBar.getVisibility() == View.VISIBLE) {
                        mQRProgressBar.setVisibility(View.GONE);
                    }
                    try {
                        // Encodes the current mWeixinQrcode with the argument 200; on
                        // WriterException the QR view keeps its old image while the spinner is
                        // already hidden.
                        Bitmap imgBitmap = QrBitmapEncoder.encodeBitmap(mWeixinQrcode, 200);
                        mQRcodeView.setImageBitmap(imgBitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                    break;
                case MSG_SHOW_ICONS:
                    //根据获取的用户信息 显示用户头像
                    List<WeixinUser> users = (ArrayList<WeixinUser>)msg.obj;
                    initWeixinIconView(users);
                    break;
                case MSG_END_UNBIND:
                    // msg.obj is the Boolean result posted by MSG_START_UNBIND.
                    boolean isSuccess = (Boolean)msg.obj;
                    if(isSuccess) {
                        // Rebuilds from WeixinDataStore, which the worker already updated before
                        // posting this message.
                        mBindUsers = WeixinDataStore.getInstance(BindWeixinActivity.this).getBoundUsers();
                        initWeixinIconView(mBindUsers);
                    }
                    // The dialog shows the result; on success it closes 100 ms later, on failure
                    // mIsUnbindFail makes the next OK press just close it.
                    if(mUnBindDialog != null && mUnBindDialog.isShowing()) {
                        mUnBindDialog.setUnbindSuccess(isSuccess);
                        if(isSuccess) {
                            mUiHandler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 100);
                        } else {
                            mIsUnbindFail = true;
                        }
                    }
                    break;
                case MSG_DISMISS_DIALOG:
                    if(mUnBindDialog != null && mUnBindDialog.isShowing()) {
                        mUnBindDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private final class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The icon fetch is queued after the QR fetch whether or not the QR string was
                // empty.
                case MSG_GET_QRCODE:
                    mWeixinQrcode = AccountApi.getWeixinQrcode(BindWeixinActivity.this);
                    if(!StringUtil.isEmptyString(mWeixinQrcode)) {
                        mUiHandler.sendEmptyMessage(MSG_SHOW_QRCODE);
                    }
                    removeMessages(MSG_GET_ICONS);
                    sendEmptyMessage(MSG_GET_ICONS);
                    break;
                case MSG_GET_ICONS:
                    mBindUsers = AccountApi.getWeixinUsers(BindWeixinActivity.this);
                    // A null or empty result posts nothing, so the existing row stays as it was.
                    if(mBindUsers != null && mBindUsers.size() > 0) {
                        Message message = SystemUtil.getMessage(MSG_SHOW_ICONS, mBindUsers, 0, 0);
                        mUiHandler.sendMessage(message);
                    }
                    break;
                case MSG_CHECK_BIND_STATUS:
                    // The result is stored even when no broadcast is sent, so onPause can still
                    // report it.
                    mIsBind = AccountApi.checkWeixinBindState(BindWeixinActivity.this, false, false);
                    if (mIsShowWindow && !isRestricted()) {
                        Intent intent = new Intent("intent.action.BIND_WEIXIN");
                        intent.putExtra("isBindWeixin", mIsBind);
                        sendBroadcast(intent);
                    }

                    break;
                case MSG_START_UNBIND:
                    // msg.obj is the user captured by the dialog's OK listener; the unbind uses
                    // its openId.
                    WeixinUser userInfo = (WeixinUser)msg.obj;
                    boolean isSuccess = false;
                    if(userInfo != null) {
                        String userId = userInfo.openId;
                        isSuccess = AccountApi.unbindWeixin(BindWeixinActivity.this, userId);
                        if(isSuccess) {//成功通知程序解绑
                            // The local store is marked unbound before MSG_END_UNBIND is posted,
                            // so the main thread's re-read already excludes this user.
                            WeixinDataStore.getInstance(BindWeixinActivity.this).updateUserBind(userId, false, userInfo);
                        }
                    }
                    // The end message is always posted, with false when the user was null or the
                    // unbind failed.
                    Message ms = SystemUtil.getMessage(MSG_END_UNBIND, isSuccess, 0, 0);
                    mUiHandler.sendMessage(ms);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * One dialog is reused; both listeners are set again on each call so OK acts on the user
     * passed this time.
     */
    private void showUnbindDialog(final WeixinUser user) {
        if (mUnBindDialog == null) {
            mUnBindDialog = new UnbindDialog(BindWeixinActivity.this);
        }
        mUnBindDialog.setOKeyListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After a failed unbind OK only closes the dialog; otherwise it switches the
                // dialog to its unbinding state and hands the user to the worker.
                if(mIsUnbindFail) {//解绑时出现异常，直接取消
                    if(mUnBindDialog != null && mUnBindDialog.isShowing()) {
                        mUnBindDialog.dismiss();
                        mIsUnbindFail = false;
                    }
                } else {
                    mUnBindDialog.setUnbindingState();
                    Message message = SystemUtil.getMessage(MSG_START_UNBIND, user,0, 0);
                    mWorkHandler.sendMessage(message);
                }
            }
        });
        mUnBindDialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                mUnBindDialog.dismiss();
            }
        });

        try {
            String nickname = user.nickName;
            // Names longer than 8 characters are cut to 8 plus "..": "abcdefghij" becomes
            // "abcdefgh..", while 8 or fewer stay unchanged.
            if(!StringUtil.isEmptyString(nickname) &&  nickname.length() > 8) {
                nickname = nickname.substring(0, 8) + "..";
            }
            mUnBindDialog.setContent(getString(R.string.weixin_unbind_dialog_title), getString(R.string.weixin_unbind_dialog_info, nickname));
            // If the dialog is already showing only its content is replaced, without calling show
            // again.
            if(!mUnBindDialog.isShowing()) {
                mUnBindDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on its own short-lived thread rather than the worker, so it does not delay queued
     * handler work; exceptions are only logged.
     */
    private void preloadAdImage(final String url) {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    ImageFetcher.getMetroFetcher(BindWeixinActivity.this).preloadImage(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        
    }
}
