/*
 * Builds the live-TV settings screen, where each option row pairs a MultiValueText with names and
 * values from string arrays and is preset from AppSetting. Changes arrive in onValueChange, which
 * matches the view by reference and writes the new value back. Numeric options go through
 * getValue, while the region option stores the chosen name itself. onCreate sets the layout and
 * starts a worker HandlerThread with a CodecHandler before the rows are built, and onDestroy quits
 * that thread. CodecHandler runs on the worker looper and applies a decoder-type change only when
 * it differs from the stored one.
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

import com.alvilin.backend.channeldb.TvDbOperator;
import com.alvilin.base.R;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.launcher.widget.MultiValueText;

public class LiveTvSettingsActivity extends AlvilinActivity implements MultiValueText.OnValueChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = "LiveTvSettings";

    private MultiValueText mAutoStart;
    private MultiValueText mLeftRightKey;
    private MultiValueText mRegionSetting;
    private MultiValueText mCaching;
    private MultiValueText mSmartChangeSource;

    /**
     * Message code CodecHandler reacts to; arg1 of such a message carries the requested decoder
     * type.
     */
    private static final int MSG_UPDATE_CODEC = 123;

    private Handler mHandler;
    private HandlerThread mWorkThread;

    /**
     * get local region, or the default name when none is set
     */
    private String getLocalRegion() {
        String region = com.bumptech.glide.d.g.getLocalRegion(this);
        // A null region falls back to the localized "all" label, so the region selector always
        // gets a non-null current value.
        if (region == null) {
            return getResources().getString(R.string.all);
        }
        return region;
    }

    /**
     * Parses a selector value to int. Unparsable input, for example "x" or null, prints the stack
     * trace and returns 0, which the caller still stores.
     */
    private int getValue(String text) {
        int value = 0;
        try {
            value = Integer.parseInt(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    private void initAutoStart() {
        View view = findViewById(R.id.auto_start);
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.auto_run);
        mAutoStart = (MultiValueText) view.findViewById(R.id.values);

        mAutoStart.setNamesAndValues(getResources().getStringArray(R.array.auto_boot_names),
                getResources().getStringArray(R.array.auto_boot_names_values));
        mAutoStart.setCurrentValue(String.valueOf(AppSetting.getAutoBoot(this)));

        mAutoStart.setOnValueChangeListener(this);
    }

    private void initCaching() {
        View view = findViewById(R.id.live_tv_caching);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.livetv_caching);
        mCaching = (MultiValueText) view.findViewById(R.id.values);
        mCaching.setNamesAndValues(getResources().getStringArray(R.array.open_close_names),
                getResources().getStringArray(R.array.open_close_names_values));
        mCaching.setCurrentValue(String.valueOf(AppSetting.getSupportTvCachingConfig(this)));
        mCaching.setOnValueChangeListener(this);
    }

    private void initLeftRightKey() {
        // When the device uses the system volume, the whole left/right key layout is hidden and
        // mLeftRightKey stays null, so onValueChange can never match it.
        boolean noSlider = DeviceCompatibilitySetting.isUseSystemVolume();
        if (!noSlider) {
            View leftKeyView = findViewById(R.id.left_right_key_config);
            leftKeyView.setVisibility(View.VISIBLE);
            ((TextView) leftKeyView.findViewById(R.id.title)).setText(R.string.left_right_key_config);
            mLeftRightKey = (MultiValueText) leftKeyView.findViewById(R.id.values);
            mLeftRightKey.setNamesAndValues(getResources().getStringArray(R.array.left_right_key_names),
                    getResources().getStringArray(R.array.left_right_key_names_values));
            mLeftRightKey.setOnValueChangeListener(this);
            mLeftRightKey.setCurrentValue(String.valueOf(AppSetting.getLeftRightKey(this)));
        } else {
            findViewById(R.id.left_right_key_layout).setVisibility(View.GONE);
        }
    }

    private void initRegionSetting() {
        View view = findViewById(R.id.region_setting);
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.region_setting);
        mRegionSetting = (MultiValueText) view.findViewById(R.id.values);
        // Names and values both come from the provinces array, so the value passed to
        // onValueChange is the displayed province name, which setLocalRegion stores as-is.
        mRegionSetting.setNamesAndValues(getResources().getStringArray(R.array.provinces_names),
                getResources().getStringArray(R.array.provinces_names));
        mRegionSetting.setCurrentValue(getLocalRegion());
        mRegionSetting.setOnValueChangeListener(this);
    }

    private void initSmartChangeSource() {
        View smartChangeSource = findViewById(R.id.smart_change_source);
        smartChangeSource.setVisibility(View.VISIBLE);
        ((TextView) smartChangeSource.findViewById(R.id.title)).setText(R.string.smart_change_source);
        mSmartChangeSource = (MultiValueText) smartChangeSource.findViewById(R.id.values);

        mSmartChangeSource.setNamesAndValues(getResources().getStringArray(R.array.open_close_names),
                getResources().getStringArray(R.array.open_close_names_values));
        mSmartChangeSource.setCurrentValue(String
                .valueOf(AppSetting.getTvSmartChangeSourceConfig(this)));
        mSmartChangeSource.setOnValueChangeListener(this);
    }

    private void initView() {
        String top = getIntent().getStringExtra("extra_title");
        if (StringUtil.isNotEmpty(top)) {
            ((TextView) findViewById(R.id.top)).setText(top);
        }
        // Each init finds its row by id inside the layout set in onCreate, so initView must run
        // after setContentView.
        initAutoStart();
        initLeftRightKey();
        initSmartChangeSource();
        initRegionSetting();
        initCaching();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv_settings);

        // getLooper blocks until the started thread has created its looper, so start must come
        // before the handler is built.
        mWorkThread = new HandlerThread("live_tv_settings");
        mWorkThread.start();
        mHandler = new CodecHandler(mWorkThread.getLooper());

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(null);
        // Quitting the looper ends the worker thread and drops any messages still queued for
        // CodecHandler.
        mWorkThread.quit();
    }

    @Override
    public void onValueChange(View root, View view, String oldValue, String newValue) {
        // A null view is ignored. Otherwise the changed selector is matched by reference, and rows
        // that were never set up keep null fields that cannot match.
        if (view == null) {
            return;
        }
        if (view == mAutoStart) {
            AppSetting.setAutoBoot(this, getValue(newValue));
        } else if (view == mRegionSetting) {
            // Region stores the raw string because its values are names, not numbers.
            AppSetting.setLocalRegion(this, newValue);
        } else if (view == mCaching) {
            AppSetting.setSupportTvCachingConfig(this, getValue(newValue));
        } else if (view == mLeftRightKey) {
            AppSetting.setLeftRightKey(this, getValue(newValue));
        } else if (view == mSmartChangeSource) {
            AppSetting.setTvSmartChangeSourceConfig(this, getValue(newValue));
        }
    }

    /**
     * Handler bound to the looper passed in, so its database and settings work runs on the worker
     * thread, not the main one.
     */
    class CodecHandler extends Handler {
        public CodecHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_UPDATE_CODEC) {
                int type = msg.arg1;
                // Work happens only when the requested type differs from the saved one. With saved
                // 1 and arg1 1 nothing runs; with arg1 2, TvDbOperator.deleteAllUrls runs first
                // and then 2 is saved.
                if (type != AppSetting.getTvDecoderType(LiveTvSettingsActivity.this)) {
                    TvDbOperator.deleteAllUrls();
                    AppSetting.setTvDecoderType(LiveTvSettingsActivity.this, type);
                    Log.d(TAG, "update codec to " + type + " success");
                }
            }
        }
    }
}
