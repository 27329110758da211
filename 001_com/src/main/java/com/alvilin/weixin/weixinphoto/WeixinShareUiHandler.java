/*
 * Applies loader results and timed animation steps to WeixinShareActivity, dispatching on message
 * codes, several of them sent by ShareDataCallback or by the handler itself. User lists rebuild
 * the icon row, media lists fill or extend the activity's list, a user id becomes the QR code, and
 * a bind result refreshes the icons and drives the unbind dialog. The QR panel slide runs as
 * self-rescheduling 10 ms ticks that move its layout's left margin toward a bound. What it changes
 * lives in activity fields that the key listener and other activity code also use.
 */
package com.alvilin.weixin.weixinphoto;

import app.weixin.db.WeixinDao;
import com.google.zxing.WriterException;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bumptech.glide.d.g;
import com.alvilin.base.util.StringUtil;
import com.alvilin.weixin.data.WeixinUser;
import com.alvilin.weixin.weixinphoto.data.WeixinMediaData;

import java.util.List;

class WeixinShareUiHandler extends Handler {

    final WeixinShareActivity activity;

    WeixinShareUiHandler(WeixinShareActivity context, Looper looper) {
        super(looper);
        activity = context;
    }

    @Override
    public void handleMessage(Message msg) {
        // The codes run 1 to 8 in this order; ShareDataCallback sends 1, 2, 4 and 7 as literals,
        // so inserting or reordering a constant breaks that pairing.
        final int MSG_WHAT_USERS_LOADED = 1;
        final int MSG_WHAT_MEDIA_LOADED = MSG_WHAT_USERS_LOADED + 1;
        final int MSG_WHAT_PRELOAD_IMAGE = MSG_WHAT_MEDIA_LOADED + 1;
        final int MSG_WHAT_USER_ID_LOADED = MSG_WHAT_PRELOAD_IMAGE + 1;
        final int MSG_WHAT_QR_CODE_SCROLL_LEFT = MSG_WHAT_USER_ID_LOADED + 1;
        final int MSG_WHAT_QR_CODE_SCROLL_RIGHT = MSG_WHAT_QR_CODE_SCROLL_LEFT + 1;
        final int MSG_WHAT_BIND_RESULT = MSG_WHAT_QR_CODE_SCROLL_RIGHT + 1;
        final int MSG_WHAT_DISS_MISS_RICH_SCAN_REMINDER_VIEW = MSG_WHAT_BIND_RESULT + 1;
        switch (msg.what) {
            case MSG_WHAT_USERS_LOADED: {
                List<WeixinUser> userList = (List<WeixinUser>) msg.obj;
                //初始化icon布局
                if (activity.mMedias == null || activity.mMedias.size() == 0) {

                    // With no media yet, the icon row takes focus and gets mUserIconKeyListener,
                    // so D-pad keys move between user icons.
                    activity.mIsFocusIcon = true;
                    if (activity.mIconsLayout != null) {

                        activity.mIconsLayout.setOnKeyListener(activity.mUserIconKeyListener);
                    }
                }
                activity.initWeixinIconView(userList);
                // The adapter gets the users only once it already holds items; with an empty
                // adapter only the icon row is rebuilt.
                if (activity.mAdapter != null && activity.mAdapter.getCount() > 0) {
                    activity.mAdapter.setUsers(userList);
                    activity.mAdapter.notifyDataSetChanged();
                }
            }
            break;
            case MSG_WHAT_MEDIA_LOADED: {
                List<WeixinMediaData> medias = (List<WeixinMediaData>) msg.obj;
                if (medias != null && medias.size() > 0) {

                    // Later batches are inserted at index 0, ahead of the existing media, and the
                    // slide fragment is passed the number of inserted items.
                    if (activity.mMedias != null && activity.mMedias.size() != 0) {

                        List<WeixinMediaData> datas = (List<WeixinMediaData>) msg.obj;
                        activity.mMedias.addAll(0, datas);
                        if (datas.size() > 0 && activity.mSlideLayoutFragment != null && activity.mSlideLayoutFragment.isExistRotateImage()) {

                            activity.mSlideLayoutFragment.updateRotateImagePosition(datas.size());
                        }
                        if (datas.size() > 0 && activity.mSlideLayoutFragment != null && activity.mSlideLayoutFragment.isShown()) {
                            activity.mSlideLayoutFragment.updateRotateImagePosition(datas.size());
                        }
                    } else {

                        // First batch: the ad view is hidden, the menu text is shown, and the
                        // received list itself becomes mMedias.
                        activity.mAdView.setVisibility(View.GONE);
                        activity.mMenuText.setVisibility(View.VISIBLE);
                        activity.mMedias = medias;
                    }
                    if (activity.mAdapter != null) {
                        activity.mAdapter.setMediaList(activity.mMedias);
                        activity.resetScrollView();
                        // Once media exist, focus leaves the icon row.
                        activity.mIsFocusIcon = false;
                        activity.setUserFocusStatus();
                    }
                }
            }
            break;
            case MSG_WHAT_PRELOAD_IMAGE: {
                // Caches up to six items from the current position, stopping before the last
                // index: at position 10 with 14 items, items 10, 11 and 12 are cached; position 0
                // caches none.
                if (activity.mCurrSelectPosition > 0) {
                    for (int i = activity.mCurrSelectPosition; i < activity.mCurrSelectPosition + 6 && i < activity.mMedias.size() - 1; i++) {
                        if (activity.mController != null) {
                            activity.mController.cacheImage(activity.mMedias.get(i));
                        }
                    }
                }
            }
            break;
            case MSG_WHAT_USER_ID_LOADED: {
                String qrUrl = (String) msg.obj;
                if (!StringUtil.isEmpty(qrUrl) && activity.mAdapter != null) {
                    // In touch mode the adapter carries the QR text and redraws; otherwise
                    // mQrcodeView gets its bitmap set directly, and a WriterException is printed
                    // and leaves its image unchanged.
                    if (activity.mIsInTouchMode) {
                        activity.mAdapter.setQrCode(qrUrl);
                        activity.mAdapter.notifyDataSetChanged();

                    } else {
                        if (activity.mQrcodeView != null) {
                            try {

                                activity.mQrcodeView.setImageBitmap(g.createQrCode(qrUrl, 300));
                            } catch (WriterException e) {

                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            break;
            case MSG_WHAT_QR_CODE_SCROLL_LEFT: {
                // Slides the QR panel right by mAnimDistance every 10 ms until its left margin
                // reaches scrollLeftPadding, with the right margin held at -mQrCodeMarginRight;
                // reaching the bound ends the run with isShowQR set and mIsRunningAnim cleared.
                if (activity.mScrollViewLp.leftMargin >= activity.scrollLeftPadding) {
                    activity.mScrollViewLp.setMargins(activity.scrollLeftPadding, activity.topMargin, -activity.mQrCodeMarginRight, 0);
                    activity.isShowQR = true;
                    activity.isReShowing = false;
                    activity.mIsRunningAnim = false;
                    removeMessages(MSG_WHAT_QR_CODE_SCROLL_LEFT);
                    return;
                } else if (activity.mScrollViewLp.leftMargin < activity.mQrCodeMarginLeft - activity.mItemWidth) {
                    activity.mScrollViewLp.setMargins(activity.mQrCodeMarginLeft - activity.mItemWidth, activity.topMargin, -activity.mQrCodeMarginRight, 0);
                } else {

                    int nextLeft = activity.mScrollViewLp.leftMargin + activity.mAnimDistance;
                    // Each step is clamped: margin -200, distance 60 and padding 0 give -140, -80,
                    // -20, then 0 instead of 40, and the next tick finishes.
                    nextLeft = nextLeft > activity.scrollLeftPadding ? activity.scrollLeftPadding : nextLeft;
                    activity.mScrollViewLp.setMargins(nextLeft, activity.topMargin, -activity.mQrCodeMarginRight, 0);
                    activity.mQrCodeLayout.setLayoutParams(activity.mScrollViewLp);
                    // Removing pending ticks before scheduling leaves a single queued tick, so
                    // repeated triggers do not speed the slide up.
                    removeMessages(MSG_WHAT_QR_CODE_SCROLL_LEFT);
                    sendEmptyMessageDelayed(MSG_WHAT_QR_CODE_SCROLL_LEFT, 10);
                }
            }
            break;
            case MSG_WHAT_QR_CODE_SCROLL_RIGHT: {
                // Mirror of the left slide: the margin shrinks by mAnimDistance down to
                // mQrCodeMarginLeft - mItemWidth, where mRichScanReminderView is shown,
                // isReShowing set and isShowQR cleared.
                if (activity.mScrollViewLp.leftMargin <= -activity.mItemWidth + activity.mQrCodeMarginLeft) {
                    activity.mRichScanReminderView.setVisibility(View.VISIBLE);
                    activity.mScrollViewLp.setMargins(-activity.mItemWidth + activity.mQrCodeMarginLeft, activity.topMargin, -activity.mQrCodeMarginRight, 0);
                    activity.isReShowing = true;
                    activity.isShowQR = false;
                    activity.mIsRunningAnim = false;
                    removeMessages(MSG_WHAT_QR_CODE_SCROLL_RIGHT);
                    return;
                } else if (activity.mScrollViewLp.leftMargin > activity.scrollLeftPadding) {
                    activity.mScrollViewLp.setMargins(activity.scrollLeftPadding, activity.topMargin, -activity.mQrCodeMarginRight, 0);
                } else {
                    int nextLeft = activity.mScrollViewLp.leftMargin - activity.mAnimDistance;
                    // Clamped at the lower bound: with mQrCodeMarginLeft 40 and mItemWidth 300, no
                    // step goes below -260.
                    nextLeft = nextLeft < -activity.mItemWidth + activity.mQrCodeMarginLeft ? -activity.mItemWidth + activity.mQrCodeMarginLeft : nextLeft;
                    activity.mScrollViewLp.setMargins(nextLeft, activity.topMargin, -activity.mQrCodeMarginRight, 0);
                    activity.mQrCodeLayout.setLayoutParams(activity.mScrollViewLp);
                    removeMessages(MSG_WHAT_QR_CODE_SCROLL_RIGHT);
                    sendEmptyMessageDelayed(MSG_WHAT_QR_CODE_SCROLL_RIGHT, 10);
                }
            }
            break;
            case MSG_WHAT_BIND_RESULT: {
                // msg.obj is unboxed from the Boolean that ShareDataCallback sends.
                boolean result = (boolean) msg.obj;
                if (result) {
                    // On success the bound users are read back from WeixinDao and the icon row is
                    // rebuilt from them.
                    List<WeixinUser> userList = WeixinDao.getInstance(activity).getBoundUsers();
                    activity.initWeixinIconView(userList);
                }
                if (activity.mUnBindDialog != null && activity.mUnBindDialog.isShowing()) {
                    activity.mUnBindDialog.setUnbindSuccess(result);
                    // Success closes the dialog 100 ms later through code 8; failure sets
                    // mIsUnbindFail, which the key listener clears on the next center or Enter
                    // press.
                    if (result) {
                        sendEmptyMessageDelayed(MSG_WHAT_DISS_MISS_RICH_SCAN_REMINDER_VIEW, 100);
                    } else {
                        activity.mIsUnbindFail = true;
                    }
                }
            }
            break;
            case MSG_WHAT_DISS_MISS_RICH_SCAN_REMINDER_VIEW: {
                // Checked again because the dialog may already have been closed during the delay,
                // for example by UnbindCancelListener.
                if (activity.mUnBindDialog != null && activity.mUnBindDialog.isShowing()) {
                    activity.mUnBindDialog.dismiss();
                }
            }
            break;
        }
        super.handleMessage(msg);
    }

}
