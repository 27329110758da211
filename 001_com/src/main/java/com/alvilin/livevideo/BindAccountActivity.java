/*
 * Drives pairing of the device with an account on a background thread and switches the visible
 * fragment through broadcasts. Each resume queues a bind-status check on one worker thread shared
 * by all instances. A bound device leads to the status fragment. Otherwise the worker fetches a
 * pairing code every three seconds until one parses, then the pairing fragment is shown. The
 * worker touches no views; the receiver registered between onStart and onStop does the fragment
 * swaps on the main thread. onStop drops every queued worker message, which ends any retry loop.
 */
package com.alvilin.livevideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.alvilin.livevideo.widget.LoadIcon;
import com.alvilin.remote.account.RemoteUtils;
import com.alvilin.remote.stats.RemoteStats;
import com.alvilin.tv.channel.datasource.remote.RemoteChannelData;
import com.alvilin.tv.channel.manager.ChannelManager;
import com.alvilin.tv.channel.util.ChannelList2;
import com.alvilin.tv.channel.util.FileUtils;

/** 用于完成账号绑定，会显示获取注册码，显示绑定后的一些信息 */
public class BindAccountActivity extends FragmentActivity {

    /**
     * Static and started in the class initializer, so every instance posts to this same thread.
     */
    private static HandlerThread workThread = new HandlerThread("WorkThread");
    static {
        workThread.start();
    }

    // 在后台线程中获取配对码、查询绑定状态和上传本地频道
    Handler workHandler = new Handler(workThread.getLooper()) {

        @Override
        public final void handleMessage(final Message msg) {
            // Every case runs on the worker thread, so the remote calls here do not block the UI.
            switch (msg.what) {
              case MESSAGE_GET_PINCODE:
                // 设备标识为空时先注册，并上传本地频道
                if (FileUtils.isEmpty(RemoteUtils.getDeviceId(BindAccountActivity.this))) {
                    RemoteUtils.registerDevice(BindAccountActivity.this);

                    // 完成后执行上传频道
                    workHandler.sendEmptyMessage(MESSAGE_UPLOAD_CHANNELS);
                }
                // 这里获取板卡code和过期时间，如果无法获得的话，则尝试下一次
                String pincodeStr = RemoteUtils.getPairingInfo(BindAccountActivity.this);
                if (FileUtils.isEmpty(pincodeStr)) {
                    // 如果不存在，则继续检测
                    workHandler.sendEmptyMessageDelayed(MESSAGE_GET_PINCODE, DEFAULT_DELAY);
                } else {
                    // The expected form is code,seconds. For example, "K7Q2,600" gives pairingCode
                    // "K7Q2" and pairingExpire 600. "K7Q2," splits to one element because trailing
                    // empty strings are dropped, so it is retried.
                    String[] pincodeArr = pincodeStr.split(",");
                    // 格式有误时也要重新获取
                    if (pincodeArr == null 
                            || pincodeArr.length < 2 
                            || FileUtils.isEmpty(pincodeArr[0])
                            || FileUtils.isEmpty(pincodeArr[1])) {
                        workHandler.sendEmptyMessageDelayed(MESSAGE_GET_PINCODE, DEFAULT_DELAY);
                    } else {
                        pairingCode = pincodeArr[0];
                        try {
                            pairingExpire = Integer.parseInt(pincodeArr[1]);
                        } catch (NumberFormatException e) {
                            // A non-numeric expiry is retried like any malformed reply. The break
                            // leaves the switch, so no broadcast is sent.
                            workHandler.sendEmptyMessageDelayed(MESSAGE_GET_PINCODE, DEFAULT_DELAY);
                            break;
                        }
                        if (pairingExpire < 0) {
                            // Any negative expiry becomes 300; zero is kept as it is.
                            pairingExpire = 300;
                        }
                        // 发送广播，切换到配对界面
                        Intent intent = new Intent("intent.action.CHANGE_PARING_FRAME");
                        // Both pairing fields are assigned before this broadcast is sent.
                        sendBroadcast(intent);
                    }
                }
                break;

              case MESSAGE_QUERY_BIND_STATUS:
                // needCheck ends true in two cases: a local bind record exists and is not marked
                // unbound, or there is no local record and the server query returns true. A local
                // record marked unbound goes straight to fetching a pairing code without asking
                // the server.
                boolean needCheck = false;
                if (RemoteUtils.hasLocalBindStatus(BindAccountActivity.this)) {
                    if (!RemoteUtils.isLocalUnbound(BindAccountActivity.this)) {
                        needCheck = true;
                    }
                } else {
                    // 否则向服务器查询
                    needCheck = RemoteUtils.queryBindStatus(BindAccountActivity.this);
                }
                // 为真时显示绑定状态界面，否则获取配对码
                if (needCheck) {
                    // 发送广播，切换到绑定状态界面
                    Intent intent = new Intent("intent.action.CHANGE_BIND_STATUS_FRAME");
                    sendBroadcast(intent);
                } else {
                    workHandler.sendEmptyMessage(MESSAGE_GET_PINCODE);
                }
                break;
                
              case MESSAGE_UPLOAD_CHANNELS:
                ChannelManager mChannelManager = ChannelManager.getInstance(BindAccountActivity.this);
                // 读取本地自定义频道
                ChannelList2 localCustomList = new ChannelList2<>(
                        mChannelManager.getChannelsByType(String.valueOf(5)));
                final int localChCount = localCustomList.size();
                // Nothing is uploaded when the list is empty or the device still has no
                // identifier.
                if (localChCount > 0) {
                    if (!FileUtils.isEmpty(RemoteUtils.getDeviceId(BindAccountActivity.this))) {
                        Log.v(TAG, "upload " + localChCount + " local custom channels to server");
                        RemoteChannelData remoteDataManager = new RemoteChannelData(BindAccountActivity.this);
                        String postChannelString = remoteDataManager.getJsonStringFromChannelList(localCustomList);
                        RemoteUtils.uploadChannels(BindAccountActivity.this, postChannelString);
                    }
                }
                break;
                
              default:
                Log.w(TAG, "unknown message: " + msg.what);
                break;
            }
        }
        
    };

    private static final String TAG = "BindAccountActivity";

    /** 默认延迟的时间 */
    private static final int DEFAULT_DELAY = 3000;

    /** 申请板卡码的消息 */
    private static final int MESSAGE_GET_PINCODE = 1;

    /** 检测用户是否绑定的消息 */
    private static final int MESSAGE_QUERY_BIND_STATUS = 2;
    
    /** 上传本地板卡频道的消息 */
    private static final int MESSAGE_UPLOAD_CHANNELS = 3;
    

    private String pairingCode = null;
    /**
     * Stays 0 until a valid reply has been parsed.
     */
    private int pairingExpire = 0;
    
    private BroadcastReceiver statusReceiver;

    public final String getPairingCode() {
        return this.pairingCode;
    }

    public final int getPairingExpire() {
        return this.pairingExpire;
    }
    
    LoadIcon loadIcon;
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        loadIcon = (LoadIcon) findViewById(R.id.load);
        // The spinner stays visible until the first frame-switch broadcast arrives.
        loadIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        // A new receiver is created each onStart, matched by the unregister in onStop.
        statusReceiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("intent.action.CHANGE_BIND_STATUS_FRAME")) {
                    Log.v(TAG, "receive ACTION_CHANGE_BIND_STATUS_FRAME intent, "
                            + "change to status frame");
                    loadIcon.setVisibility(View.INVISIBLE);
                    // 切换到绑定状态界面
                    FragmentManager fm = getSupportFragmentManager();
                    String tag = BindStatusFragment.class.getName();
                    // The frame is replaced only when no fragment with this tag exists, so
                    // repeated broadcasts do not rebuild a fragment already shown.
                    if (fm.findFragmentByTag(tag) == null) {
                        Fragment fragment = Fragment.instantiate(BindAccountActivity.this, tag);
                        fm.beginTransaction()
                            .replace(R.id.bind_account_frame, fragment, tag)
                            .setTransition(FragmentTransaction.TRANSIT_NONE)
                            .commit();
                    }
                } else if (action.equals("intent.action.CHANGE_PARING_FRAME")) {
                    Log.v(TAG, "receive ACTION_CHANGE_PARING_FRAME intent, "
                            + "change to paring frame");
                    loadIcon.setVisibility(View.INVISIBLE);
                    // 切换到配对界面
                    FragmentManager fm = getSupportFragmentManager();
                    String tag = PairingFragment.class.getName();
                    if (fm.findFragmentByTag(tag) == null) {
                        Fragment fragment = Fragment.instantiate(BindAccountActivity.this, tag);
                        fm.beginTransaction()
                            .replace(R.id.bind_account_frame, fragment, tag)
                            .setTransition(FragmentTransaction.TRANSIT_NONE)
                            .commit();
                    }
                } else if (action.equals("intent.action.CHANGE_GET_PINCODE")) {
                    Log.v(TAG, "receive ACTION_GET_PINCODE intent");
                    loadIcon.setVisibility(View.VISIBLE);
                    // CHANGE_GET_PINCODE shows the spinner again and restarts the pairing-code
                    // fetch on the worker.
                    workHandler.sendEmptyMessage(MESSAGE_GET_PINCODE);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent.action.CHANGE_PARING_FRAME");
        intentFilter.addAction("intent.action.CHANGE_BIND_STATUS_FRAME");
        intentFilter.addAction("intent.action.CHANGE_GET_PINCODE");
        registerReceiver(statusReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Queued on every resume, so returning to this screen reruns the whole check.
        workHandler.sendEmptyMessage(MESSAGE_QUERY_BIND_STATUS);
        RemoteStats.onEventStart(this, "event_bind_account");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        RemoteStats.onEventEnd(this, "event_bind_account");
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (statusReceiver != null) {

            try {
                // An exception from unregistering is only logged, so onStop still goes on to clear
                // the worker queue.
                unregisterReceiver(statusReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            statusReceiver = null;
        }
        // The null token removes every pending message and callback of this handler, so a delayed
        // retry cannot fire after the activity stops.
        workHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
