package com.tencent.ktsdk.projection.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.tencent.ktsdk.common.activity.BaseActivity;
import com.tencent.ktsdk.common.log.TVCommonLog;
import com.tencent.ktsdk.projection.activity.videoplayer.PlayerErrorView;
import com.tencent.ktsdk.projection.activity.videoplayer.PlayerUtil;
import com.tencent.ktsdk.projection.activity.videoplayer.QQVODView;
import com.tencent.qqlive.mediaplayer.api.TVK_PlayerVideoInfo;
import com.tencent.qqlive.mediaplayer.api.TVK_UserInfo;
import com.tencent.qqlive.projection.ProjectionPlayControl;
import com.tencent.qqlive.projection.videoprojection.TvBindPhoneInfo;

/**
 * The projection player: plays what a phone projects to the TV. The projection module opens it
 * through the action com.tencent.qqlivetv.projection.open with the play command ("control", a
 * ProjectionPlayControl) and the phone's account ("token", a TvBindPhoneInfo), each as the object or
 * its JSON. While it is on top,
 * the module sends com.tencent.qqlivetv.play_control_req instead: type 10 a new video (control and
 * token as JSON), type 1 play (sub_type 1), pause (2) or stop (4), type 3 a seek to "time" (seconds,
 * as the command's offset). The screen tells the module what it plays through
 * com.tencent.videotv.play_start, play_state_change (the player's state), play_complete and play_error.
 */
public class ProjectionPlayerActivity extends BaseActivity {
    private static final String TAG = "ProjectionPlayerActivity";

    private QQVODView mVodView;
    private PlayerErrorView mErrorView;
    private ProjectionPlayControl mControl;
    private TvBindPhoneInfo mToken;

    private final BroadcastReceiver mControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int type = intent.getIntExtra("type", -1);
            TVCommonLog.i(TAG, "play_control_req type:" + type);
            if (type == 10) {
                play(extra(intent, "control", ProjectionPlayControl.class), extra(intent, "token", TvBindPhoneInfo.class));
            } else if (type == 1) {
                int subType = intent.getIntExtra("sub_type", -1);
                if (subType == 1) {
                    mVodView.doStart();
                } else if (subType == 2) {
                    mVodView.doPause();
                } else if (subType == 4) {
                    finish();
                }
            } else if (type == 3) {
                mVodView.seekTo(intent.getIntExtra("time", 0) * 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        mVodView = new QQVODView(this);
        root.addView(mVodView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mErrorView = new PlayerErrorView(this);
        mErrorView.setVisibility(View.GONE);
        root.addView(mErrorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        mVodView.requestFocus();
        mVodView.setProjectionPlayingTipsVisibility(View.VISIBLE);
        mVodView.setOnPlayStateChangeListener(new QQVODView.OnPlayStateChangeListener() {
            @Override
            public void onPlayStateChange(int state) {
                Intent intent = report("com.tencent.videotv.play_state_change");
                intent.putExtra("state", state);
                sendBroadcast(intent);
                if (state == QQVODView.PlayState.PLAYER_STARTED) {
                    Intent start = report("com.tencent.videotv.play_start");
                    start.putExtra("pid", mControl.getPid());
                    start.putExtra("cid", mControl.getCid());
                    start.putExtra("vid", mControl.getVid());
                    start.putExtra("lid", mControl.getLid());
                    sendBroadcast(start);
                }
            }
        });
        mVodView.setOnVideoErrorListener(new QQVODView.OnVideoErrorListener() {
            @Override
            public boolean onError(int model, int what, int extra, String detailInfo, Object obj) {
                sendBroadcast(report("com.tencent.videotv.play_error"));
                return PlayerUtil.doErrorTip(ProjectionPlayerActivity.this, model, what, extra, detailInfo,
                        mErrorView, null, PlayerUtil.TYPE_PROJECTIONPLAYER, mVodView.isWorstDefinitionPlaying());
            }
        });
        mVodView.setOnVideoCompletionListener(new QQVODView.OnVideoCompletionListener() {
            @Override
            public void onCompletion(String vid) {
                sendBroadcast(report("com.tencent.videotv.play_complete"));
                finish();
            }
        });
        mErrorView.setCancelButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mErrorView.setRetryButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(mControl, mToken);
            }
        });

        IntentFilter filter = new IntentFilter("com.tencent.qqlivetv.play_control_req");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mControlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mControlReceiver, filter);
        }
        mVodView.CreateMediaPlayer(this);
        play(extra(getIntent(), "control", ProjectionPlayControl.class), extra(getIntent(), "token", TvBindPhoneInfo.class));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        play(extra(intent, "control", ProjectionPlayControl.class), extra(intent, "token", TvBindPhoneInfo.class));
    }

    /** An extra as the module hands it: the object itself, or its JSON as the control broadcast carries it. */
    private static <T> T extra(Intent intent, String key, Class<T> type) {
        Object value = intent.getExtras() == null ? null : intent.getExtras().get(key);
        return value instanceof String ? new Gson().fromJson((String) value, type) : type.cast(value);
    }

    /** Opens the command's video at its offset; without a command there is nothing to play. */
    private void play(ProjectionPlayControl control, TvBindPhoneInfo token) {
        if (control == null) {
            TVCommonLog.e(TAG, "no play command");
            finish();
            return;
        }
        mControl = control;
        mToken = token == null ? new TvBindPhoneInfo() : token;
        mErrorView.hideErrorView();

        TVK_PlayerVideoInfo videoInfo = new TVK_PlayerVideoInfo();
        videoInfo.setVid(control.getVid());
        videoInfo.setCid(control.getCid());
        TVK_UserInfo userInfo = new TVK_UserInfo();
        userInfo.setUin(String.valueOf(mToken.uin));
        userInfo.setVip(mToken.isVip);
        String title = TextUtils.isEmpty(control.getVid_title()) ? control.getCid_title() : control.getVid_title();
        long offset = control.getOffset() > 0 ? control.getOffset() * 1000 : 0;
        mVodView.OpenMediaPlayer(userInfo, videoInfo, "", offset, 0, title, false);
    }

    /** A report to the projection module, with the command and account it plays for. */
    private Intent report(String action) {
        Gson gson = new Gson();
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        intent.putExtra("control", gson.toJson(mControl));
        intent.putExtra("token", gson.toJson(mToken));
        return intent;
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(mControlReceiver);
        mVodView.recycle(0);
        super.onDestroy();
    }
}
