/*
 * Room-list screen: it shows rooms in a three-column grid with a header holding the user name and
 * coin balance, and sends clicks to the room, history, recharge and help screens. Room lists
 * arrive from the shared RoomController through updateData. That method fills two maps keyed by
 * room id, one with the status text and one with the status ImageView given to the adapter, and
 * asks for the next list 10 seconds later through myHandler. Login runs on every resume through
 * the shared LoginController; its callbacks store the user, fill the header and start the session
 * manager.
 */
package com.alvilin.wawa.ui.ui;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;
import com.alvilin.wawa.manager.SessionManager;
import com.alvilin.wawa.ui.adapter.RoomAdapter;
import com.alvilin.wawa.ui.bean.RoomBean;
import com.alvilin.wawa.ui.bean.UserBean;
import com.alvilin.wawa.ui.controller.LoginController;
import com.alvilin.wawa.ui.controller.RoomController;
import com.alvilin.wawa.ui.view.RoomListView;
import com.alvilin.wawa.util.AccountUtil;
import com.alvilin.wawa.util.PreferenceUtil;
import com.alvilin.wawa.widget.DailyBonusDialog;
import com.alvilin.wawa.widget.FirstLoginDialog;
import com.alvilin.wawa.widget.GlobalNotificationView;
import com.alvilin.wawa.widget.LoadingView;
import com.alvilin.livevideo.widget.SpaceItemDecoration;
import com.alvilin.wawa.widget.tvrecycleview.TVRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends WaWaBaseActivity implements View.OnClickListener, RoomAdapter.OnItemListener,
        LoginController.LoginListener, RoomListView, DailyBonusDialog.DialogListener,
        FirstLoginDialog.OnDialogClickListener {

    private static final String TAG = "MainActivity";
    private TVRecyclerView mRecyclerView;
    private GridLayoutManager gridLayoutManager;
    private RoomAdapter rvAdapter;

    private LoadingView mLoadView;

    private TextView mTvUserId;
    private TextView mTvCoin;
    private TextView mTvHistory;
    private TextView mTvProblem;
    private LinearLayout mRechargeView;
    private View mHeadView;

    private UserBean mUserBean;
    private RoomController mController;
    private LoginController mLoginController;

    private DailyBonusDialog mDailyBonusDialog;
    private FirstLoginDialog mFirstDialog;

    /**
     * Message codes for myHandler: 1 repaints status icons from the maps, 2 requests a fresh room
     * list, 3 applies a new coin balance.
     */
    private static final int MSG_UPDATE_STATUS = 1;
    private static final int MSG_UPDATE_STATUS_API = 2;
    private static final int MSG_UPDATE_COIN = 3;

    /**
     * Time of the last key event or resume, in milliseconds, checked against a 15-minute window
     * before each periodic list request.
     */
    private long mCountTime;
    /**
     * Status icon per room id, handed to every RoomAdapter built here; an id keeps its first
     * ImageView, so a status refresh repaints views the adapter already holds.
     */
    private Map<String, ImageView> mapImageView;
    private Map<String, String> mapRoomStatus;
    //View状态数据
    private Map<Integer, TextView> mapTextView;
    private ValueAnimator mAnimator;

    private int mCurrentPosition;

    /**
     * Built with the default constructor while the activity's fields are set up on the main
     * thread, so every case below runs on the UI thread.
     */
    private Handler myHandler = new Handler() {
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_UPDATE_STATUS:
                    updateRoomStatus();
                    break;
                case MSG_UPDATE_STATUS_API:
                    // 15 分钟内无按键操作则停止刷新
                    if (System.currentTimeMillis() - mCountTime < 900000L) {
                        // Only updateData posts this message again, so once the window has passed
                        // the 10-second cycle ends until onResume requests the list again.
                        // Example: last key at 0 ms and a check at 910000 ms gives a gap over
                        // 900000, so no request is sent.
                        mController.requestRoomList();
                    }
                    break;
                case MSG_UPDATE_COIN:
                    if (msg.obj != null) {
                        String userResp = (String) msg.obj;
                        // An empty payload keeps the previous amount, but the balance text is
                        // still rewritten with the unit suffix.
                        if (!TextUtils.isEmpty(userResp)) {
                            mUserBean.setAmount(userResp);
                        }
                        mTvCoin.setText(mUserBean.getAmount()
                                + getResources().getString(R.string.unit));
                    }
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wawa_activity_room_list);
        initRecycle();
        initView();
    }

    private void initRecycle() {
        mRecyclerView = (TVRecyclerView) findViewById(R.id.recyclerview_linear_list);
        mRecyclerView.setHasFixedSize(true);
        gridLayoutManager = new GridLayoutManager(getApplicationContext(),
                3, GridLayoutManager.VERTICAL, false);

        mRecyclerView.setLayoutManager(gridLayoutManager);
        //分割线
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(
                ScaleUtil.scaleWidth(32)));
        //加载完成
        mRecyclerView.setLoadMoreComplete(true);
    }

    private void initView() {
        mLoadView = (LoadingView) findViewById(R.id.loading_view);
        mLoadView.showLoading();
        initTopView();
        initData();

        mGlobalNotificationView = (GlobalNotificationView) findViewById(R.id.global_notification_view);
    }

    private void initTopView() {
        mHeadView = findViewById(R.id.main_header);
        mTvUserId = (TextView) findViewById(R.id.room_list_header_user_id);
        mTvCoin = (TextView) findViewById(R.id.main_header_recharge_ll_balance_tv);
        mTvHistory = (TextView) findViewById(R.id.main_header_grub_history_tv);
        mTvProblem = (TextView) findViewById(R.id.main_header_question_tv);
        mRechargeView = (LinearLayout) findViewById(R.id.main_header_recharge_ll);

        mRechargeView.setOnClickListener(this);
        mTvHistory.setOnClickListener(this);
        mTvProblem.setOnClickListener(this);
    }

    /**
     * RoomController is a shared instance; init and setView here send its room-list results to
     * this activity, and onDestroy releases it.
     */
    private void initData() {
        mapTextView = new HashMap<Integer, TextView>();

        mFirstDialog = new FirstLoginDialog(this);
        mFirstDialog.setDialogListener(this);
        mFirstDialog.init();

        mController = RoomController.getInstance();
        mController.init();
        mController.setView(this);

        mDailyBonusDialog = new DailyBonusDialog(this);
        mDailyBonusDialog.setDialogListener(this);
        mDailyBonusDialog.init();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_header_recharge_ll:
                joinToPayActivity();
                break;
            case R.id.main_header_grub_history_tv:
                joinToFetchHistory();
                break;
            case R.id.main_header_question_tv:
                joinToWeb();
                break;
        }
    }

    @Override
    public void updateData(List<RoomBean> list, boolean isSuccess) {
        //数据更新成功隐藏load
        if (mLoadView.getVisibility() == View.VISIBLE) {
            mLoadView.hideLoading();
        }
        // A null list leaves the grid as it is and schedules no further refresh, so the periodic
        // cycle stops after a failed load.
        if (list != null) {
            //初始化adapter
            if (rvAdapter == null) {
                // The maps must be filled before the first adapter is built, because mapImageView
                // stays null until setMsgUpdateStatus creates it.
                setMsgUpdateStatus(list);
                rvAdapter = new RoomAdapter(getApplicationContext(),
                        list, mapImageView, this);
                mRecyclerView.setAdapter(rvAdapter);
            } else {
                //set状态
                //并且更新状态
                setMsgUpdateStatus(list);
                // The adapter is rebuilt only when room ids differ in count or order; otherwise
                // the existing tiles keep their icons, which were just repainted through the
                // shared maps.
                if (!hasSameRooms(list)) {
                    rvAdapter = new RoomAdapter(getApplicationContext(),
                            list, mapImageView, this);
                    mRecyclerView.setAdapter(rvAdapter);
                }
            }
            //循环更新
            myHandler.sendEmptyMessageDelayed(MSG_UPDATE_STATUS_API, 10000);
        }
    }

    /**
     * Registers an icon and the latest status for every room, then repaints all icons. Ids already
     * known keep their ImageView, so only new rooms get a fresh view; a duplicate id inside one
     * list ends with the status of its last occurrence.
     */
    private void setMsgUpdateStatus(List<RoomBean> list) {
        if (mapImageView == null) {
            mapImageView = new HashMap<String, ImageView>();
        }
        if (mapRoomStatus == null) {
            mapRoomStatus = new HashMap<String, String>();
        }
        for (int i = 0; i < list.size(); i++) {
            //处理状态显示
            addImageViewToMap(list.get(i).getRoomId(), newImageView());
            addStatusToMap(list.get(i).getRoomId(), list.get(i).getStatus());
        }
        updateRoomStatus();
    }

    /**
     * Compares room ids position by position with the current adapter. Example: current [A, B] and
     * new [B, A] have equal size but differ at position 0, so it returns false and a new adapter
     * is built; a null item at any position also counts as a difference.
     */
    private boolean hasSameRooms(List<RoomBean> list) {
        if (list.size() != rvAdapter.getItemCount()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            RoomBean rb = rvAdapter.getItem(i);
            if (rb == null || !TextUtils.equals(rb.getRoomId(), list.get(i).getRoomId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets each known room's icon from its status, "0" giving the ready drawable and any other
     * value the working one; ids without a registered ImageView are skipped. Both maps must
     * already exist.
     */
    private void updateRoomStatus() {
        for (String roomId : mapRoomStatus.keySet()) {
            if (mapImageView.get(roomId) != null) {
                mapImageView.get(roomId).setImageResource(
                        mapRoomStatus.get(roomId).equals("0") ? R.drawable.wawa_ready : R.drawable
                                .wawa_working);
            }
        }
    }

    private void addImageViewToMap(String key, ImageView imageView) {
        if (mapImageView.get(key) == null) {
            mapImageView.put(key, imageView);
        }
    }

    private void addStatusToMap(String key, String status) {
        mapRoomStatus.put(key, status);
    }

    /**
     * Icon for a RelativeLayout parent: wrap-content width, 26 scaled units high, with scaled left
     * and top margins of 20 and 13.
     */
    private ImageView newImageView() {
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                ScaleUtil.scaleHeight(26));
        rl.setMargins(ScaleUtil.scaleWidth(20), ScaleUtil.scaleHeight(13), 0, 0);
        imageView.setLayoutParams(rl);
        return imageView;
    }

    @Override
    public void onItemClickListener(int position) {
        //进房间
        joinToDetail(rvAdapter.getItem(position));
    }

    @Override
    public void onItemSelectListener(int position) {
        mCurrentPosition = position;
    }


    @Override
    protected void onResume() {
        super.onResume();
        //登录
        mLoginController = LoginController.getInstance();
        // PayActivity releases and re-inits this same shared instance with itself as listener, so
        // init and listener registration are repeated on every resume before logging in.
        mLoginController.init();
        mLoginController.setLoginListener(this);
        mLoginController.login(this);

        // Restarts the inactivity window and the list cycle that onPause stopped.
        mCountTime = System.currentTimeMillis();
        mController.requestRoomList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the pending periodic request keeps the list from refreshing while the screen is
        // hidden.
        mController.stop();
        myHandler.removeMessages(MSG_UPDATE_STATUS_API);
        mDailyBonusDialog.onPause();
    }

    @Override
    public void loginSuccess(UserBean userBean) {
        Log.i(TAG, "loginSuccess update");
        // Stored credentials are written here only when token or user id is missing; a first login
        // overwrites them every time.
        if (TextUtils.isEmpty(AccountUtil.getToken()) || TextUtils.isEmpty(AccountUtil.getUserId())) {
            AccountUtil.setToken(userBean.getToken());
            AccountUtil.setUserId(userBean.getUserId());
        }
        mUserBean = userBean;
        updateUserInfo(mUserBean);
        //检查签到
        checkDailyBonus();
        SessionManager.getInstance().start();
    }

    @Override
    public void loginFirstSuccess(UserBean userBean) {
        Log.i(TAG, "first login:" + userBean.getUserId());
        AccountUtil.setToken(userBean.getToken());
        AccountUtil.setUserId(userBean.getUserId());
        mUserBean = userBean;
        updateUserInfo(mUserBean);

        mFirstDialog.setCoin(mUserBean.getAmount());
        mFirstDialog.showDialog();
        SessionManager.getInstance().start();
    }

    /**
     * The header text is read from mUserBean, which both callers set to this same object just
     * before the call.
     */
    private void updateUserInfo(UserBean userBean) {
        //保存信息
        PreferenceUtil.getInstance().putString(
                "PREFERENCE_KEY_HEADER_ICON", userBean.getHeaderIcon());
        PreferenceUtil.getInstance().putString(
                "PREFERENCE_KEY_USER_ID", userBean.getUserId());
        PreferenceUtil.getInstance().putString(
                "PREFERENCE_KEY_USER_NAME", userBean.getUserName());
        PreferenceUtil.getInstance().putString(
                "PREFERENCE_KEY_TOKEN", userBean.getToken());
        //更新头部等信息
        mTvUserId.setText(mUserBean.getUserName());
        mTvCoin.setText(mUserBean.getAmount()
                + getResources().getString(R.string.unit));
    }

    @Override
    public void loginFail() {
        Log.i(TAG, "login fail");
    }

    /**
     * Room entry is ignored until a login has set mUserBean, because the user id and balance are
     * passed to the room screen.
     */
    private void joinToDetail(RoomBean rb) {
        //跳转到房间信息
        if (mUserBean == null || rb == null) {
            return;
        }
        Intent intent = new Intent(this, RoomActivity.class);
        //放入房间bean
        intent.putExtra("room_bean", rb);
        intent.putExtra("user_id", mUserBean.getUserId());
        intent.putExtra("user_amount", mUserBean.getAmount());
        startActivity(intent);
    }

    private void joinToFetchHistory() {
        //到抓取记录页
        if (mUserBean != null) {
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.putExtra("user_id", mUserBean.getUserId());
            intent.putExtra("user_amount", mUserBean.getAmount());
            startActivity(intent);
        }
    }

    /**
     * Opens recharge with request code 1001; PayActivity answers with result code 1002 and, after
     * a detected purchase, the new balance under user_amount.
     */
    private void joinToPayActivity() {
        //到购买页
        if (mUserBean != null) {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("user_id", mUserBean.getUserId());
            intent.putExtra("user_amount", mUserBean.getAmount());
            startActivityForResult(intent, 1001);
        }
    }

    private void joinToWeb() {
        Intent intent = new Intent(this, WebActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Every key event, both press and release, resets the inactivity clock that gates the periodic
     * list request.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //重置时间
        mCountTime = System.currentTimeMillis();
        Log.i(TAG, "reset time");
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLoginController.release();
        mController.release();
        SessionManager.getInstance().stop();
        mDailyBonusDialog.destroy();
    }

    @Override
    public void updateCoin(String data) {
        // The message is obtained before removeMessages runs, so only older pending coin updates
        // are dropped and the newest amount is the one shown.
        Message msg = Message.obtain(myHandler, MSG_UPDATE_COIN, data);
        myHandler.removeMessages(MSG_UPDATE_COIN);
        myHandler.sendMessage(msg);
    }

    @Override
    public void onClickRightListener() {
        checkDailyBonus();
    }

    /**
     * Relies on a login callback having set mUserBean, since its user id goes to the dialog before
     * the sign-in state is fetched.
     */
    public void checkDailyBonus() {
        mDailyBonusDialog.setUserId(mUserBean.getUserId());
        mDailyBonusDialog.getDailyBonusState();
    }
}
