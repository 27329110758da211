/*
 * Watches playback frame rate when smart decoding is on. Each checkFrameRate call stores one
 * sample until a fixed-size window fills. The next call averages the window and then either
 * reports a low rate through OnFrameRateCallback, or restarts or ends the check. Window size,
 * lower bound and restart flag are static values read from the online "decode_config" parameters
 * when the class loads, so they apply to every instance. initData copies the current window size
 * and restart flag, and setDecoder calls it to start over.
 */
package com.alvilin.mediacenter;

import com.alvilin.base.setting.OnlineParamsLoader;
import com.alvilin.base.setting.ParamParser;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;

import org.json.JSONObject;

public class FrameRateManager {
    private static final String TAG = "DecoderManager";
    /** 检测的过程中，是否开启一直检测 */
    private static final int OPEN_CONTINUE_CHECK = 1;
    /** 取多少次帧率的平均值做判断 */
    private static int DECODE_DETECTION_TIME = 5;
    /** 平均帧率的下限 */
    private static int DECODE_MIN_VIDEO_FRAMES = 25;
    /** 设定是否要一直检测，平均帧率不低于下限时重新开始检测 */
    private static int DECODE_IS_CONTINUE_CHECK = OPEN_CONTINUE_CHECK;

    /**
     * Count of samples stored so far; once it equals the window length, each further call averages
     * instead of storing.
     */
    private int mTime = 0;
    private boolean mIsCheckComplete;
    /**
     * Stays null when smart decoding is off; checkFrameRate returns before touching it in that
     * case.
     */
    private float[] mFrameList;
    private boolean mIsContinueCheck = true;
    private int mDecoder;
    private boolean mIsSmartDecoder;
    private OnFrameRateCallback mCallback;

    public static interface OnFrameRateCallback {
        /** 当帧率太低 */
        void onVideoFrameRateTooLow();
    }

    public FrameRateManager(int decoder, boolean isSmartDecoder) {
        mDecoder = decoder;
        mIsSmartDecoder = isSmartDecoder;
        initData();
    }

    private void initData() {
        if (!mIsSmartDecoder) {
            return;
        }
        LogUtil.i(TAG, "initData");
        mTime = 0;
        mIsCheckComplete = false;
        // 试多少次帧率
        mFrameList = new float[DECODE_DETECTION_TIME];
        mIsContinueCheck = DECODE_IS_CONTINUE_CHECK == OPEN_CONTINUE_CHECK;
    }

    /** 帧率检测：收集指定次数的帧率后计算平均帧率，不低于下限时重新检测或结束检测 */
    public void checkFrameRate(float frameRate) {
        // Samples are ignored for decoder value 1, for zero, negative or NaN rates, and after a
        // check has ended with continuous checking off.
        if (!mIsSmartDecoder || mDecoder == 1 || frameRate <= 0
                || Float.isNaN(frameRate) || mIsCheckComplete) {
            LogUtil.i(TAG, "mIsSmartDecoder = " + mIsSmartDecoder +
                    "; mDecoder = " + mDecoder +
                    "; frameRate = " + frameRate +
                    "; mIsCheckComplete = " + mIsCheckComplete);
            return;
        }
        if (mTime < mFrameList.length) {// 先把帧率放到数组里
            LogUtil.i(TAG, "setCurrentFrameRate frameRate = " + frameRate + "; mTime = " + mTime);
            mFrameList[mTime] = frameRate;
            mTime++;
        } else {
            // 计算平均帧率
            float averageFrame = 0;
            for (float fr : mFrameList) {
                averageFrame += fr;
            }
            averageFrame = averageFrame / mFrameList.length;
            LogUtil.i(TAG, "averageFrame = " + averageFrame
                    + "; Settings.DECODE_MIN_VIDEO_FRAMES = " + DECODE_MIN_VIDEO_FRAMES);
            // The negated comparison lets a NaN average count as high enough. A low average keeps
            // the samples and tells the callback, so later calls repeat it until setDecoder resets
            // them.
            if (!(averageFrame < DECODE_MIN_VIDEO_FRAMES)) {
                if (mIsContinueCheck) {// 否则，从头继续检测
                    initData();
                } else {
                    mIsCheckComplete = true;
                }
            } else if (mCallback != null) {
                mCallback.onVideoFrameRateTooLow();
            }
        }
    }
    
    public void setOnFrameRatECallback(OnFrameRateCallback callback) {
        mCallback = callback;
    }

    public void setDecoder(int decoder) {
        mDecoder = decoder;
        initData();
    }
    
    private static final ParamParser sParamsParser = new ParamParser("decode_config", true) {

        @Override
        public void parse(String result) {
            // Each key is optional; a missing key gives an empty string from optString and keeps
            // the current value. A non-numeric value throws into the catch and leaves earlier
            // assignments in place: a valid min_video_frames with detection_time "abc" updates the
            // bound but skips is_continue_check.
            try {
                if (!StringUtil.isEmpty(result)) {
                    JSONObject obj = new JSONObject(result);
                    String value = obj.optString("min_video_frames");
                    if (!StringUtil.isEmpty(value)) {
                        DECODE_MIN_VIDEO_FRAMES = Integer.parseInt(value);
                    }
                    value = obj.optString("detection_time");
                    if (!StringUtil.isEmpty(value)) {
                        DECODE_DETECTION_TIME = Integer.parseInt(value);
                    }
                    DECODE_IS_CONTINUE_CHECK = obj.optInt("is_continue_check", DECODE_IS_CONTINUE_CHECK);

                    LogUtil.i(TAG, "DECODE_MIN_VIDEO_FRAMES : " + DECODE_MIN_VIDEO_FRAMES
                            + "; DECODE_DETECTION_TIME : " + DECODE_DETECTION_TIME 
                            + "; DECODE_IS_CONTINUE_CHECK : " + DECODE_IS_CONTINUE_CHECK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    
    static {
        // This block follows sParamsParser in the source, so the parser is already built when it
        // is passed in; a new window size reaches an existing instance only at its next initData.
        OnlineParamsLoader.readParamConfig(sParamsParser);
    }
}
