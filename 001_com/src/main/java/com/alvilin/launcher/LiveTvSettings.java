/*
 * Live TV settings screen with seven MultiValueText rows: decoder, P2P, auto start, left/right
 * key, smart decoder, smart source change and region. onCreate fills each row from string arrays
 * and the current stored value, then binds the backend service. onValueChanged finds the row by
 * reference and writes its value straight to LiveVideoPrefs or Settings.System, except the
 * decoder. A decoder change is posted to a CodecHandler on a private HandlerThread, which stops
 * playback through the backend service, saves the new decoder and notifies the backend. onDestroy
 * stops that thread and unbinds the service.
 */
package com.alvilin.launcher;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alvilin.backend.IBackendService;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.common.api.RegionApi;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.base.util.LogUtil;
import com.alvilin.launcher.util.LiveVideoPrefs;
import com.alvilin.launcher.view.MultiValueText;
import com.alvilin.livevideo.R;

/**
 * LiveTV settings activity.
 */
public class LiveTvSettings extends AlvilinActivity implements
        MultiValueText.OnValueChangedListener {

    private static final String TAG = "LiveTvSettings";

    /**
     * Settings.System key that onValueChanged writes the chosen region to; the initial region
     * shown comes from RegionApi.getRegion.
     */
    private static final String KEY_LOCAL_REGION = "key_local_region";

    // service
    protected IBackendService backendService;

    // handler
    private Handler handler;

    // handler thread
    private HandlerThread handlerThread;

    // setting views
    private MultiValueText smartChangeSourceSetting;
    /**
     * onValueChanged compares the reporting view against these fields by reference, so each must
     * hold the exact MultiValueText found in onCreate.
     */
    private MultiValueText decoderSetting;
    private MultiValueText smartDecoderSetting;
    private MultiValueText leftRightKeySetting;
    private MultiValueText autoStartSetting;
    private MultiValueText p2pSetting;
    private MultiValueText regionSetting;


    /**
     * backendService stays null until this connects; CodecHandler calls it inside try/catch, so a
     * call made before binding fails without stopping the handler.
     */
    protected ServiceConnection backendConnection = new ServiceConnection() {

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            backendService = null;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            backendService = IBackendService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings_livetv);

        // init handler thread
        handlerThread = new HandlerThread("live_tv_settings");
        // The thread must be started before getLooper, which waits until the thread's looper
        // exists.
        handlerThread.start();
        handler = new CodecHandler(handlerThread.getLooper());

        // top text
        String title = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (title != null) {
            ((TextView) findViewById(R.id.top)).setText(title);
        }

        View decoderView = findViewById(R.id.decoder);
        decoderView.setVisibility(View.VISIBLE);
        ((TextView) decoderView.findViewById(R.id.title))
                .setText(R.string.decoder);
        decoderSetting = (MultiValueText) decoderView.findViewById(R.id.setting_multival);
        // With NEON the row shows the priority names against the decoder values and saves changes.
        // Without NEON it shows the no-NEON list fixed at 0 with no listener, so changes there are
        // not saved.
        if (DeviceCompatibilitySetting.hasNEON()) {
            decoderSetting.setEntries(
                    getResources().getStringArray(R.array.SettingDecoderPriorityNames),
                    getResources().getStringArray(R.array.SettingDecoderValues));
            decoderSetting.setValue(String.valueOf(LiveVideoPrefs.getDecoder(this)));
            decoderSetting.setOnValueChangedListener(this);
        } else {
            decoderSetting.setEntries(
                    getResources().getStringArray(R.array.SettingDecoderNoNeonNames),
                    getResources().getStringArray(R.array.SettingDecoderNoNeonValues));
            decoderSetting.setValue(String.valueOf(0));
        }

        View p2pView = findViewById(R.id.p2p_setting);
        p2pView.setVisibility(View.VISIBLE);
        ((TextView) p2pView.findViewById(R.id.title)).setText(R.string.p2p);
        p2pSetting = (MultiValueText) p2pView.findViewById(R.id.setting_multival);
        p2pSetting.setEntries(
                getResources().getStringArray(R.array.SettingSmartDecoderNames),
                getResources().getStringArray(R.array.SettingSmartDecoderValues));
        p2pSetting.setValue(String.valueOf(LiveVideoPrefs.getP2p(this)));
        p2pSetting.setOnValueChangedListener(this);

        View autoStartView = findViewById(R.id.auto_start);
        // On Webox the row's parent container is hidden, but the row is still filled in below, so
        // autoStartSetting is never left null.
        if (DeviceCompatibilitySetting.isWeboxDevice()) {
            LogUtil.debug(TAG, "hide auto start item on Webox.");
            View parent = (View)autoStartView.getParent();
            if(parent != null) {
                parent.setVisibility(View.GONE);
            }
        } else {
            autoStartView.setVisibility(View.VISIBLE);
        }
        ((TextView) autoStartView.findViewById(R.id.title))
                .setText(R.string.autoboot);
        autoStartSetting = (MultiValueText) autoStartView.findViewById(R.id.setting_multival);
        autoStartSetting.setEntries(
                getResources().getStringArray(R.array.SettingAutoStartNames),
                getResources().getStringArray(R.array.SettingAutoStartValues));
        autoStartSetting.setValue(String.valueOf(LiveVideoPrefs.getAutoStart(this)));
        autoStartSetting.setOnValueChangedListener(this);
        
        // left right key settings
        View leftRightKeySettingView = findViewById(R.id.left_right_key);
        leftRightKeySettingView.setVisibility(View.VISIBLE);
        ((TextView) leftRightKeySettingView.findViewById(R.id.title))
                .setText(R.string.left_right_key_settings);
        leftRightKeySetting = (MultiValueText) leftRightKeySettingView.findViewById(R.id.setting_multival);
        // When the system volume is used, the row is fixed at 0 and gets no listener, so the
        // stored left/right key preference is left unchanged.
        if (DeviceCompatibilitySetting.isUseSystemVolume()) {
            // system volume in use: fixed single option, not editable
            leftRightKeySetting.setEntries(
                    getResources().getStringArray(R.array.SettingLeftRightKeySingleNames),
                    getResources().getStringArray(R.array.SettingLeftRightKeySingleValues));
            leftRightKeySetting.setValue(String.valueOf(0));
        } else {
            leftRightKeySetting.setEntries(
                    getResources().getStringArray(R.array.SettingLeftRightKeyNames),
                    getResources().getStringArray(R.array.SettingLeftRightKeyValues));
            leftRightKeySetting.setValue(String.valueOf(LiveVideoPrefs.getLeftRightKey(this)));
            leftRightKeySetting.setOnValueChangedListener(this);
        }

        // smart decoder setting
        View smartDecoderView = findViewById(R.id.smart_decoder);
        smartDecoderView.setVisibility(View.VISIBLE);
        ((TextView) smartDecoderView.findViewById(R.id.title))
                .setText(R.string.smart_decoder);
        smartDecoderSetting = (MultiValueText) smartDecoderView.findViewById(R.id.setting_multival);
        // The P2P, smart decoder and smart source change rows all share the SmartDecoder name and
        // value arrays.
        smartDecoderSetting.setEntries(
                getResources().getStringArray(R.array.SettingSmartDecoderNames),
                getResources().getStringArray(R.array.SettingSmartDecoderValues));
        smartDecoderSetting.setValue(String.valueOf(LiveVideoPrefs.getSmartDecoder(this)));
        smartDecoderSetting.setOnValueChangedListener(this);

        // smart change source setting
        View smartChangeSourceView = findViewById(R.id.smart_change_source);
        smartChangeSourceView.setVisibility(View.VISIBLE);
        ((TextView) smartChangeSourceView.findViewById(R.id.title))
                .setText(R.string.smart_change_source);
        smartChangeSourceSetting = (MultiValueText) smartChangeSourceView.findViewById(R.id.setting_multival);
        smartChangeSourceSetting.setEntries(
                getResources().getStringArray(R.array.SettingSmartDecoderNames),
                getResources().getStringArray(R.array.SettingSmartDecoderValues));
        // Read through AppSetting, but onValueChanged writes this row to Settings.System under
        // "tv_smart_change_source".
        smartChangeSourceSetting.setValue(
                String.valueOf(AppSetting.getTvSmartChangeSourceConfig(this)));
        smartChangeSourceSetting.setOnValueChangedListener(this);
        
        View regionSettingView = findViewById(R.id.region_setting);
        regionSettingView.setVisibility(View.VISIBLE);
        ((TextView)regionSettingView.findViewById(R.id.title)).setText(R.string.region_setting);
        regionSetting = (MultiValueText)regionSettingView.findViewById(R.id.setting_multival);
        // Names and values come from the same array, so the value saved for the region is the
        // displayed province string.
        regionSetting.setEntries(getResources().getStringArray(R.array.Provinces),getResources().getStringArray(R.array.Provinces));
        String region = RegionApi.getRegion(this);
        // With no stored region, the default region string is selected instead.
        if(region == null)
            region = getResources().getString(R.string.region_default);
        regionSetting.setValue(region);
        regionSetting.setOnValueChangedListener(this);

        // bind backend service
        bindService(new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE").setPackage(getPackageName()),
                backendConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(null);
        // quit() drops messages still queued, so a decoder change that has not been handled yet is
        // not applied.
        handlerThread.quit();
        // Unbind service
        unbindService(backendConnection);
    }

    @Override
    public final void onValueChanged(View view, String oldValue, String newValue) {
        if (view != null) {
            if (view == p2pSetting) {
                LiveVideoPrefs.setP2p(this, parseIntOrZero(newValue));
                return;
            }
            if (view == decoderSetting) {
                // Removing queued CODEC_CHANGED messages first means quick changes collapse to the
                // latest one, e.g. stepping 0→1→2 before the handler runs leaves only the message
                // for 2.
                handler.removeMessages(CODEC_CHANGED);
                Message msg = handler.obtainMessage(CODEC_CHANGED);
                msg.arg1 = parseIntOrZero(newValue);
                msg.sendToTarget();
                return;
            }
            if (view == autoStartSetting) {
                LiveVideoPrefs.setAutoStart(this, parseIntOrZero(newValue));
                return;
            }
            if (view == leftRightKeySetting) {
                LiveVideoPrefs.setLeftRightKey(this, parseIntOrZero(newValue));
                return;
            }
            if (view == smartDecoderSetting) {
                LiveVideoPrefs.setSmartDecoder(this, parseIntOrZero(newValue));
                return;
            }
            if (view == smartChangeSourceSetting) {
                // An unparsable value is stored as 0, e.g. "1" → 1 and "" → 0.
                int value = parseIntOrZero(newValue);
                Settings.System.putInt(getContentResolver(), "tv_smart_change_source", value);
                return;
            }
            if (view == regionSetting) {
                Settings.System.putString(getContentResolver(), KEY_LOCAL_REGION, newValue);
                return;
            }
        }
    }

    /**
     * Catches any Exception, so null or non-numeric input returns 0.
     */
    private static int parseIntOrZero(String s) {
        int value = 0;
        try {
            value = Integer.parseInt(s);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private static final int CODEC_CHANGED = 123;

    /**
     * Runs on handlerThread's looper, so the blocking binder calls to the backend happen off the
     * UI thread.
     */
    final class CodecHandler extends Handler {

        public CodecHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            final int what = msg.what;
            switch (what) {
                case CODEC_CHANGED: {
                    final int param = msg.arg1;
                    // Compared with the stored decoder, e.g. stored 1 and param 1 means nothing to
                    // do, so playback is not stopped for a no-op change.
                    if (param == LiveVideoPrefs.getDecoder(LiveTvSettings.this)) {
                        // not changed, ignore
                        break;
                    }
                    try {
                        // Playback is stopped before the new decoder is saved; if backendService
                        // is still null, the exception is caught and the setting is still saved.
                        backendService.stopPlayback();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LiveVideoPrefs.setDecoder(LiveTvSettings.this, param);
                    try {
                        // Sent after saving, so when the backend handles "tv_decode" the new value
                        // is already stored.
                        backendService.notifySettingChanged("tv_decode");
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Log.d(TAG, "update codec to " + param + " success");
                    break;
                }
            }
        }
    }
}
