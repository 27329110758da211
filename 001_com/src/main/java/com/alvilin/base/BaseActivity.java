package com.alvilin.base;

import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.alvilin.base.notification.AbsPushMessage;
import com.alvilin.base.notification.HotTvPushMsg;
import com.alvilin.module.proxy.AlvilinSettingProxy;

public class BaseActivity extends FragmentActivity {

    /**
     * Static, so one flag is shared by every activity in the process, and at most one popup is
     * marked shown at a time.
     */
    private static boolean mIsPopupMsgShow = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses that return false cancel any pending push each time they resume.
        if(!allowHotTvPushMessage()) {
            // cancel hot tv push message
            AlvilinSettingProxy.getInstance().onHotTvPushCanceled();
        }
        AlvilinSettingProxy.getInstance().sendActivityStatusToService(true);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        AlvilinSettingProxy.getInstance().sendActivityStatusToService(false);
    }
    
    /**
     * judge whether a hot tv push message can be shown in the current activity.
     * @param msg The target hot tv push message. 
     * @return allow this msg to be shown in current activity or not.
     */
    public boolean checkAllowShowHotTvPushPopView(HotTvPushMsg msg) {
        return msg != null;
    }
    
    /**
     *  check current activity can receive hot tv push message or not
     */
    public boolean allowHotTvPushMessage() {
        return true;
    }
    
    /**
     * Check whether a hot tv push message need to be processed.
     * @return need to process or not
     */
    public boolean checkHotTvPushNeedProcess() {
        return AlvilinSettingProxy.getInstance().checkIfPushPopupMsgNeedProcess(this);
    }
    
    /**
     * Whether push popups of any kind may show over this activity; the same answer as
     * allowHotTvPushMessage, so a subclass overriding that one decides both.
     */
    public boolean allowPopupNotifyPushMessage() {
        return allowHotTvPushMessage();
    }

    /**
     * Whether a push notification (a live program message) may show over this activity.
     */
    public boolean allowPushNotification(AbsPushMessage msg) {
        return msg != null;
    }

    /**
     * Whether a default push popup view may show over this activity.
     */
    public boolean checkAllowShowPopupNotifyView() {
        return true;
    }

    /**
     * Lets the popup manager accept the popup that is showing, as the back key does.
     */
    public boolean checkIfPushPopupMsgNeedProcess() {
        return checkHotTvPushNeedProcess();
    }

    /**
     * Lets the popup manager take a key meant for the popup that is showing, as the menu key does.
     */
    public boolean checkIfPushPopupMsgNeedProcess(KeyEvent event) {
        return AlvilinSettingProxy.getInstance().checkIfPushPopupMsgNeedProcess(event, this);
    }

    /**
     * The user accepted a push message of any kind: heavy work stops before the target opens.
     */
    public void onPushMessageAccept(AbsPushMessage msg) {
        stopHeavyTasks();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = false;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_MENU:
            // With no break, a MENU key that needs no push handling falls through to default and
            // is dispatched as usual. Otherwise the key is consumed.
            if(checkHotTvPushNeedProcess()) return true;
        default:
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }
    
    public void onHotTvPushAccept(HotTvPushMsg msg) {
        // stop heavy tasks
        stopHeavyTasks();
    }
    
    protected void stopHeavyTasks() {
        /**
         * stop some heavy works 
         */
    }
    
    /**
     * get then entry name for hot tv push event
     * */
    public String getHotTvPushEventEnterType() {
        return "界面";
    }
    
    public static boolean getPopupMsgShowFlag() {
        return mIsPopupMsgShow;
    }
    
    public static void cancelPopupMsgShowFlag() {
        mIsPopupMsgShow = false;
    }
    
    /**
     * Check-and-set: returns true only to the caller that moves the flag from false to true. The
     * do-while(false) lets break skip the set.
     */
    public static boolean checkToSetPopupMsgShowFlag() {
        boolean result = false;
        do {
            if(mIsPopupMsgShow) break;
            result = true;
            mIsPopupMsgShow = true;
        } while(false);
        return result;
    }
}
