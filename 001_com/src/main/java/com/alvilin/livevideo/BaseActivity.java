/*
 * Base for activities that join the application's activity list and use custom transitions. Each
 * one registers on create, moves to the top on resume and unregisters on destroy. Starting another
 * activity plays an enter animation and finishing plays an exit animation.
 */
package com.alvilin.livevideo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.launcher.manager.LauncherManager;
import com.alvilin.livevideo.util.ActivityUtils;
import com.alvilin.remote.exception.NetworkException;
import com.alvilin.remote.exception.RemoteApiException;
import com.alvilin.remote.exception.ServerException;
import com.alvilin.remote.types.ChannelInfo;

import java.io.IOException;

// 所有startActivity请求都以startActivityForResult启动并播放切换动画，
// finish时播放退出动画；closeActivity()则直接关闭，不带动画
public abstract class BaseActivity extends Activity {

    protected final void openProgramInfo(int categoryId, String programId) {
        Intent intent = new Intent(this, ProgramInfoActivity.class);
        intent.putExtra("intent.extra.CATEGORY_ID", categoryId);
        intent.putExtra("intent.extra.PROGRAM_ID", programId);
        startActivity(intent);
    }

    // 返回结果的id为0时，使用传入的programId
    protected static ChannelInfo requestChannel(String programId, String sourceId)
            throws RemoteApiException, NetworkException, ServerException, IOException {
        ChannelInfo chInfo = LauncherManager.getInstance().getChannelInfo(programId, sourceId);
        // Example: a result with id 0 for programId "1024" gets id 1024. A non-numeric programId
        // makes Integer.valueOf throw NumberFormatException.
        if (chInfo.id == 0) {
            chInfo.id = Integer.valueOf(programId);
        }
        return chInfo;
    }
    
    @Override
    public void startActivity(Intent intent) {
        // With request code 0, a result set by the started activity is delivered to this one's
        // onActivityResult.
        super.startActivityForResult(intent, 0);
        
        ActivityUtils.playEnterAnimation(this);
    }
    
    public final void closeActivity() {
        super.finish();
    }

    @Override
    public void finish() {
        super.finish(); 
        
        // Called right after finish, so these animations replace the default transition for this
        // close.
        overridePendingTransition(R.anim.activity_out_left, R.anim.activity_out_right);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((AlvilinApplication) getApplication()).registerActivity(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ((AlvilinApplication) getApplication()).moveActivityToTop(this);
    }

    @Override
    protected void onDestroy() {
        ((AlvilinApplication) getApplication()).unregisterActivity(this);
        super.onDestroy();
    }
    
}
