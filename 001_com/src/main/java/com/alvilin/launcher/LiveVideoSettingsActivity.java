/*
 * Builds the live-video settings screen from MultiValueText rows, each filled from paired name and
 * value string arrays and preset from AppSetting. onValueChange parses every new value to int once
 * and drops the event if parsing fails; it then matches the changed view by reference and stores
 * the value. Some rows appear only when a feature check passes, which leaves their fields null. A
 * decoder change is not written on the main thread; it is posted as MSG_UPDATE_CODEC to
 * VideoCodecHandler on a worker HandlerThread that onCreate starts and onDestroy quits.
 */
package com.alvilin.launcher;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import app.dns.DnsControlHelper;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.R;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.launcher.widget.MultiValueText;
import com.alvilin.smartcontrol.FaceControlWatcher;

public class LiveVideoSettingsActivity extends AlvilinActivity implements MultiValueText.OnValueChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = "LiveVideoSettings";

    private MultiValueText mDefinition;
    private MultiValueText mAutoStart;
    private MultiValueText mSkip;
    private MultiValueText mUpDownKey;
    private MultiValueText mRatio;
    private MultiValueText mSmartDecoder;
    private MultiValueText mDecoder;
    private MultiValueText mSmartControl;
    private MultiValueText mDnsControl;
    /**
     * Kept so onValueChange can relabel the DNS row; it is assigned only together with
     * mDnsControl.
     */
    private TextView dnsControlTitle;

    private static final int MSG_UPDATE_CODEC = 123;
    /**
     * Value the up/down selector is fixed to when the device uses the system volume.
     */
    private static final int OPEN = 0;

    private Handler mHandler;
    private HandlerThread mWorkThread;

    private void initAutoStart() {
        View view = findViewById(R.id.auto_start);
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.auto_run);
        mAutoStart = (MultiValueText) view.findViewById(R.id.values);
        mAutoStart.setNamesAndValues(getResources().getStringArray(R.array.auto_boot_names),
                getResources().getStringArray(R.array.auto_boot_values));
        mAutoStart.setCurrentValue(String.valueOf(AppSetting.getAutoBoot(this)));
        mAutoStart.setOnValueChangeListener(this);
    }

    private void initDefinition() {
        View view = findViewById(R.id.video_definition);
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.video_def);

        mDefinition = (MultiValueText) view.findViewById(R.id.values);

        // resolution
        mDefinition.setNamesAndValues(getResources().getStringArray(R.array.video_smart_def_names),
                getResources().getStringArray(R.array.video_smart_def_values));
        mDefinition.setCurrentValue(String.valueOf(AppSetting.getVideoSmartDefinition(this)));

        mDefinition.setOnValueChangeListener(this);
    }

    private void initDnsControl() {
        View view = findViewById(R.id.video_dns_control);
        // The DNS row is shown only when DnsControlHelper.isServerOpen is true. Otherwise it is
        // hidden, and both mDnsControl and dnsControlTitle stay null.
        if (DnsControlHelper.isServerOpen()) {
            view.setVisibility(View.VISIBLE);
            dnsControlTitle = ((TextView) view.findViewById(R.id.title));
            // The title reflects DnsControlHelper.initialized at build time, choosing between the
            // ready and not-ready labels.
            if(DnsControlHelper.initialized){
                dnsControlTitle.setText(R.string.video_dns_control);
            }else{
                dnsControlTitle.setText(R.string.video_dns_control_not_ready);
            }
            mDnsControl = (MultiValueText) view.findViewById(R.id.values);

            mDnsControl.setNamesAndValues(getResources().getStringArray(R.array.open_close_names),
                    getResources().getStringArray(R.array.open_close_names_values));
            mDnsControl.setCurrentValue(String.valueOf(AppSetting.getVideoDnsControlConfig(this)));
            mDnsControl.setOnValueChangeListener(this);
        } else {
            view.setVisibility(View.GONE);
        }

    }

    private void initRatio() {
        View ratioView = findViewById(R.id.aspect_ratio);
        ratioView.setVisibility(View.VISIBLE);
        ((TextView) ratioView.findViewById(R.id.title)).setText(R.string.aspect_ratio);
        mRatio = (MultiValueText) ratioView.findViewById(R.id.values);
        mRatio.setNamesAndValues(getResources().getStringArray(R.array.renderer_names),
                getResources().getStringArray(R.array.renderer_values));
        mRatio.setCurrentValue(String.valueOf(AppSetting.getDefaultVideoRatio(this)));
        mRatio.setOnValueChangeListener(this);
    }

    private void initSkip() {
        View skipView = findViewById(R.id.more_settings_skip);
        skipView.setVisibility(View.VISIBLE);
        ((TextView) skipView.findViewById(R.id.title)).setText(R.string.skip_start_title);
        mSkip = (MultiValueText) skipView.findViewById(R.id.values);
        mSkip.setNamesAndValues(getResources().getStringArray(R.array.skip_config_names),
                getResources().getStringArray(R.array.skip_config_names_values));
        mSkip.setCurrentValue(String.valueOf(AppSetting.getSkipConfig(this)));
        mSkip.setOnValueChangeListener(this);
    }

    private void initSmartControl() {
        View view = findViewById(R.id.smart_control);
        // Shown only when FaceControlWatcher.isSupported is true. Otherwise mSmartControl stays
        // null and never matches in onValueChange.
        if (FaceControlWatcher.isSupported()) {
            view.setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.title)).setText(R.string.smart_control);
            mSmartControl = (MultiValueText) view.findViewById(R.id.values);
            mSmartControl.setNamesAndValues(getResources().getStringArray(R.array.smart_control_names), getResources()
                    .getStringArray(R.array.smart_control_values));
            mSmartControl.setCurrentValue(String.valueOf(AppSetting.getVideoSmartControlConfig(this)));
            mSmartControl.setOnValueChangeListener(this);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    private void initUpDownKeyConfig() {
        // With the system volume in use, the selector gets the full names list, is fixed to OPEN
        // and has no listener, so picks there are not saved. Otherwise it shows the stored up/down
        // key setting and saves changes.
        boolean noSlider = DeviceCompatibilitySetting.isUseSystemVolume();

        // Unlike most rows, this one is not made visible here, so its visibility comes from the
        // layout.
        View view = findViewById(R.id.up_down_key_config);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.up_down_key_config);
        mUpDownKey = (MultiValueText) view.findViewById(R.id.values);
        if (noSlider) {
            mUpDownKey.setNamesAndValues(getResources().getStringArray(R.array.up_down_key_names_all),
                    getResources().getStringArray(R.array.up_down_key_values_all));
            mUpDownKey.setCurrentValue(String.valueOf(OPEN));
        } else {
            mUpDownKey.setNamesAndValues(getResources().getStringArray(R.array.up_down_key_names),
                    getResources().getStringArray(R.array.up_down_key_values));
            mUpDownKey.setCurrentValue(String.valueOf(AppSetting.getUpDownKey(this)));
            mUpDownKey.setOnValueChangeListener(this);
        }
    }

    private void initView() {
        String top = getIntent().getStringExtra("extra_title");
        if (StringUtil.isNotEmpty(top)) {
            ((TextView) findViewById(R.id.top)).setText(top);
        }
        initAutoStart();
        initDefinition();
        initRatio();
        initSkip();
        initDnsControl();
        initUpDownKeyConfig();
        initSmartControl();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video_settings);

        // getLooper blocks until the started worker thread has its looper, so start must come
        // first.
        mWorkThread = new HandlerThread("live_video_settings");
        mWorkThread.start();
        mHandler = new VideoCodecHandler(mWorkThread.getLooper());

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(null);
        // Quitting the worker looper discards any codec update still queued.
        mWorkThread.quit();
    }

    @Override
    public void onValueChange(View root, View view, String oldValue, String newValue) {
        if (view == null) {
            return;
        }
        // Parsing happens once for every row. A value that is not an int, such as null or "abc",
        // prints the trace and returns without storing anything, whereas the other settings
        // screens store 0 in that case.
        int value = 0;
        try {
            value = Integer.parseInt(newValue);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The changed view is matched by reference, and rows hidden by their feature checks have
        // null fields that can never match.
        if (view == mDefinition) {
            AppSetting.setVideoSmartDefinition(this, value);
        } else if (view == mAutoStart) {
            AppSetting.setAutoBoot(this, value);
        } else if (view == mSkip) {
            AppSetting.setSkipConfig(this, value);
        } else if (view == mUpDownKey) {
            AppSetting.setUpDownKey(this, value);
        } else if (view == mRatio) {
            AppSetting.setDefaultVideoRatio(this, value);
        } else if (view == mSmartDecoder) {
            AppSetting.setVideoSmartDecoderConfig(this, value);
        } else if (view == mDecoder) {
            // Pending codec updates are removed first so only the latest pick reaches the worker.
            // For example, quick picks of 1 then 2 leave only the message with arg1 2 if the first
            // was still queued.
            mHandler.removeMessages(MSG_UPDATE_CODEC);
            Message msg = mHandler.obtainMessage(MSG_UPDATE_CODEC);
            msg.arg1 = value;
            msg.sendToTarget();
        } else if (view == mSmartControl) {
            AppSetting.setVideoSmartControlConfig(this, value);
        } else if (view == mDnsControl) {
            AppSetting.setVideoDnsControlConfig(this, value);
            // Changing the DNS option marks the helper not initialized and switches the title to
            // the not-ready label. dnsControlTitle is non-null here because it is set together
            // with mDnsControl.
            DnsControlHelper.initialized=false;
            dnsControlTitle.setText(R.string.video_dns_control_not_ready);
            LogUtil.d(TAG, "DnsControl value = " + value);
        }
    }

    /**
     * Handler on the worker looper that applies decoder-type changes off the main thread.
     */
    class VideoCodecHandler extends Handler {

        public VideoCodecHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_CODEC) {
                int type = msg.arg1;
                // Only a type that differs from the stored one triggers work. With stored 0 and
                // arg1 1, VideoDbOperator.updateDecodeMode(1) runs before the setting becomes 1;
                // with arg1 0 nothing runs.
                if (type != AppSetting.getVideoDecoderType(LiveVideoSettingsActivity.this)) {
                    VideoDbOperator.updateDecodeMode(type);
                    AppSetting.setVideoDecoderType(LiveVideoSettingsActivity.this, type);
                    Log.d(TAG, "update codec to " + type + " success");
                }
            }
        }
    }
}
