/*
 * Base activity that keeps the backend service bound for its whole lifetime: it binds in onCreate
 * and unbinds in onDestroy, stores the binder interface in backendService, and tells subclasses
 * through onBackendConnected when it becomes usable. Subclasses can also run cleanup through
 * onBeforeDestroy before the unbind. Tip popups are dismissed on every resume and pause, and a
 * helper opens the program info screen.
 */
package com.alvilin.common.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.alvilin.backend.IBackendService;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.widget.TipPopupManager;
import com.alvilin.livevideo.ProgramInfoActivity;

public abstract class BaseActivity extends AlvilinActivity {
    /**
     * Null until the connection callback runs and again after a disconnect, so subclasses must
     * check it before calling.
     */
    protected IBackendService backendService;
    private ServiceConnection backendConnection = new ServiceConnection() {

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            backendService = null;
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            backendService = IBackendService.Stub.asInterface(service);
            // Runs after backendService is assigned, so the hook can use it directly.
            onBackendConnected();
        }
    };
    
    protected void onBackendConnected() { }

    /** Called in onDestroy while backendService is still bound. The default does nothing. */
    protected void onBeforeDestroy() { }
    
    /**
     * Puts the five arguments into the intent as extras under fixed string keys and starts it
     * through SystemUtil.
     */
    public final void startProgramInfo(int category, String programId,
            String poster, String title, String imageType) {
        Intent intent = new Intent(this, ProgramInfoActivity.class);
        intent.putExtra("intent.extra.CATEGORY_ID", category);
        intent.putExtra("intent.extra.PROGRAM_ID", programId);
        intent.putExtra("intent.extra.PROGRAM_POSTER", poster);
        intent.putExtra("intent.extra.PROGRAM_TITLE", title);
        intent.putExtra("intent.extra.IMAGE_FETCHER_TYPE", imageType);
        SystemUtil.startActivity(this, intent);
    }
    
    public final void finishActivity() {
        // super.finish() calls the parent's finish directly, so any finish override in a subclass
        // is not run on this path.
        super.finish();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bind service; Android rejects implicit service intents that name no package
        bindService(new Intent("alvilin.intent.action.MEDIATUBE.BACKENDSERVICE").setPackage(getPackageName()),
                backendConnection, Context.BIND_AUTO_CREATE);
    }
    
    @Override protected void onResume() {
        super.onResume();
        // Dismissing on both resume and pause keeps a tip from staying on screen across an
        // activity change.
        TipPopupManager.dismissTip();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        TipPopupManager.dismissTip();
    }
    
    @Override
    protected void onDestroy() {
        onBeforeDestroy();
        // Unbind service
        unbindService(backendConnection);

        super.onDestroy();
    }
}
