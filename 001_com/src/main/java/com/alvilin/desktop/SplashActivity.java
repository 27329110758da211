/*
 * Shows a splash layout while media initialization runs asynchronously, then opens a program's
 * info screen and finishes itself. onCreate starts TencentMedia.asyncInitMedia with a
 * SplashMediaInitCallback bound to this activity. jumpToPlay builds a Video holding only the id
 * from the launching intent and reads alvilin_create_flag, which defaults to 1. It passes both,
 * with the intent's extras, to ProgramUtil to start the next activity. The timing logs show
 * milliseconds elapsed since the activity object was created.
 */
package com.alvilin.desktop;

import shared.util.text.helper.LogHelper;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.livevideo.R;
import com.alvilin.media.tencent.TencentMedia;

public class SplashActivity extends AlvilinActivity {

    private static final String TAG = "DesktopSplash";
    
    private static final String KEY_PROGRAM_ID = "intent.extra.PROGRAM_ID";
    
    /**
     * Set when the instance is constructed, before onCreate, so the logged times include the time
     * up to onCreate.
     */
    long startTime = System.currentTimeMillis();
    boolean isForeground = false;

    final void jumpToPlay() {
        Log.d(TAG, LogHelper.newBuilder("onCreate: 2 time - ").append(System.currentTimeMillis() - startTime).toString());
        Intent intent = getIntent();
        // Only id is filled in, and it is null when the extra is absent.
        Video program = getProgramFromIntent(intent);
        int createType = intent.getIntExtra("alvilin_create_flag", 1);
        // A missing id is logged as null rather than failing here.
        LogUtil.d(TAG, LogHelper.newBuilder("Open program: ").append(program.id)
                .append(" ,createType: ").append(createType).toString());
        startActivity(ProgramUtil.getIntentForOpenProgramInfoActivity(
                this, program, intent.getExtras(), createType));
        Log.d(TAG, "onCreate: 3 time - " + (System.currentTimeMillis() - startTime));
        // Finishing removes the splash from the back stack once the next screen has been started.
        finish();
    }

    private Video getProgramFromIntent(Intent intent) {
        Video program = new Video();
        program.id = intent.getStringExtra(KEY_PROGRAM_ID);
        return program;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isForeground = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isForeground = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_desktop_splash);

        Log.d(TAG, "onCreate: 1 time - " + (System.currentTimeMillis() - startTime));
        
        // The callback holds a reference to this activity.
        TencentMedia.asyncInitMedia(new SplashMediaInitCallback(this));
    }

}
