/*
 * Runs a daily check-in flow. getDailyBonusState fetches the user's state, and unless that state
 * is locked it stores the day and fetches the list of daily rewards. The rewards are marked by
 * day, put in a horizontal list and shown in a bottom dialog. Pressing the check-in button posts
 * the claim; the result reports the coin to the DialogListener, marks the day as claimed, closes
 * the dialog and shows a toast. Network callbacks pass their parsed data to a Handler on a private
 * HandlerThread through sendMessage, so init must run first. onPause cancels the two fetches and
 * queued messages, and destroy also stops the thread.
 */
package com.alvilin.wawa.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;
import com.alvilin.wawa.ui.adapter.BonusAdapter;
import com.alvilin.wawa.ui.model.ApiResponse;
import com.alvilin.wawa.ui.model.DailyBonus;
import com.alvilin.wawa.ui.model.ListResponse;
import com.alvilin.wawa.util.ApiClient;
import com.alvilin.wawa.widget.tvrecycleview.TVRecyclerView;
import com.alvilin.wawa.widget.tvrecycleview.decoration.SpaceItemDecoration;
import com.alvilin.wawa.widget.tvrecycleview.layoutmanager.TVLinearLayoutManager;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;

/**
 * Handles the check-in button click and the dialog's keys itself, so the dialog's listeners point
 * back at this object.
 */
public class DailyBonusDialog implements DialogInterface.OnKeyListener, View.OnClickListener {
    private final static String TAG = "DailyBonusDialog";
    /**
     * Message codes for the work handler; each network step posts one of these with its parsed
     * payload, or with null when parsing or the request fails.
     */
    private final static int MSG_GET_DAILY_BONUS_INFO_API = 1;
    private final static int MSG_POST_DAILY_BONUS_RESULT = 3;
    private final static int MSG_GET_USER_DAILY_BONUS_DATA = 4;
    private final static int MSG_POST_USER_DAILY_BONUS_DATA = 5;
    /**
     * Name given to the HandlerThread that init starts.
     */
    private String WORK_THREAD_NAME = "daily_bonus_work_thread";
    private Context mContext;
    private Dialog mDialog;
    private TextView mTvStatus;
    private TextView mTvCheckIn;
    private DialogListener mListener;
    private BonusAdapter mAdapter;
    private HandlerThread mWorkThread;
    private Handler mWorkHandler;
    private String mUserId;
    private TVRecyclerView mRecycleView;
    private TVLinearLayoutManager linearLayoutManager;
    private Toast mToast;
    /**
     * Kept so onPause can cancel the reward-list request.
     */
    private Call<ResponseBody> mGetDailyInfo;
    /**
     * Kept so onPause can cancel the user-state request.
     */
    private Call<ResponseBody> mGetUserDailyState;
    //当前签到天数
    private int mCurrentDay;

    private final class WorkHandler extends Handler {
        WorkHandler(Looper looper) {
            super(looper);
        }

        /**
         * Runs on the HandlerThread's looper. Every case ignores a null payload, which is what any
         * parse or network failure sends, so a failed step simply ends the flow.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DAILY_BONUS_INFO_API:
                    if (msg.obj != null) {
                        List<DailyBonus> list = (List<DailyBonus>) msg.obj;
                        if (list != null && list.size() > 0) {
                            // The dialog is built only on the first list that arrives, so its
                            // status line keeps the day count from that first load.
                            if (mDialog == null) {
                                initDialog();
                            }
                            // Each reward is marked against mCurrentDay as a zero-based index.
                            // With mCurrentDay 2 and seven rewards, items 0 and 1 get status 0,
                            // item 2 gets status 1 and supplies the success text, and items 3 to 6
                            // get status 2. If mCurrentDay is not below the list size, no item
                            // gets status 1 and the text stays empty.
                            int size = list.size();
                            String currentText = "";
                            for (int i = 0; i < size; i ++) {
                                if (mCurrentDay < i) {
                                    //将要签到的天数
                                    list.get(i).setStatus(2);
                                } else if (mCurrentDay == i) {
                                    currentText = list.get(i).getSuccessText();
                                    list.get(i).setStatus(1);
                                } else {
                                    //已经签到的天数
                                    list.get(i).setStatus(0);
                                }
                            }
                            setSourceData(list);
                            show();

                            // The toast is built only once, so its text comes from the current
                            // item of the first load.
                            if (mToast == null) {
                                mToast = initToastView(currentText);
                            }
                        }
                    }
                    break;
                // Result of a claim; it is only posted when the claim was sent with check true.
                case MSG_POST_DAILY_BONUS_RESULT:
                    if (msg.obj != null) {
                        DailyBonus dailyBonus = (DailyBonus) msg.obj;
                        if (mListener != null) {
                            mListener.updateCoin(dailyBonus.getCoin());
                        }
                        // Bounds guard: the day is only marked claimed when it indexes an item in
                        // the adapter.
                        if (mCurrentDay < mAdapter.getDataSize()) {
                            mAdapter.getItem(mCurrentDay).setStatus(0);
                        }
                        mAdapter.refreshData();
                        mDialog.dismiss();
                        mToast.show();
                    }
                    break;
                // A locked state stops the flow here: no day is stored and no reward list is
                // fetched.
                case MSG_GET_USER_DAILY_BONUS_DATA:
                    if (msg.obj != null) {
                        DailyBonus dailyBonus = (DailyBonus) msg.obj;
                        if (!dailyBonus.isLocked()) {
                            mCurrentDay = dailyBonus.getDay();
                            getDailyBonusInfo();
                        }
                    }
                    break;
                // Posted by the check-in click; the claim request is then started from the
                // HandlerThread.
                case MSG_POST_USER_DAILY_BONUS_DATA:
                    if (msg.obj != null) {
                        boolean check = (boolean) msg.obj;
                        postDailyBonusState(check);
                    }
                    break;
            }
        }
    }

    public DailyBonusDialog(Context context) {
        mContext = context;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public void setDialogListener(DialogListener dialogListener) {
        mListener = dialogListener;
    }

    /**
     * Must run before any request, because sendMessage drops every message while mWorkHandler is
     * null.
     */
    public void init() {
        mWorkThread = new HandlerThread(WORK_THREAD_NAME);
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());
    }

    /**
     * Builds the dialog view and wires its listeners to this object. The status text is formatted
     * from mCurrentDay at this moment, so the day must already be set.
     */
    public void initDialog() {
        mDialog = new Dialog(mContext, R.style.my_dialog);
        LinearLayout contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.wawa_dialog_daily_bonus, null);
        mRecycleView = (TVRecyclerView) contentView.findViewById(R.id.daily_bonus_list);
        mTvCheckIn = (TextView) contentView.findViewById(R.id.daily_bonus_check);
        mTvStatus = (TextView) contentView.findViewById(R.id.daily_bonus_status);
        mTvStatus.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.daily_bonus_status), "" + mCurrentDay)));
        mDialog.setContentView(contentView);
        initDialogParams(contentView);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setOnKeyListener(this);
        mTvCheckIn.setOnClickListener(this);
        initData();
    }

    private void initData() {
        // orientation 0: horizontal
        linearLayoutManager = new TVLinearLayoutManager(mContext, TVLinearLayoutManager.HORIZONTAL, false);
        mRecycleView.setLayoutManager(linearLayoutManager);
        // Lays the rewards out horizontally with 32 scaled pixels between items and no vertical
        // gap.
        mRecycleView.addItemDecoration(new SpaceItemDecoration(ScaleUtil.scaleSize(32),
                0));
        mRecycleView.setLoadMoreComplete(true);
    }

    /**
     * Pins the dialog to the bottom of the screen at the full display width. measure(0, 0) passes
     * unspecified specs, so the height is the content's natural height.
     */
    private void initDialogParams(View contentView) {
        Window dlgWin = mDialog.getWindow();
        dlgWin.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dlgWin.getAttributes();

        lp.x = 0;
        // Offsets the window by 20 pixels on the vertical axis from the bottom edge it is anchored
        // to.
        lp.y = -20;
        lp.width = mContext.getResources().getDisplayMetrics().widthPixels;
        contentView.measure(0, 0);
        lp.height = contentView.getMeasuredHeight();
        lp.alpha = 9.0f;
        dlgWin.setAttributes(lp);
    }

    /**
     * Focus goes to the check-in button before showing, so that button holds focus when the dialog
     * appears.
     */
    private void show() {
        mTvCheckIn.requestFocus();
        mDialog.show();
    }

    /**
     * The adapter is created once and then reused; each later list clears the old data, replaces
     * it and reattaches the adapter.
     */
    private void setSourceData(List<DailyBonus> sourceData) {
        if (mAdapter == null) {
            mAdapter = new BonusAdapter((mContext), sourceData);
            mRecycleView.setAdapter(mAdapter);
        } else {
            mAdapter.clear();
            mAdapter.setData(sourceData);
            mRecycleView.setAdapter(mAdapter);
        }
        mAdapter.refreshData();
        // Keeps the list from taking focus, so focus stays on the check-in button.
        mRecycleView.setFocusable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.daily_bonus_check:
                // The claim is queued as a message and sent from the HandlerThread, not directly
                // from the click.
                sendMessage(MSG_POST_USER_DAILY_BONUS_DATA, true);
                break;
        }
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    /**
     * Starts the flow. The response is parsed as ApiResponse<DailyBonus> and its data goes to the
     * handler; a parse exception or a failed request posts null, which ends the flow.
     */
    public void getDailyBonusState() {
        mGetUserDailyState = ApiClient.getInstance().fetchUserDailyState(mUserId, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String params) {
                try {
                    Gson gson = new Gson();
                    ApiResponse<DailyBonus> dailyBonus = gson.fromJson(
                            params,
                            new TypeToken<ApiResponse<DailyBonus>>() {
                            }.getType());
                    sendMessage(MSG_GET_USER_DAILY_BONUS_DATA, dailyBonus.getData());
                } catch (Exception e) {
                    sendMessage(MSG_GET_USER_DAILY_BONUS_DATA, null);
                }
            }

            @Override
            public void onFailure(String params) {
                sendMessage(MSG_GET_USER_DAILY_BONUS_DATA, null);
            }
        });

    }

    /**
     * Called only after a user state that is not locked. The list is parsed as
     * ListResponse<DailyBonus> and posted, or null is posted on any error.
     */
    private void getDailyBonusInfo() {
        mGetDailyInfo = ApiClient.getInstance().fetchDailyBonusInfo(new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String params) {
                try {
                    Gson gson = new Gson();
                    ListResponse<DailyBonus> res = gson.fromJson(
                            params,
                            new TypeToken<ListResponse<DailyBonus>>() {
                            }.getType());
                    sendMessage(MSG_GET_DAILY_BONUS_INFO_API, res.getData());
                } catch (Exception e) {
                    sendMessage(MSG_GET_DAILY_BONUS_INFO_API, null);
                }
            }

            @Override
            public void onFailure(String params) {
                sendMessage(MSG_GET_DAILY_BONUS_INFO_API, null);
            }
        });
    }

    /**
     * The request body is the JSON of a new DailyBonus with only the user id set. With check false
     * nothing is posted back, whatever the outcome. With check true, the parsed data, or null on
     * error, goes to the result case.
     */
    private void postDailyBonusState(final boolean check) {
        DailyBonus userState = new DailyBonus();
        userState.setUserId(mUserId);
        Gson gson = new Gson();
        String requestBody = gson.toJson(userState);
        ApiClient.getInstance().postDailyBonus(check, requestBody, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String params) {
                try {
                    Gson gson = new Gson();
                    ApiResponse<DailyBonus> res = gson.fromJson(
                            params,
                            new TypeToken<ApiResponse<DailyBonus>>() {
                            }.getType());
                    if (check) {
                        sendMessage(MSG_POST_DAILY_BONUS_RESULT, res.getData());
                    }
                } catch (Exception e) {
                    if (check) {
                        sendMessage(MSG_POST_DAILY_BONUS_RESULT, null);
                    }
                }
            }

            @Override
            public void onFailure(String params) {
                if (check) {
                    sendMessage(MSG_POST_DAILY_BONUS_RESULT, null);
                }
            }
        });
    }

    /**
     * Pending messages with the same code are removed first, so only the newest payload for each
     * step is handled, and a null payload still replaces a pending one. Nothing is sent before
     * init.
     */
    private void sendMessage(int action, Object msgObj) {
        if (mWorkHandler != null) {
            Message msg = Message.obtain(mWorkHandler, action, msgObj);
            mWorkHandler.removeMessages(action);
            mWorkHandler.sendMessage(msg);
        }
    }

    /**
     * Builds a centered short toast from a custom layout, with the current day's success text
     * inserted into a formatted HTML string.
     */
    private Toast initToastView(String currentText) {
        LayoutInflater infl = LayoutInflater.from(mContext);
        View iconToastView = infl.inflate(R.layout.wawa_widget_toast_daily_bonus, null);
        TextView tv = (TextView) iconToastView.findViewById(R.id.wawa_widget_daily_bonus_count);
        tv.setText(Html.fromHtml(String.format(mContext.getResources().getString(R.string.daily_bonus_check_success_bottom), currentText)));
        Toast toast = new Toast(mContext);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(iconToastView);
        return toast;
    }

    /**
     * Stops pending work but leaves the thread running, so the flow can be started again later
     * with getDailyBonusState.
     */
    public void onPause() {
        if (mGetDailyInfo != null) {
            mGetDailyInfo.cancel();
        }
        if (mGetUserDailyState != null) {
            mGetUserDailyState.cancel();
        }
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * quit discards any messages still queued; the thread is not quit when its looper is the main
     * looper.
     */
    public void destroy() {
        if (mGetDailyInfo != null) {
            mGetDailyInfo = null;
        }
        if (mGetUserDailyState != null) {
            mGetUserDailyState = null;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        if (mWorkHandler != null) {
            mWorkHandler.removeCallbacksAndMessages(null);
        }
        if (mWorkThread != null) {
            if (mWorkThread.getLooper() != Looper.getMainLooper()) {
                mWorkThread.quit();
            }
        }
    }

    /**
     * Receives the coin value from a successful claim.
     */
    public interface DialogListener {
        void updateCoin(String coin);
    }
}
