/*
 * Settings screen for the decoder choice, reusing the auto-start layout with a different title and
 * icon. The offered options depend on whether the device reports NEON support. The current decoder
 * preference is selected, and each change is parsed to an int and saved, with the default decoder
 * used when parsing fails.
 */
package com.alvilin.launcher;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.base.util.LogUtil;
import com.alvilin.launcher.util.LiveVideoPrefs;
import com.alvilin.launcher.view.MultiValueText;
import com.alvilin.livevideo.R;
import com.alvilin.base.setting.DeviceCompatibilitySetting;

public class DecoderActivity extends AlvilinActivity implements MultiValueText.OnValueChangedListener {
    
    private TextView titleView;
    private MultiValueText settingView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_settings_autostart);
        
        titleView = (TextView) findViewById(R.id.setting_center_title);
        settingView = (MultiValueText) findViewById(R.id.setting_multival);
        
        titleView.setText(R.string.setting_center_title_decoder);
        titleView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.launcher_icon_decoder, 0, 0, 0);
        
        Resources res = getResources();
        // Devices without NEON get a separate option list, so the user can only pick values from
        // that list.
        if (DeviceCompatibilitySetting.hasNEON()) {
            settingView.setEntries(
                    res.getStringArray(R.array.SettingDecoderNames),
                    res.getStringArray(R.array.SettingDecoderValues));
        } else {
            settingView.setEntries(
                    res.getStringArray(R.array.SettingDecoderNoNeonNames),
                    res.getStringArray(R.array.SettingDecoderNoNeonValues));
        }
        // The stored int is turned into a string so it can match an entry in the chosen values
        // array.
        settingView.setValue(String.valueOf(LiveVideoPrefs.getDecoder(this)));
        
        settingView.setOnValueChangedListener(this);
    }
    
    @Override
    public final void onValueChanged(View view, String oldValue,
            String newValue) {
        LogUtil.debug("AutoStartActivity", "*********** value changed from "
                + oldValue + " to " + newValue);
        LiveVideoPrefs.setDecoder(this, parseValue(newValue));
    }
    
    /**
     * Unlike the auto-start screen, a value that does not parse falls back to
     * LiveVideoPrefs.getDefaultDecoder() rather than 0, e.g. "x" → the default decoder.
     */
    private static int parseValue(String s) {
        int value = 0;
        try {
            value = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            value = LiveVideoPrefs.getDefaultDecoder();
        }
        return value;
    }
}
