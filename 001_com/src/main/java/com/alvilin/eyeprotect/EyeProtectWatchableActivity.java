/*
 * Shows a screen with a QR code supplied by the backend eye-protect service, and closes itself
 * once the backend reports the feature enabled. When the backend service binds, the activity
 * registers a binder callback and sends an action. The callback methods run off the UI thread, so
 * they only store data and post messages to UiHandler. UiHandler then draws the QR image or
 * finishes the activity with a slide animation. The callback is unregistered when the service
 * unbinds.
 */
package com.alvilin.eyeprotect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Html;

import com.alvilin.backend.EyeProtectCallback;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.qrcode.QrBitmapEncoder;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.datacenter.statistic.custom.EyeProtectStatistics;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;
import com.alvilin.ui.widget.ScaleTextView;

import java.lang.ref.WeakReference;

public class EyeProtectWatchableActivity extends AlvilinActivity {
    private final static String TAG = "EyeProtectWatchableActivity";

    public static final int MSG_SHOW_QRCODE = 1;
    public static final int MSG_FINISH_SELF = 3;

    private ScaleTextView mWeixinOperateText;
    private RecycleSafeImageView mQRcodeView;

    private String mEyeProtectQrcode;

    /**
     * The handler holds the activity weakly, so messages still queued do not keep a finished
     * activity in memory.
     */
    private UiHandler mUiHandler = new UiHandler(this);

    static final class UiHandler extends Handler {
        WeakReference<EyeProtectWatchableActivity> activityRef;

        public UiHandler(EyeProtectWatchableActivity activity) {
            this.activityRef = new WeakReference<EyeProtectWatchableActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            EyeProtectWatchableActivity container = activityRef.get();
            switch (msg.what) {
                case MSG_SHOW_QRCODE:
                    // Reads the code that the callback stored just before posting this message.
                    container.setQRcodeView(container.mEyeProtectQrcode);
                    break;
                case MSG_FINISH_SELF:
                    container.finish();
                    // Called right after finish so the exit uses the bottom slide animations.
                    container.overridePendingTransition(R.anim.eyeprotect_bottom_in, R.anim.eyeprotect_bottom_out);
                    break;
            }
        }
    };

    @Override
    protected void onBindBackendService() {
        super.onBindBackendService();
        try {
            // The callback is registered before the action is sent, so it is already in place for
            // any callback the action leads to.
            mBackendService.registerEyeProtectCallback(mEyeProtectWatchableCallback);
            mBackendService.sendEyeProtectAction(259);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUnbindBackendService() {
        super.onUnbindBackendService();
        try {
            // Mirrors the registration made in onBindBackendService.
            mBackendService.unregisterEyeProtectCallback(mEyeProtectWatchableCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {

        setContentView(R.layout.layout_eye_protect_watchable);

        mQRcodeView = (RecycleSafeImageView) findViewById(R.id.eye_protect_qrcode);
        mWeixinOperateText = (ScaleTextView) findViewById(R.id.eye_protect_operate);

        mWeixinOperateText.setText(Html.fromHtml(getString(R.string.eye_protect_weixin_disable_operate)));
    }

    private void setQRcodeView(String result) {
        try {
            // Encodes at 422 scaled pixels. If encoding fails, the error is logged and the image
            // view keeps whatever it showed before.
            mQRcodeView.setImageBitmap(QrBitmapEncoder.encodeBitmap(result, ScaleUtil.scale(422)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * These methods run on a binder thread, so any UI work goes through mUiHandler.
     */
    EyeProtectCallback.Stub mEyeProtectWatchableCallback = new EyeProtectCallback.Stub() {
        @Override
        public void onStateChanged(boolean state, String qrcode) throws RemoteException {
            // The code is kept in a field rather than in the message. If two updates arrive before
            // the handler runs, both messages draw the newest code.
            mEyeProtectQrcode = qrcode;
            mUiHandler.sendEmptyMessage(MSG_SHOW_QRCODE);
        }

        // This screen ignores timer, start, disable and exit events.
        @Override
        public void onTimedChange(int type, long duration) throws RemoteException {

        }

        @Override
        public void onTimedReset(int type, long duration) throws RemoteException {
        }

        @Override
        public void onStart2() throws RemoteException {

        }

        @Override
        public void onEnable() throws RemoteException {
            // Records the statistic through the backend service, then posts the finish message.
            EyeProtectStatistics.statWatchDisable(mBackendService);
            mUiHandler.sendEmptyMessage(MSG_FINISH_SELF);
        }

        @Override
        public void onDisable() throws RemoteException {
        }

        @Override
        public void onExit() throws RemoteException {
        }
    };

}
