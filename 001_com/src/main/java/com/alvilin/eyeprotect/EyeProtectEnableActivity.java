/*
 * Lets the user pick a watch time and a rest time, then switch eye protection on. initView fills
 * the two pickers from EyeProtectConfigs and preselects the values the backend currently holds.
 * onValueChange keeps mPlayTime, mRestTime and the rule text in step with the pickers.
 * onEnableEyeProtectClick, reached through EnableClickListener, shows a toast, sends three backend
 * commands and posts message 0 so EnableHandler finishes the screen. onCreate must bind the views
 * before initView uses them.
 */
package com.alvilin.eyeprotect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.alvilin.backend.EyeProtectCallback;
import com.alvilin.base.R;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.eyeprotect.entity.EyeProtectOnlineParamsEntity;
import com.alvilin.launcher.widget.MultiValueRelativeLayout;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.ui.widget.ScaleTextView;

import shared.util.text.helper.LogHelper;

public class EyeProtectEnableActivity extends AlvilinActivity implements MultiValueRelativeLayout.ValueChangedListener {
    private final static String TAG = "EyeProtectEnableActivity";

    ScaleLayoutParamsRelativeLayout mEnableBtnContainer;

    MultiValueRelativeLayout mPlayTimeContainer;

    MultiValueRelativeLayout mRestTimeContainer;

    RecycleSafeImageView mEyeProtectBackground;

    ScaleTextView mTitle;
    ScaleTextView mRuleOne;
    ScaleTextView mRuleTwo;

    /**
     * Fallbacks: index 3 of DEFAULT_WATCH_TIMES is "60" and index 0 of DEFAULT_REST_TIMES is "10",
     * which match these two default strings.
     */
    private static String DEFAULT_PLAY_TIME = "60";
    private static String DEFAULT_REST_TIME = "10";
    private static int DEFAULT_WATCH_TIME_INDEX = 3;
    private static int DEFAULT_REST_TIME_INDEX = 0;
    private String[] playTimeList;
    private String[] restTimeList;
    /**
     * Owned by this activity and recycled in onDestroy.
     */
    private Bitmap mBackground;
    private String mPlayTime = DEFAULT_PLAY_TIME;
    private String mRestTime = DEFAULT_REST_TIME;
    private static final int MSG_FINISH_SELF = 0;

    private Handler mUiHandler = new EnableHandler(this);

    private void initView() {
        try {
            // Each getter reloads the config, and the no-match branches below reload it again, so
            // one initView may read the parameter up to four times.
            playTimeList = EyeProtectConfigs.getWatchTimeOptions();
            restTimeList = EyeProtectConfigs.getRestTimeOptions();

            // The getters return defaults rather than null or empty, so normally the else branch
            // runs; this branch selects the default index without asking the backend.
            if (playTimeList == null || playTimeList.length == 0) {
                playTimeList = EyeProtectConfigs.DEFAULT_WATCH_TIMES;
                mPlayTimeContainer.setValues(playTimeList, DEFAULT_WATCH_TIME_INDEX);
                mPlayTime = playTimeList[DEFAULT_WATCH_TIME_INDEX];

            } else {
                // The long stored under key 3 is divided by 60000 and compared as a string; for
                // example, 3600000 gives "60", which matches index 3 of the defaults.
                long watchTime = AlvilinApplication.getBackendService().getLongValue(3) / 60000l;
                mPlayTime = watchTime + "";

                // i is declared outside the loop so that, afterwards, i == length means no option
                // matched.
                int i = 0;
                for (i = 0; i < playTimeList.length; i++) {
                    if (mPlayTime.equals(playTimeList[i])) {
                        mPlayTimeContainer.setValues(playTimeList, i);
                        break;
                    }
                }

                // No match: select default_watch_time_index from the config, or 0 without a
                // config, and take that option as mPlayTime. An index outside the list throws into
                // the catch below.
                if (i == playTimeList.length) {
                    int selected = 0;
                    EyeProtectOnlineParamsEntity params = EyeProtectConfigs.loadConfig();
                    if (params != null) {
                        selected = params.default_watch_time_index;
                    }

                    mPlayTimeContainer.setValues(playTimeList, selected);
                    mPlayTime = playTimeList[selected];
                }
            }

            if (restTimeList == null || restTimeList.length == 0) {
                restTimeList = EyeProtectConfigs.DEFAULT_REST_TIMES;
                mRestTimeContainer.setValues(restTimeList, DEFAULT_REST_TIME_INDEX);
                mRestTime = restTimeList[DEFAULT_REST_TIME_INDEX];

            } else {
                // Same matching as the watch time, using backend key 4 and
                // default_rest_time_index.
                long restTime = AlvilinApplication.getBackendService().getLongValue(4) / 60000l;
                mRestTime = restTime + "";
                int i = 0;
                for (i = 0; i < restTimeList.length; i++) {
                    if (mRestTime.equals(restTimeList[i])) {
                        mRestTimeContainer.setValues(restTimeList, i);
                        break;
                    }
                }

                if (i == restTimeList.length) {
                    int selected = 0;
                    EyeProtectOnlineParamsEntity params = EyeProtectConfigs.loadConfig();
                    if (params != null) {
                        selected = params.default_rest_time_index;
                    }

                    mRestTimeContainer.setValues(restTimeList, selected);
                    mRestTime = restTimeList[selected];
                }
            }

            // The result is kept in mBackground for recycling; a null result leaves the image view
            // unchanged.
            mBackground = com.bumptech.glide.d.g.decodeSampledBitmap(getResources(), R.drawable.eye_protect_enable_background, 1280, 720);
            if (mBackground != null) {
                mEyeProtectBackground.setImageBitmap(mBackground);
            }

        } catch (Exception e) {
            // Any exception above discards partial choices and resets both pickers and values to
            // the built-in defaults.
            e.printStackTrace();

            playTimeList = EyeProtectConfigs.DEFAULT_WATCH_TIMES;
            mPlayTimeContainer.setValues(playTimeList, DEFAULT_WATCH_TIME_INDEX);
            mPlayTime = playTimeList[DEFAULT_WATCH_TIME_INDEX];

            restTimeList = EyeProtectConfigs.DEFAULT_REST_TIMES;
            mRestTimeContainer.setValues(restTimeList, DEFAULT_REST_TIME_INDEX);
            mRestTime = restTimeList[DEFAULT_REST_TIME_INDEX];
        }

        // Runs after both branches or the catch, so the text shows the final mPlayTime and
        // mRestTime.
        mRuleOne.setText(Html.fromHtml(getString(R.string.eye_protect_rule_one, mPlayTime, mRestTime)));
        // The listeners are attached after the initial setValues calls, so those preselections
        // cannot reach onValueChange through them.
        mPlayTimeContainer.setOnValueChangedListener(this);
        mRestTimeContainer.setOnValueChangedListener(this);

        mEnableBtnContainer.requestFocus();
    }

    /**
     * Registered in onCreate and unregistered in onDestroy using this same instance.
     */
    EyeProtectCallback.Stub mEyeProtectEnableCallback = new EnableCallback(this);

    private void registerCallback() {
        try {
            AlvilinApplication.getBackendService().registerEyeProtectCallback(mEyeProtectEnableCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be inflated and bound before initView dereferences them.
        setContentView(R.layout.activity_eye_protect_enable);
        ButterKnife.bind(this);

        initView();
        registerCallback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Checks isRecycled and then clears the field, so the bitmap is recycled at most once.
        if (mBackground != null && !mBackground.isRecycled()) {
            mBackground.recycle();
            mBackground = null;
        }

        try {
            AlvilinApplication.getBackendService().unregisterEyeProtectCallback(mEyeProtectEnableCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The toast and the commands are in separate try blocks, so a failed toast still lets the
     * commands go out. The toast uses the application context and sits at the bottom, offset 50
     * px.
     */
    public void onEnableEyeProtectClick() {
        try {
            View toastView = LayoutInflater.from(AlvilinApplication.getAppContext()).inflate(R.layout.layout_toast, null);
            ((TextView)toastView.findViewById(R.id.message)).setText(R.string.eye_protect_enable_success);

            Toast toast = new Toast(AlvilinApplication.getAppContext());
            toast.setGravity(Gravity.BOTTOM, 0, 50);
            toast.setDuration(3000);
            toast.setView(toastView);
            toast.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // turn eye protection on, then pass the chosen watch and rest times
            AlvilinApplication.getBackendService().sendCommand(256, null);
            // Sends the strings shown in the pickers, e.g. "60" and "10" with the defaults.
            AlvilinApplication.getBackendService().sendCommand(257, mPlayTime);
            AlvilinApplication.getBackendService().sendCommand(258, mRestTime);
            // Finish is posted only if all three commands went out without an exception; otherwise
            // the screen stays open.
            mUiHandler.sendEmptyMessage(MSG_FINISH_SELF);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onValueChange(View v, String value) {
        // Both pickers share this listener, so it dispatches on the view id; another id just
        // re-renders the unchanged values.
        int id = v.getId();
        if (id == R.id.eye_protect_play_time_container) {
            LogHelper.log("set new play time: ", value, TAG);
            mPlayTime = value;
        } else if (id == R.id.eye_protect_rest_time_container) {
            LogHelper.log("set new rest time: ", value, TAG);
            mRestTime = value;
        }

        mRuleOne.setText(Html.fromHtml(getString(R.string.eye_protect_rule_one, mPlayTime, mRestTime)));
    }
}
