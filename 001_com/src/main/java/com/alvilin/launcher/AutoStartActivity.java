/*
 * Settings screen for the auto-start option. It fills a MultiValueText from parallel name and
 * value string arrays, selects the stored preference, and on each change parses the new value
 * string to an int and writes it back to LiveVideoPrefs.
 */
package com.alvilin.launcher;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.base.util.LogUtil;
import com.alvilin.launcher.util.LiveVideoPrefs;
import com.alvilin.launcher.view.MultiValueText;
import com.alvilin.livevideo.R;

public class AutoStartActivity extends AlvilinActivity implements MultiValueText.OnValueChangedListener {
    
    private TextView titleView;
    private MultiValueText settingView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_settings_autostart);
        
        titleView = (TextView) findViewById(R.id.setting_center_title);
        settingView = (MultiValueText) findViewById(R.id.setting_multival);
        
        titleView.setText(R.string.setting_center_title_autostart);
        titleView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.launcher_icon_autostart, 0, 0, 0);
        
        // The names array is shown to the user and the values array, matched by index, supplies
        // the value strings passed to the listener.
        settingView.setEntries(getResources().getStringArray(R.array.SettingAutoStartNames),
                getResources().getStringArray(R.array.SettingAutoStartValues));
        // The preference is an int, so it is turned into a string to match an entry in the values
        // array.
        settingView.setValue(String.valueOf(LiveVideoPrefs.getAutoStart(this)));
        settingView.setOnValueChangedListener(this);
    }
    
    @Override
    public final void onValueChanged(View view, String oldValue,
            String newValue) {
        LogUtil.debug("AutoStartActivity", "*********** value changed from "
                + oldValue + " to " + newValue);
        LiveVideoPrefs.setAutoStart(this, parseValue(newValue));
    }
    
    /**
     * A non-numeric or null value gives 0, e.g. "abc" → 0, and that 0 is then saved as the
     * auto-start setting.
     */
    private static int parseValue(String value) {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return result;
    }
}
