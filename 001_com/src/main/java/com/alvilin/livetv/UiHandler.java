/*
 * Routes integer message codes posted to this handler onto the live TV activity, so that delayed
 * or cross-thread requests run on the looper given to the constructor. These requests cover
 * showing and hiding panels, loading state, errors, channel switching, toasts and dismissing the
 * popup ad. Each case only reads or changes the activity's fields (mMainView, mController,
 * mChannelNumBuilder, mPopupAdView and others) or calls its methods. Codes with no case, such as
 * 11, 12 and 15, are dropped silently. Only codes 9, 17, 20, 22 and 23 look at the message payload
 * in arg1/arg2 or obj.
 */
package com.alvilin.livetv;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alvilin.common.entity.livetv.Channel;

import org.json.JSONObject;

class UiHandler extends Handler {
    /**
     * Every case goes through this reference; it is fixed at construction.
     */
    final TvUiActivity activity;

    /**
     * Binding to an explicit looper means handleMessage runs on that looper's thread, whichever
     * thread sends the message.
     */
    UiHandler(TvUiActivity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The detailed EPG is refreshed only while that view is visible, but the
                // controller's EPG list is pushed to the main view whenever a controller exists.
                if (this.activity.mMainView.isEpgViewVisibility()) {
                    this.activity.refreshEpgInfo();
                }
                if (this.activity.mController != null) {
                    this.activity.mMainView.setEpgs(this.activity.mController.getEpgs());
                }
                break;
            case 2:
                this.activity.showChannelPanel(false);
                break;
            case 3:
                this.activity.showEpgView();
                break;
            case 4:
                this.activity.mMainView.showOrHideEpgView(false);
                break;
            case 5:
                this.activity.showOrHideMenu(false);
                break;
            case 6:
                this.activity.hideStatusBar(false);
                break;
            case 7:
                this.activity.mMainView.showLoading();
                break;
            case 8:
                this.activity.mMainView.hideLoading();
                break;
            case 9:
                // The two error values travel in arg1 and arg2 and are passed on unchanged.
                this.activity.handleError(msg.arg1, msg.arg2);
                break;
            case 10:
                this.activity.mIsHandleNoDisplay = false;
                break;
            case 13:
                this.activity.showOrHideNavigation(false);
                break;
            case 14:
                this.activity.showOrHideNavigation(true);
                break;
            case 16:
                // Switches the decoder to type 1 first, then tells the user with the play_hw_tip
                // string.
                this.activity.changeDecoderType(1);
                TvUiActivity tvUiActivity = this.activity;
                tvUiActivity.showToast(tvUiActivity.getResources().getString(
                        R.string.play_hw_tip));
                break;
            case 17:
                // A non-String payload, including null, is ignored.
                if (msg.obj instanceof String) {
                    this.activity.showToast((String) msg.obj);
                    break;
                }
                break;
            case 18:
                this.activity.selectCurrentPosition();
                break;
            case 19:
                this.activity.onEventSessionLive();
                break;
            case 20:
                // A Channel payload switches to that channel; any other payload, including null,
                // only empties the typed channel-number buffer.
                if (msg.obj instanceof Channel) {
                    this.activity.switchChannel((Channel) msg.obj);
                    break;
                } else {
                    this.activity.mChannelNumBuilder.setLength(0);
                    break;
                }
            case 21:
                this.activity.updateAllChannels();
                break;
            case 22:
                // Statistics are recorded before playback starts, and both happen only for a
                // Channel payload.
                if ((msg.obj instanceof Channel)) {
                    this.activity.handleHomePageStatistics();
                    this.activity.startPlayChannel((Channel) msg.obj, false);
                }
                break;
            case 23:
                // Without a JSONObject payload nothing is refreshed, but control still falls
                // through, so code 23 always ends by dismissing the popup ad.
                if (msg.obj instanceof JSONObject) {
                    this.activity.refreshCarouselProgramEpg((JSONObject) msg.obj);
                }
                // falls through
            case 24:
                // Drops queued 24s so a burst of requests becomes one hide (MSG_HIDE_POPUP_ADVERTISE).
                removeMessages(24);
                this.activity.mPopupAdView.dismiss();
                break;
        }
    }
}
