/*
 * Runs a stepwise network diagnosis display that checks the router, then the external network,
 * then the service, then the speed. startCheck starts the logo animation and marks the router item
 * as checking. Each result callback then either marks its item normal and sets the next item
 * checking, or marks its item failed and shows the failure summary. showSpeed ends a fully
 * successful run with the speed text and the success summary. Callbacks must come in that order,
 * since each one only advances to the following item.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;

public class NetworkCheckMainView extends RelativeLayout {

    /**
     * These are looked up in onFinishInflate, so until then they are null and every public method
     * would throw a NullPointerException.
     */
    private FaultCheckItemView routerItem, networkItem, serviceItem, speedItem;
    private FaultCheckLogoView logoView;
    private TextView stateInfo;

    public NetworkCheckMainView(Context context) {
        super(context);
    }

    public NetworkCheckMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkCheckMainView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = (FaultCheckLogoView) findViewById(R.id.check_animation_view);
        routerItem = (FaultCheckItemView) findViewById(R.id.router_check);
        networkItem = (FaultCheckItemView) findViewById(R.id.network_check);
        serviceItem = (FaultCheckItemView) findViewById(R.id.service_check);
        speedItem = (FaultCheckItemView) findViewById(R.id.network_speed_check);
        stateInfo = (TextView) findViewById(R.id.check_state_info);
        routerItem.setStateTexts(R.string.check_item_router_checking,
                R.string.check_item_router_normal, R.string.check_item_router_fail);
        networkItem.setStateTexts(R.string.check_item_net_checking, R.string.check_item_net_nomal,
                R.string.check_item_net_fail);
        serviceItem.setStateTexts(R.string.check_item_service_checking,
                R.string.check_item_service_nomal, R.string.check_item_service_fail);
        // The speed item gets 0 as its fail text, and no code here ever sets it to fail.
        speedItem.setStateTexts(R.string.check_item_network_speed_checking,
                R.string.check_item_network_speed_nomal, 0);
    }

    public final void startCheck() {
        logoView.startAnimation();
        stateInfo.setText(R.string.network_checking);
        routerItem.setState(FaultCheckItemView.State.checking);
        hideItems();
    }

    public final void stopCheck() {
        logoView.stopAnimation();
    }

    /**
     * Common end of a run: picks the failure or success summary and resets the logo position, but
     * leaves stopping the animation to stopCheck.
     */
    private void showCheckResult(boolean checkFail) {
        if (checkFail) {
            stateInfo.setText(R.string.network_check_complete_fail);
        } else {
            stateInfo.setText(R.string.network_check_complete_normal);
        }
        logoView.resetPosition();
    }

    /**
     * 显示路由检测结果消息
     * 
     * @param result -1 fail, 1 normal
     */
    public final void onRouterResult(int result) {
        // Values other than -1 and 1 change nothing. Example: onRouterResult(1) sets the router
        // item normal and the network item checking.
        if (result == -1) {
            routerItem.setState(FaultCheckItemView.State.fail);
            showCheckResult(true);
        } else if (result == 1) {
            routerItem.setState(FaultCheckItemView.State.normal);
            networkItem.setState(FaultCheckItemView.State.checking);
        }
    }

    /**
     * 显示联通外网检测结果消息
     * 
     * @param result -1 fail, 1 normal
     */
    public final void onNetworkResult(int result) {
        if (result == -1) {
            networkItem.setState(FaultCheckItemView.State.fail);
            showCheckResult(true);
        } else if (result == 1) {
            networkItem.setState(FaultCheckItemView.State.normal);
            serviceItem.setState(FaultCheckItemView.State.checking);
        }
    }

    /**
     * 显示服务检测结果消息
     * 
     * @param result -1 fail, 1 normal
     */
    public final void onServiceResult(int result) {
        if (result == -1) {
            serviceItem.setState(FaultCheckItemView.State.fail);
            showCheckResult(true);
        } else if (result == 1) {
            serviceItem.setState(FaultCheckItemView.State.normal);
            speedItem.setState(FaultCheckItemView.State.checking);
        }
    }

    private void hideItems() {
        serviceItem.setVisibility(View.INVISIBLE);
        networkItem.setVisibility(View.INVISIBLE);
        speedItem.setVisibility(View.INVISIBLE);
    }

    /**
     * Unlike the per-step failures, this hides the later items and marks the router item failed,
     * whatever step was running.
     */
    public final void onCheckFailed() {
        hideItems();
        routerItem.setState(FaultCheckItemView.State.fail);
        showCheckResult(true);
    }

    /**
     * 显示网速检测结果消息
     */
    public final void showSpeed(double speed) {
        String speedStr;
        // Above 1000 the value is divided by 1024 and shown with two decimals, e.g. 2048 gives
        // "2.00mb/s"; otherwise it is cut to whole kb/s, e.g. 512.7 gives "512kb/s".
        if (speed > 1000) {
            speedStr = String.format("%.2f", speed / 1024) + "mb/s";
        } else {
            speedStr = (int) speed + "kb/s";
        }
        // The normal-state string is used as a format pattern for the speed text, and the result
        // replaces the speed item's normal text set in onFinishInflate.
        String spaceholder = getResources().getString(R.string.check_item_network_speed_nomal,
                speedStr);
        speedItem.setStateText(FaultCheckItemView.State.normal, spaceholder);
        showCheckResult(false);
    }

}
