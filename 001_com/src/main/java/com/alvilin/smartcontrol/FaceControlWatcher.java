/*
 * Connects a system detection service to in-app listeners through broadcasts. A single shared
 * instance owns a receiver for the detect-state action. updatePlayRegistration registers that
 * receiver and asks the service to start detecting, or it sends a stop request and unregisters the
 * receiver. Each received state is stored in mDetectState and pushed to every registered
 * FaceControlListener. Registration and outgoing broadcasts first check the user setting and
 * device support, and they only log when either check fails.
 */
package com.alvilin.smartcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.util.LogUtil;

import shared.util.text.helper.LogHelper;

import java.util.ArrayList;
import java.util.List;

public class FaceControlWatcher implements FaceControlObservable {
    /**
     * Tracks whether this instance's receiver is currently registered, so unregistering is only
     * attempted after a matching register.
     */
    private boolean mIsRegistered = false;
    /**
     * Last value of the detect_state extra, or 0 if the extra was absent.
     */
    private int mDetectState;
    private IntentFilter mIntentFilter;
    private List<FaceControlListener> mListeners;
    private SmartPlayBroadcastReceiver mReceiver;

    private FaceControlWatcher() {
        if (this.mListeners == null) {
            this.mListeners = new ArrayList();
        }
        if (this.mReceiver == null) {
            this.mReceiver = new SmartPlayBroadcastReceiver();
        }
        if (this.mIntentFilter == null) {
            this.mIntentFilter = new IntentFilter();
            this.mIntentFilter.addAction("com.alvilin.intent.action.DETECT_STATE");
        }
        Log.d("dev", "Process.init BroadcastReceiver and IntentFilter");
    }

    /**
     * Support needs two things. First, the persist.sys.media.camera.detect system property must
     * read as exactly 1. Second, DeviceCompatibilitySetting.findFeature must match against the
     * online parameter that lists supported devices. SystemProperties is reached by reflection,
     * and any failure there leaves the value at 0, so the device counts as unsupported.
     */
    public static boolean isSupported() {
        int isSupport = 0;
        try {
            isSupport = (Integer) Class.forName("android.os.SystemProperties").getMethod(
                    "getInt",
                    String.class,
                    int.class)
                    .invoke(null, "persist.sys.media.camera.detect", 0);
            Log.d("dev", "FaceControlWatcher.checkSmartPlaySupport() - is support = " + isSupport);
        } catch (Exception e) {
            Log.e("dev", LogHelper.newBuilder("FaceControlWatcher.checkSmartPlaySupport() - error msg: ")
                    .append(e.getMessage()).toString());
            e.printStackTrace();
        }
        boolean hasSupport = isSupport == 1;
        Log.d("dev", LogHelper.newBuilder("Process.checkSmartPlaySupport - hasSupport = ").append(hasSupport)
                .toString());
        if (hasSupport) {
            String features = OnlineParamsLoader.getString("face_control_play_state_support_devices",
                    "");
            boolean result = DeviceCompatibilitySetting.findFeature(features);
            StringBuilder builder = LogHelper.newBuilder("FaceControlWatcher.support - MODEL = ");
            LogHelper.appendAll(builder, Build.MODEL, " ,param = ", features, " ,result = ");
            LogUtil.d("dev", builder.append(result).toString());
            if (result) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * A stored config value of 0 means the user has the feature switched on; any other value turns
     * it off.
     */
    private boolean isFaceControlEnabled(Context context) {
        int videoSmartControlSwitch = AppSetting.getVideoSmartControlConfig(context);
        boolean isSetEnable =
                videoSmartControlSwitch == 0;
        Log.d("dev", LogHelper.newBuilder("Set enable FaceControl: ").append(isSetEnable).toString());
        return isSetEnable;
    }

    public static FaceControlWatcher getInstance() {
        if (SingletonHolder.INSTANCE == null) {
            SingletonHolder.INSTANCE = new FaceControlWatcher();
        }
        return SingletonHolder.INSTANCE;
    }

    public void addListener(FaceControlListener listener) {
        if (this.mListeners == null) {
            return;
        }
        this.mListeners.add(listener);
    }

    /**
     * Removing a listener that is absent, or removing from an empty list, changes nothing.
     */
    public void removeListener(FaceControlListener listener) {
        List<FaceControlListener> list = this.mListeners;
        if (list != null && !list.isEmpty()) {
            this.mListeners.remove(listener);
        }
    }

    /**
     * Each listener receives the same stored state, in the order the listeners were added.
     */
    public void notifyListeners() {
        List<FaceControlListener> list = this.mListeners;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < this.mListeners.size(); i++) {
                this.mListeners.get(i).update(this.mDetectState);
            }
        }
    }

    /**
     * Nothing happens unless the user setting is on and the device is supported. Registering sets
     * the flag, attaches the receiver and broadcasts detect action 2. Unregistering only runs
     * while the flag is set; it broadcasts detect action 1 before detaching the receiver.
     */
    public void updatePlayRegistration(Context context, boolean register) {
        if (!isFaceControlEnabled(context)) {
            Log.d("dev", "User close FaceControl function.");
        } else if (isSupported()) {
            if (register) {
                this.mIsRegistered = true;
                context.registerReceiver(this.mReceiver, this.mIntentFilter);
                // The receiver is attached before the start request goes out, so a state reply
                // sent right after it can already be received.
                getInstance().sendDetectBroadcast(context, 2);
                Log.d("dev", "register FaceControl play Broadcast Receiver.");
            } else if (this.mIsRegistered) {
                this.mIsRegistered = false;
                getInstance().sendDetectBroadcast(context, 1);
                context.unregisterReceiver(this.mReceiver);
                Log.d("dev", "unregister FaceControl play Broadcast Receiver.");
            } else {
                Log.d("dev", "register state is false, should`t unregister FaceControl play Broadcast Receiver.");
            }
        } else {
            Log.d("dev", "Device is not support FaceControl play.");
        }
    }

    /**
     * Sends the detect action through the application context, with the caller's action code in
     * the detect_action extra. The same enable and support checks as registration apply, so
     * nothing is sent when either fails.
     */
    public void sendDetectBroadcast(Context context, int action) {
        if (!isFaceControlEnabled(context)) {
            Log.d("dev", "User close FaceControl function.");
        } else if (isSupported()) {
            Intent intent = new Intent();
            intent.setAction("com.alvilin.intent.action.DETECT");
            intent.putExtra("detect_action", action);
            context.getApplicationContext().sendBroadcast(intent);
            Log.d("dev", "Process.sendDetectBroadcast - FaceControl action = " + action);
        } else {
            Log.i("dev", "Device not support.");
        }
    }

    /**
     * Holds the shared instance, which the JVM creates when this class is first loaded by
     * getInstance.
     */
    private static class SingletonHolder {
        private static FaceControlWatcher INSTANCE = new FaceControlWatcher();

        private SingletonHolder() {
        }
    }

    /**
     * As an inner class, it writes the outer instance's state and notifies that instance's
     * listeners directly.
     */
    public class SmartPlayBroadcastReceiver extends BroadcastReceiver {
        public SmartPlayBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The user setting is checked again on every broadcast, so switching the feature off
            // stops updates even while the receiver stays registered.
            if (!isFaceControlEnabled(context)) {
                Log.d("dev", "User close FaceControl function.");
                return;
            }
            FaceControlWatcher.this.mDetectState = intent.getIntExtra("detect_state", 0);
            FaceControlWatcher.this.notifyListeners();
            Log.d("dev", "SmartPlayBroadcastReceiver.onReceive() - FaceControl detectState = "
                    + FaceControlWatcher.this.mDetectState);
            LogHelper.appendAndLog(new StringBuilder().append("Process.BroadcastReceive - detectState = "),
                    FaceControlWatcher.this.mDetectState, "dev");
        }
    }
}
