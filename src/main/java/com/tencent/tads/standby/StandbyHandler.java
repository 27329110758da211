/*
 * Advances the standby ad slideshow. Each message 1 pulls the loader's next image into the owning
 * StandbyView and posts itself again after the standby interval, or ends the ad once the loader
 * yields nothing.
 */
package com.tencent.tads.standby;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.tencent.tads.main.SLog;
import com.tencent.tads.service.AdConfig;

class StandbyHandler extends Handler {
    final StandbyView standbyView;

    StandbyHandler(StandbyView standbyView) {
        this.standbyView = standbyView;
    }

    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }
        Drawable d;

        SLog.d("StandbyView",
                "handle splash message:" + msg.what);
        switch (msg.what) {
            case 1:
                d = this.standbyView.adLoader.moveToNextandGetImgResource(true);
                if (d != null){
                    // A changed image restarts the timer. An unchanged one keeps the cycle alive
                    // only when hasPVLimit() is true or the report limit is not yet reached;
                    // otherwise no message is posted and the last image stays on screen.
                    if (d != this.standbyView.currentDrawable) {
                        this.standbyView.currentDrawable = d;
                        this.standbyView.updateMenuVisibility();
                        this.standbyView.imageSwitcher.setImageDrawable(d);
                        this.standbyView.handler.sendEmptyMessageDelayed(1,
                                AdConfig.getInstance().getStandbyInterval());
                    } else if ((this.standbyView.adLoader.hasPVLimit()) ||
                            (!this.standbyView.adLoader.isReachReportLimit())) {
                        this.standbyView.handler.sendEmptyMessageDelayed(1,
                                AdConfig.getInstance().getStandbyInterval());
                    }
                } else {
                    // A null image ends the ad through the view's listener.
                    this.standbyView.notifyAdEnd();
                }
        }
    }
}
