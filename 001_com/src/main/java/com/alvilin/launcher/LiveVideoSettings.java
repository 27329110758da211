/*
 * Builds the live-video settings screen from seven rows, each a title plus a MultiValueText picker
 * filled from a label array and a value array and preset from LiveVideoPrefs. Pickers that get a
 * listener report to onValueChanged, which parses the chosen value as an int and stores it either
 * through LiveVideoPrefs or as a Settings.System integer. Decoder changes are not stored inline:
 * they are queued to a HandlerThread, whose CodecHandler compares the value with the stored
 * decoder, calls the backend service and then saves the preference. The thread is created in
 * onCreate and quit in onDestroy.
 */
package com.alvilin.launcher;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.activity.BaseActivity;
import com.alvilin.launcher.util.LiveVideoPrefs;
import com.alvilin.launcher.view.MultiValueText;
import com.alvilin.livevideo.R;
import com.alvilin.base.setting.DeviceCompatibilitySetting;

public class LiveVideoSettings extends BaseActivity implements MultiValueText.OnValueChangedListener {

    private static final String TAG = "LiveVideoSettings";

    /**
     * Message id for a queued decoder change; onValueChanged removes any pending one before
     * sending, so at most one decoder request waits in the queue.
     */
    private static final int MSG_SET_CODEC = 123;

    private MultiValueText decoderSetting;
    private MultiValueText definitionSetting;
    private MultiValueText skipSetting;
    private MultiValueText smartDecoderSetting;

    private MultiValueText smartChangeSourceSetting;
    /**
     * cachingSetting and precachingSetting stay null when their rows are hidden, so in
     * onValueChanged no picker ever matches them.
     */
    private MultiValueText cachingSetting;
    private MultiValueText precachingSetting;

    /**
     * Background thread for decoder switching, so the backend call and the preference write in
     * CodecHandler run off the UI thread.
     */
    private HandlerThread settingsThread;
    private Handler settingsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_settings_livevideo);

        // The thread must be started before getLooper(), which returns null for a thread that
        // never ran.
        settingsThread = new HandlerThread("live_video_settings");
        settingsThread.start();
        settingsHandler = new CodecHandler(settingsThread.getLooper());

        // Optional heading passed by the caller; without EXTRA_TITLE the layout's own text in
        // R.id.top stays.
        String name = getIntent().getStringExtra(Intent.EXTRA_TITLE);
        if (name != null) {
            TextView groupName = (TextView) findViewById(R.id.top);
            groupName.setText(name);
        }

        View decoder = findViewById(R.id.decoder);
        decoder.setVisibility(View.VISIBLE);
        TextView title = (TextView) decoder.findViewById(R.id.title);
        title.setText(R.string.decoder);
        decoderSetting = (MultiValueText) decoder.findViewById(R.id.setting_multival);
        // Without NEON the picker gets a separate entry set, is forced to value 0 whatever is
        // stored, and gets no listener, so the decoder cannot be changed from this screen on such
        // devices.
        if (DeviceCompatibilitySetting.hasNEON()) {
            decoderSetting.setEntries(getResources().getStringArray(R.array.SettingDecoderPriorityNames),
                    getResources().getStringArray(R.array.SettingDecoderValues));
            decoderSetting.setValue(String.valueOf(LiveVideoPrefs.getDecoder(this)));
            decoderSetting.setOnValueChangedListener(this);
        } else {
            decoderSetting.setEntries(getResources().getStringArray(R.array.SettingDecoderNoNeonNames),
                    getResources().getStringArray(R.array.SettingDecoderNoNeonValues));
            decoderSetting.setValue(String.valueOf(0));
        }

        View definitionView = findViewById(R.id.definition);
        definitionView.setVisibility(View.VISIBLE);
        title = (TextView) definitionView.findViewById(R.id.title);
        title.setText(R.string.definition);
        definitionSetting = (MultiValueText) definitionView.findViewById(R.id.setting_multival);
        definitionSetting.setEntries(getResources().getStringArray(R.array.SettingDefinitionNames),
                getResources().getStringArray(R.array.SettingDefinitionValues));
        definitionSetting.setValue(String.valueOf(LiveVideoPrefs.getDefinition(this)));
        definitionSetting.setOnValueChangedListener(this);

        View skip = findViewById(R.id.skip);
        skip.setVisibility(View.VISIBLE);
        title = (TextView) skip.findViewById(R.id.title);
        title.setText(R.string.ask_do_skip);
        skipSetting = (MultiValueText) skip.findViewById(R.id.setting_multival);
        skipSetting.setEntries(getResources().getStringArray(R.array.SettingSkipNames),
                getResources().getStringArray(R.array.SettingSkipValues));
        skipSetting.setValue(String.valueOf(LiveVideoPrefs.getSkipConfig(this)));
        skipSetting.setOnValueChangedListener(this);

        View smartDecoderView = findViewById(R.id.smart_decoder);
        smartDecoderView.setVisibility(View.VISIBLE);
        title = (TextView) smartDecoderView.findViewById(R.id.title);
        title.setText(R.string.smart_decoder);
        smartDecoderSetting = (MultiValueText) smartDecoderView.findViewById(R.id.setting_multival);
        smartDecoderSetting.setEntries(getResources().getStringArray(R.array.SettingSmartDecoderNames),
                getResources().getStringArray(R.array.SettingSmartDecoderValues));
        smartDecoderSetting.setValue(String.valueOf(LiveVideoPrefs.getSmartDecoder(this)));
        smartDecoderSetting.setOnValueChangedListener(this);

        View smartChangeSourceView = findViewById(R.id.smart_change_source);
        smartChangeSourceView.setVisibility(View.VISIBLE);
        title = (TextView) smartChangeSourceView.findViewById(R.id.title);
        title.setText(R.string.smart_change_source);
        smartChangeSourceSetting = (MultiValueText) smartChangeSourceView
                .findViewById(R.id.setting_multival);
        // Reuses the smart-decoder label and value arrays; the caching and precaching rows below
        // do the same, so all four share one set of choices.
        smartChangeSourceSetting.setEntries(getResources().getStringArray(
                R.array.SettingSmartDecoderNames), getResources().getStringArray(
                R.array.SettingSmartDecoderValues));
        smartChangeSourceSetting
                .setValue(String.valueOf(LiveVideoPrefs.getSmartChangeSource(this)));
        smartChangeSourceSetting.setOnValueChangedListener(this);

        View cachingView = findViewById(R.id.caching_layout);
        // Shown only on ARM platforms; otherwise the row is GONE and cachingSetting stays null.
        if (DeviceCompatibilitySetting.isArmPlatform()) {
            cachingView.setVisibility(View.VISIBLE);
            title = (TextView) cachingView.findViewById(R.id.title);
            title.setText(R.string.caching_setting);
            cachingSetting = (MultiValueText) cachingView.findViewById(R.id.setting_multival);
            cachingSetting.setEntries(getResources().getStringArray(R.array.SettingSmartDecoderNames),
                    getResources().getStringArray(R.array.SettingSmartDecoderValues));
            cachingSetting.setValue(String.valueOf(LiveVideoPrefs.getCaching(this)));
            cachingSetting.setOnValueChangedListener(this);
        } else {
            cachingView.setVisibility(View.GONE);
        }

        View precachingView = findViewById(R.id.precaching_layout);
        // Shown only when isWeboxDevice() is true; otherwise the row is GONE and precachingSetting
        // stays null.
        if (DeviceCompatibilitySetting.isWeboxDevice()) {
            precachingView.setVisibility(View.VISIBLE);
            title = (TextView) precachingView.findViewById(R.id.title);
            title.setText(R.string.precaching_setting);
            precachingSetting = (MultiValueText) precachingView.findViewById(R.id.setting_multival);
            precachingSetting.setEntries(getResources().getStringArray(R.array.SettingSmartDecoderNames),
                    getResources().getStringArray(R.array.SettingSmartDecoderValues));
            precachingSetting.setValue(String.valueOf(LiveVideoPrefs.getPreparatoryCaching(this)));
            precachingSetting.setOnValueChangedListener(this);
        } else {
            precachingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        settingsHandler.removeCallbacks(null);
        // Quitting the looper ends it without handling pending messages, so a decoder change still
        // queued when the screen closes is dropped.
        settingsThread.quit();
    }

    @Override
    public final void onValueChanged(View multiValue, String title, String value) {
        // The source picker is found by reference against the fields, so a view this screen did
        // not build falls through every branch.
        if (multiValue == null) {
            return;
        }
        int iValue;
        // A value that does not parse as an int, for example "abc", is logged and ignored, and
        // nothing is saved.
        try {
            iValue = Integer.parseInt(value);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (multiValue == definitionSetting) {
            LiveVideoPrefs.setDefinition(this, iValue);
        } else if (multiValue == decoderSetting) {
            // An earlier request that has not been handled yet is discarded. If the user steps
            // from 0 to 1 to 2 quickly, only 2 may reach CodecHandler.
            settingsHandler.removeMessages(MSG_SET_CODEC);
            Message msg = settingsHandler.obtainMessage(MSG_SET_CODEC);
            msg.arg1 = iValue;
            msg.sendToTarget();
        } else if (multiValue == skipSetting) {
            // Skip, smart change source and precaching are written to the global system settings
            // table under fixed keys, not to LiveVideoPrefs.
            Settings.System.putInt(getContentResolver(), "skip_config", iValue);
        } else if (multiValue == smartDecoderSetting) {
            LiveVideoPrefs.setSmartDecoder(this, iValue);
        } else if (multiValue == smartChangeSourceSetting) {
            Settings.System.putInt(getContentResolver(),
                    "video_smart_change_source", iValue);
        } else if (multiValue == cachingSetting) {
            LiveVideoPrefs.setCaching(this, iValue);
        } else if (multiValue == precachingSetting) {
            Settings.System.putInt(getContentResolver(),
                    "open_preparatory_caching", iValue);
            // Only switching precaching on (value 1) calls the backend; switching it off only
            // stores 0. The call is skipped while backendService is null.
            if (iValue == 1 && this.backendService != null) {
                try {
                    this.backendService.openPreparatoryCaching();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Runs on settingsThread and handles only MSG_SET_CODEC; it reads backendService from the
     * enclosing activity.
     */
    final class CodecHandler extends Handler {

        public CodecHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_CODEC:
                    int codec = msg.arg1;
                    // Nothing happens when the request equals the stored decoder; for example,
                    // choosing 1 while prefs hold 1 does nothing. Otherwise any exception from
                    // setDecoder is swallowed, and the preference is written and logged either
                    // way.
                    if (codec != LiveVideoPrefs.getDecoder(LiveVideoSettings.this)) {
                        try {
                            backendService.setDecoder(codec);
                        } catch (Exception e) {
                        }
                        LiveVideoPrefs.setDecoder(LiveVideoSettings.this, codec);
                        Log.d(TAG, "update codec to " + codec + " success");
                    }

                    break;
            }
        }
    }
}
