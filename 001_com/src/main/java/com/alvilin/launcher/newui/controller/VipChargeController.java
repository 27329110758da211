/*
 * Links a home-page VIP entry to PreLoadController. Construction registers for state events and
 * requests activity info, and each tip delivered on the main thread goes to the listener. release
 * unregisters and drops the listener, and after that no tips arrive.
 */
package com.alvilin.launcher.newui.controller;

import android.content.Context;

import com.alvilin.account.VideoAccountCenter;
import com.alvilin.datacenter.statistic.custom.HomePageStatistics;
import com.alvilin.launcher.R;

public class VipChargeController implements StateListener{

    private Context context;
    private VipListener listener;

    public VipChargeController(Context context, VipListener listener){
        this.context = context;
        this.listener = listener;
        PreLoadController.getInstance().addStateListener(this);
        PreLoadController.getInstance().requestActivityInfo();
    }

    public void onVipClick(String pagePositon){
        // The click is recorded as the page position and the VIP-charge label joined by an
        // underscore.
        HomePageStatistics.getInstance().onClick(pagePositon + "_" + context.getString(R.string.vip_charge));
        VideoAccountCenter.openVipCharge(context, "VipChargeController");
    }

    public void onListenerEvent(String message){
        // The listener must also implement VipEventHandler, since it is cast to that type.
        if (listener != null) {
            ((VipEventHandler) listener).onListenerEvent(message);
        }
    }

    public void release(){
        PreLoadController.getInstance().removeStateListener(this);
        this.listener = null;
    }

    public interface VipListener{
    }

}
