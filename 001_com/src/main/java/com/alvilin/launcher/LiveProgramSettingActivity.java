/*
 * Shows one selector for live-program video definition. The selector is filled from paired name
 * and value string arrays and preset from the stored setting. Each pick is parsed to an int and
 * written back through AppSetting, so the screen keeps no state beyond the selector reference used
 * to recognise the changed view.
 */
package com.alvilin.launcher;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.util.StringUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.launcher.widget.MultiValueText;

public class LiveProgramSettingActivity extends AlvilinActivity implements MultiValueText.OnValueChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = "LiveTvSettings";

    private MultiValueText mDefinition;

    /**
     * Parses a selector value to int. Any parse failure, such as null or "abc", prints the stack
     * trace and yields 0, and the caller still stores that 0.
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

    private void initDefinition() {
        View view = findViewById(R.id.video_definition);
        view.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.video_def);

        mDefinition = (MultiValueText) view.findViewById(R.id.values);

        // resolution
        mDefinition.setNamesAndValues(getResources().getStringArray(R.array.video_def_names),
                getResources().getStringArray(R.array.video_def_values));
        mDefinition.setCurrentValue(String.valueOf(AppSetting.getLiveProgramDefinition(this)));

        mDefinition.setOnValueChangeListener(this);
    }

    private void initView() {
        setContentView(R.layout.activity_live_program_setting);
        String top = getIntent().getStringExtra("extra_title");
        if (StringUtil.isNotEmpty(top)) {
            ((TextView) findViewById(R.id.top)).setText(top);
        }
        initDefinition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onValueChange(View root, View view, String oldValue, String newValue) {
        // Null views are ignored. Otherwise only the definition selector is matched, by reference.
        if (view == null) {
            return;
        }
        if (view == mDefinition) {
            AppSetting.setLiveProgramDefinition(this, getValue(newValue));
        }
    }
}
