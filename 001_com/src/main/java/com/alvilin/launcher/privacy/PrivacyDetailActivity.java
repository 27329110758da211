/*
 * Shows a privacy-policy text screen that first tries to download the policy and falls back to a
 * bundled asset. onCreate starts a worker HandlerThread and posts a fetch message to it. The
 * worker's handler does the blocking network or asset read and posts the resulting string to a
 * main-thread handler. That handler puts the text in the view and stops the loading animation. The
 * intent extra picks between the user and VIP documents, which changes both the download URL and
 * the title.
 */
package com.alvilin.launcher.privacy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvilin.base.R;
import com.alvilin.common.activity.AlvilinActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class PrivacyDetailActivity extends AlvilinActivity {

    private static final String TAG = "PrivacyDetailActivity";
    private static String PRIVACY_API = "http://images.cdn.example/v5/document/video/privacy.txt";
    private static String PRIVACY_VIP_API = "http://images.cdn.example/v5/document/video/vip_privacy.txt";
    /**
     * Intent extra key read by initPrivacyType; its value is PRIVACY_TYPE_USER or
     * PRIVACY_TYPE_VIP.
     */
    public static String INTENT_TAG_PRIVACY_TYPE = "INTENT_TAG_PRIVACY_TYPE";
    public static int PRIVACY_TYPE_USER = 1;
    public static int PRIVACY_TYPE_VIP = 2;
    /**
     * Stays the user type when the intent or the extra is missing.
     */
    private int mPrivacyType = PRIVACY_TYPE_USER;

    /**
     * Codes for the two handlers: the worker is sent only the two get codes and the UI handler
     * only the show code.
     */
    private static final int MSG_GET_PRIVACY_ONLINE = 1;
    private static final int MSG_GET_PRIVACY_LOCAL = 2;
    private static final int MSG_SHOW_PRIVACY = 2;

    /**
     * Created with the activity and started once in onCreate; onDestroy quits it.
     */
    private HandlerThread mWorkerThread = new HandlerThread("PrivacyWorkerThread");
    private Handler mWorkHandler;
    private Handler mUIHandler;

    private TextView mTextView;
    private ScrollView mScrollView;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingAnim;
    private TextView mTitleTextView;

    // Reads the whole stream as text, dropping carriage returns
    private String getStringFromInputStream(InputStream input) {
        String privacyString = null;
        InputStreamReader reader = null;
        // Reads 30 chars at a time. A chunk shorter than 30, or whose last char is '\r', is copied
        // char by char, skipping every '\r'. A full chunk ending in any other char is appended
        // whole. For example, a 45-char stream gives a 30-char chunk appended whole, then a
        // 15-char chunk that is filtered.
        char[] b = new char[30];
        StringBuilder sb;
        try {
            int len_real = 0;
            // available() only sizes the builder's starting capacity; the loop still reads to end
            // of stream.
            sb = new StringBuilder(input.available());
            reader = new InputStreamReader(input);
            while((len_real = reader.read(b)) != -1) {
                if(len_real != 30 || b[b.length-1] == '\r') {
                    for(int i=0; i<len_real; i++) {
                        if(b[i] != '\r') sb.append(b[i]);
                    }
                } else {
                    sb.append(b);
                }
            }
            privacyString = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the reader also closes the wrapped input stream, so callers need not close
            // it.
            if(reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return privacyString;
    }

    private void initPrivacyType() {
        Intent intent = getIntent();
        if (intent != null) {
            mPrivacyType = intent.getIntExtra(INTENT_TAG_PRIVACY_TYPE, PRIVACY_TYPE_USER);
        }
    }

    /**
     * Reads the bundled privacy.txt asset and returns null if it cannot be opened or read; it
     * serves both privacy types.
     */
    private String readFromLocal() {
        String privacyString = null;
        InputStream inputStream = null;
        try {
            inputStream = getAssets().open("privacy.txt", AssetManager.ACCESS_BUFFER);
            privacyString = getStringFromInputStream(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return privacyString;
    }

    /**
     * Blocking HTTP GET of the user or VIP document chosen by mPrivacyType, so it is only called
     * from the worker handler. A bad URL, a connect timeout after 30 s or an HTTP error status
     * (getInputStream throws) is logged and yields null.
     */
    private String readFromOnline() {
        String privacyString = null;
        InputStream inputStream =null;
        HttpURLConnection conn = null;
        try {
            String api = PRIVACY_API;
            if (mPrivacyType == PRIVACY_TYPE_VIP) {
                api = PRIVACY_VIP_API;
            }
            URL protocolUrl = new URL(api);
            conn = (HttpURLConnection) protocolUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(30000);
            conn.connect();
            inputStream = conn.getInputStream();
            privacyString = getStringFromInputStream(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            if(inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return privacyString;
    }

    private void sendMessageToGetFromLocal() {
        if (mWorkHandler != null) {
            mWorkHandler.sendEmptyMessage(MSG_GET_PRIVACY_LOCAL);
        }
    }

    private void sendMessageToShowContent(String content) {
        if (mUIHandler != null) {
            // content may be null; the text view then shows empty text.
            Message msg = new Message();
            msg.obj = content;
            msg.what = MSG_SHOW_PRIVACY;
            mUIHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the worker looper, so the network and asset reads it starts do not block the UI
     * thread.
     */
    private class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String content = null;
            switch (msg.what) {
                // If the download is empty, the VIP type shows the 'unavailable' string and never
                // reaches the asset. The user type falls through to MSG_GET_PRIVACY_LOCAL.
                case MSG_GET_PRIVACY_ONLINE:
                    content = readFromOnline();
                    if (TextUtils.isEmpty(content)) {
                        if (mPrivacyType == PRIVACY_TYPE_VIP) {
                            content = getString(R.string.vip_privacy_unavaliable);
                        }
                    }
                    if (TextUtils.isEmpty(content)) {
                        sendMessageToGetFromLocal();
                    } else {
                        sendMessageToShowContent(content);
                    }
                    break;
                case MSG_GET_PRIVACY_LOCAL:
                    // Last step of the chain: its result, null included, goes straight to display.
                    content = readFromLocal();
                    sendMessageToShowContent(content);
                    break;
            }
        }
    }

    /**
     * Built on the main thread in onCreate, so its no-argument constructor binds it to the main
     * looper, where views may be touched.
     */
    @SuppressLint("HandlerLeak")
    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_PRIVACY) {
                String content = (String) msg.obj;
                showContent(content);
            }
        }
    }

    /**
     * Runs on success or failure alike, so the loading animation always stops once a result
     * arrives.
     */
    private void showContent(String content) {
        if (mTextView != null) {
            mTextView.setText(content);
        }
        stopLoadingAnim();
    }

    /**
     * Needs the loading image's drawable to be an AnimationDrawable, set in onCreate; the
     * isRunning check keeps a repeat call from restarting it.
     */
    private void startLoadingAnim() {
        if (mLoadingView == null) return;
        if (mLoadingAnim == null) return;
        if (mLoadingAnim.isRunning()) return;
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingAnim.start();
    }

    private void stopLoadingAnim() {
        if (mLoadingView == null) return;
        if (mLoadingAnim == null) return;
        mLoadingAnim.stop();
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            // D-pad down flings the scroll view with velocity 1500 and consumes the key; every
            // other key takes the default path.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                mScrollView.fling(1500);
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alvilin_privacy);
        initPrivacyType();
        mUIHandler = new UiHandler();
        // Must start before getLooper on the next line, which waits for the looper and returns
        // null if the thread was never started.
        mWorkerThread.start();
        mWorkHandler = new WorkHandler(mWorkerThread.getLooper());
        mLoadingView = (ImageView) findViewById(R.id.loading);
        Drawable loadingDrawable = mLoadingView.getDrawable();
        if(loadingDrawable instanceof AnimationDrawable) {
            mLoadingAnim = (AnimationDrawable) loadingDrawable;
        }
        mScrollView = (ScrollView) findViewById(R.id.scroll);
        mTextView = (TextView) findViewById(R.id.content);
        // The loading view must already be looked up here; the animation runs until showContent
        // stops it.
        startLoadingAnim();
        // Posted only after both handlers exist, because the worker posts its result back to
        // mUIHandler.
        mWorkHandler.sendEmptyMessage(MSG_GET_PRIVACY_ONLINE);
        mTitleTextView = (TextView) findViewById(R.id.title);
        if (mPrivacyType == PRIVACY_TYPE_VIP) {
            mTitleTextView.setText(R.string.vip_privacy_title);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages on both handlers, so no queued read or display runs after destroy,
        // then quits the worker looper.
        mUIHandler.removeCallbacksAndMessages(null);
        mWorkHandler.removeCallbacksAndMessages(null);
        mWorkerThread.quit();
    }
}
