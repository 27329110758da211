/*
 * A banner that fetches the latest claw record and, when the record's id is higher than the shared
 * ClawState.lastRecordId, writes a congratulation line with the user's name and prize and scrolls
 * it across its parent. The view is shown while a 10 second translation runs. It is hidden when
 * that animation ends, when a delayed message fires, or when cancelCall posts an immediate hide.
 * mIsShowing is set at the animation's start and cleared by each of these hides.
 */
package com.alvilin.wawa.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;
import com.alvilin.ui.widget.ScaleTextView;
import com.alvilin.wawa.common.ClawState;
import com.alvilin.wawa.ui.model.ApiResponse;
import com.alvilin.wawa.ui.model.ClawRecord;
import com.alvilin.wawa.util.ApiClient;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * <p/>
 * Show other users' gratulation info.
 * </p>
 */
public class GlobalNotificationView extends ScaleLayoutParamsLinearLayout implements Animation.AnimationListener {
    private static final String TAG = "GlobalNotificationView";

    /**
     * Delay in milliseconds (10 000) before the queued hide message fires; it equals the
     * animation's 10 000 ms duration.
     */
    private static final int SIX_SECOND = 10 * 1000;
    private static final int MSG_CANCLE_VIEW = 1;

    private ScaleTextView mNotificationMsgTextView;
    private boolean mIsShowing;

    private Call<ResponseBody> responseBodyCall;

    private Animation showInAnim;

    /**
     * Created with the no-argument Handler constructor, so it posts to the looper of the thread
     * that builds the view.
     */
    private Handler mHandler = new HideViewHandler();

    public GlobalNotificationView(Context context) {
        super(context);
    }

    public GlobalNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    private void setNotificationMsg(String nickName, String clawResult) {
        if (mNotificationMsgTextView != null) {
            // The fixed Chinese template congratulates the named user on the prize caught.
            String msg = String.format("恭喜用户:%s, 抓到了%s", nickName, clawResult);
            mNotificationMsgTextView.setText(msg);
        } else {
            Log.d("rowan", "GlobalNotificationView.setNotificationMsg() - " +
                    "Notification msg TextView is null.");
        }
    }

    /**
     * The text view and the animation exist only after inflation; before that, setNotificationMsg
     * only logs.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNotificationMsgTextView = (ScaleTextView) findViewById(R.id.notification_msg_textview);

        // Moves from one parent width to the right to one parent width to the left, with no
        // vertical movement, at constant speed over 10 seconds.
        showInAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        showInAnim.setInterpolator(new LinearInterpolator());
        showInAnim.setDuration(10000);
        showInAnim.setAnimationListener(this);
    }

    /**
     * Queues the delayed hide before starting the animation; whichever of the two finishes first
     * hides the view.
     */
    private void showView() {
        Log.d("rowan", "GlobalNotificationView.showView().");

        if (mHandler == null) {
            mHandler = new HideViewHandler();
        }

        setVisibility(VISIBLE);
        mHandler.sendEmptyMessageDelayed(MSG_CANCLE_VIEW, SIX_SECOND);

        startAnimation(showInAnim);
    }

    public void hideView() {
        Log.d("rowan", "GlobalNotificationView.hideView().");
        mIsShowing = false;
        setVisibility(GONE);
    }

    /**
     * Only the show animation sets the flag, so another animation on this view does not mark it as
     * showing.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        if (showInAnim != null && showInAnim.equals(animation)) {
            setVisibility(VISIBLE);
            mIsShowing = true;
        }
    }

    /**
     * The end of any animation on this view hides it.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Log.d("rowan", "GlobalNotificationView.onAnimationEnd().");
        mIsShowing = false;
        setVisibility(GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    /**
     * Drops a pending delayed hide so it does not run after the view leaves its window.
     */
    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeMessages(MSG_CANCLE_VIEW);
        super.onDetachedFromWindow();
    }

    /**
     * A successful response goes to parseJsonData; a network failure hides the view.
     */
    public void getLatestClawRecord() {
        responseBodyCall = ApiClient.getInstance().fetchLatestClawRecord(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String params) {
                parseJsonData(params);
            }

            @Override
            public void onFailure(String params) {
                Log.d("rowan", "网络请求失败： " + params);
                hideView();
            }
        });
    }

    /**
     * The hide is posted rather than run directly, so it runs on the handler's looper and also
     * clears any queued delayed hide.
     */
    public void cancelCall() {
        if (responseBodyCall != null) {
            responseBodyCall.cancel();
        }

        //立即销毁刚才的MsgView
        if(mHandler != null) {
            mHandler.sendEmptyMessage(MSG_CANCLE_VIEW);
        }
    }

    private void parseJsonData(String params) {

        ApiResponse<ClawRecord> lastClawRecord = new Gson().fromJson(
                params,
                new TypeToken<ApiResponse<ClawRecord>>() {
                }.getType());

        // A response code of 0 means success; any other code is only logged.
        if (lastClawRecord.getCode() == 0) {

            int oldClawRecordId = ClawState.lastRecordId;
            int newClawRecordId = lastClawRecord.getData().getId();

            Log.d("rowan", "oldClawRecordId = " + oldClawRecordId + " newClawRecordId = " + newClawRecordId);

            // Only a newer record is shown. With lastRecordId 41, record 42 is shown and stored,
            // and a second response with 42 is skipped. The id lives in the static ClawState
            // field, so it is shared by every instance of this view.
            if (oldClawRecordId < newClawRecordId) {
                String name = lastClawRecord.getData().getUserName();
                String prizeName = lastClawRecord.getData().getPrizeName();

                setNotificationMsg(name, prizeName);

                showView();

                ClawState.lastRecordId = newClawRecordId;
            }
        } else {
            Log.e(TAG, "Data parse json failed, error code is " + lastClawRecord.getCode() + " error msg is " + lastClawRecord.getMsg());
        }
    }

    /**
     * Hides the view when MSG_CANCLE_VIEW arrives.
     */
    private final class HideViewHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CANCLE_VIEW:
                    // Clears any other queued hides, so the immediate hide from cancelCall and the
                    // delayed one from showView take effect only once.
                    removeMessages(MSG_CANCLE_VIEW);

                    Log.d("rowan", "GlobalNotificationView.handleMessage() - MSG_CANCLE_VIEW.");
                    hideView();
                    break;
            }
        }
    }
}
