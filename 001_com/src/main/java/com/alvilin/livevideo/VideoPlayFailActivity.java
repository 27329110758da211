/*
 * Shows a playback failure screen with an optional message taken from the error_msg intent extra.
 * On devices where isWeboxDevice is true, the window keeps the screen on from onCreate until
 * onDestroy clears the flag.
 */
package com.alvilin.livevideo;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.alvilin.base.setting.DeviceCompatibilitySetting;
import com.alvilin.base.util.LogUtil;
import com.alvilin.common.activity.AlvilinActivity;

public class VideoPlayFailActivity extends AlvilinActivity {

    public static final String TAG = "VideoPlayFailActivity";
    /**
     * Intent extra key whose string value is shown in tv_error_msg.
     */
    public static final String ERROR_MSG = "error_msg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate(), VideoPlayFailActivity is show!!!!!!");
        if (DeviceCompatibilitySetting.isWeboxDevice()) {
            LogUtil.d(TAG, "Webox device, keep screen on to stop screen saver from showing!!!!!!");
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        setContentView(R.layout.activity_video_play_fail);

        Intent intent = getIntent();
        // With no intent, the text view is left as the layout defines it.
        if (intent != null) {
            // A missing extra gives null: the layout's failure text shows alone.
            String error_msg = intent.getStringExtra(ERROR_MSG);
            TextView tv_error_msg = (TextView)findViewById(R.id.tv_error_msg);

            tv_error_msg.setText(error_msg);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared under the same device check that added the flag in onCreate.
        if (DeviceCompatibilitySetting.isWeboxDevice()) {
            LogUtil.d(TAG, "Webox device, clear FLAG_KEEP_SCREEN_ON!!!!!!");
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
