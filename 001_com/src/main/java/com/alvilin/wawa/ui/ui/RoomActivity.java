/*
 * Runs one game-room screen: it plays the room's live video through PlayController on two
 * TextureViews, lets the user pay the doll price from a balance to start a round, and steers the
 * machine with D-pad keys while GameManager's state is Boarding. PlayController reports back
 * through the RoomCallback methods, which update the queue text, current-player panel, grub list,
 * balance and the 30-second progress ring. mHandler applies updates posted from onActivityResult
 * and onClick, and a 15-minute idle timer closes the room unless a key press outside Boarding
 * restarts it. The shared RoomSocketManager is registered in initData, connected in onResume,
 * disconnected in onStop and released in onDestroy.
 */
package com.alvilin.wawa.ui.ui;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.target.Target;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.alvilin.common.application.AlvilinApplication;
import com.alvilin.livevideo.R;
import app.display.scale.ScaleUtil;
import com.alvilin.wawa.game.GameManager;
import com.alvilin.wawa.game.state.GameState;
import com.alvilin.wawa.ui.bean.GamingInfo;
import com.alvilin.wawa.ui.model.GrubItem;
import com.alvilin.wawa.ui.bean.RoomBean;
import com.alvilin.wawa.ui.adapter.RoomGrubAdapter;
import com.alvilin.wawa.ui.controller.PlayController;
import com.alvilin.wawa.ui.callback.RoomCallback;
import com.alvilin.wawa.util.AmountUtil;
import com.alvilin.wawa.util.RoomSocketManager;
import com.alvilin.wawa.widget.CommonDialog;
import com.alvilin.wawa.widget.DoubleTextViewLinearLayout;
import com.alvilin.wawa.widget.GlobalNotificationView;
import com.alvilin.wawa.widget.LoadingView;
import com.alvilin.wawa.widget.circleprogress.CircleProgress;
import com.alvilin.wawa.widget.tvrecycleview.TVRecyclerView;
import com.alvilin.wawa.widget.tvrecycleview.decoration.SpaceItemDecoration;
import com.alvilin.wawa.widget.tvrecycleview.layoutmanager.TVLinearLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for PlayController and as the listener for the progress ring's start and
 * end events, so most UI changes arrive through the overridden callback methods below.
 */
public class RoomActivity extends WaWaBaseActivity implements View.OnClickListener, View.OnFocusChangeListener, RoomCallback, CircleProgress.ProgressListener {
    private static final String TAG = "RoomActivity";
    /**
     * Message.what codes for mHandler.
     */
    private static final int MSG_UPDATE_AMOUNT = 6001;
    private static final int MSG_UPDATE_NEED_RECHARGE_TOAST = 6002;
    private static final int MSG_UPDATE_UP_INTERVAL = 6003;
    private static final int MSG_UPDATE_TO_HISTORY = 6004;
    private static final int MSG_UPDATE_COIN = 6005;
    private static final int MSG_UPDATE_UP_INTERVAL_DELOY = 50;

    private RelativeLayout mMainLayout;
    private RelativeLayout mGamingRelativeLayout;
    private DoubleTextViewLinearLayout mStartLinearLayout;
    private LinearLayout mGrubLinearLayout;
    private TextView mGamingUserId;
    private DoubleTextViewLinearLayout mChargeLinearLayout;
    private ImageView mGamingIcon;
    private CommonDialog mRechargeDialog;
    private CommonDialog mGameingDialog;

    private LoadingView mLoadView;
    private TextView mNeedChargeTextView;

    private ImageView mImgDescri;
    private CircleProgress mCircleProgress;
    private TVRecyclerView mTvRecycleView;
    private RoomGrubAdapter mRoomGrubAdapter;

    private RoomBean mRoomBean;
    private PlayController mPlayController;

    /**
     * Built lazily on the first recharge hint and reused afterwards, so every later hint restarts
     * the same 5-second timer.
     */
    private CountDownTimer mCountTimer = null;
    /**
     * Idle timer that closes the room after 900000 ms, which is 15 minutes.
     */
    private CountDownTimer mCDTQuitRoom = null;

    private String mDollPrice;
    private String mUserId;
    /**
     * Balance held as a decimal string; it is compared with mDollPrice in onClick, reduced in
     * updateCoin and replaced by MSG_UPDATE_COIN.
     */
    private String mAmount;
    private String mRoomId;
    /**
     * Read through the getter, while mRoomId comes from the public roomId field; only mIdRoom is
     * passed to PlayController.
     */
    private String mIdRoom;

    public TextView mTvRoomUserCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wawa_activity_room_detail);
        // The room_bean extra must be present; if it is missing, the cast yields null and the next
        // getUserName call throws NullPointerException.
        mRoomBean = (RoomBean) getIntent().getSerializableExtra("room_bean");
        // Seeds the bean's grub image list with two entries, the user name first and the avatar
        // second.
        List<String> tempData = new ArrayList<>();
        tempData.add(mRoomBean.getUserName());
        tempData.add(mRoomBean.getUserAvatar());
        mRoomBean.setGrubImages(tempData);

        // May be null; joinToPayActivity and joinToHistory then do nothing.
        mUserId = getIntent().getStringExtra("user_id");
        mAmount = getIntent().getStringExtra("user_amount");
        mDollPrice = mRoomBean.getDollPrice();
        mRoomId = mRoomBean.roomId;
        mIdRoom = mRoomBean.getIdRoom();

        // Glide is set up before any view callback can load an avatar, and initView runs before
        // initData because initData writes text into the views it finds; the idle timer starts
        // last.
        initGlide(AlvilinApplication.getInstance());
        initView();
        initData();
        initQuitRoom();
    }

    /**
     * Created during construction with no Looper argument, so it binds to the Looper of the thread
     * building the activity, the main thread, and its updates touch views safely.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) { // 文档：If the callback
                                                        // returns true, no
                                                        // further handling is
                                                        // done by
                                                        // {@link #dispatchMessage}.
            switch (message.what) {
            // Shows the recharge hint for a 5-second window with 500 ms ticks and hides it when
            // the window ends.
            case MSG_UPDATE_NEED_RECHARGE_TOAST:
                if (mCountTimer == null) {
                    mCountTimer = new CountDownTimer(5000, 500) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // Both checks hold only when the hint is GONE, so a hint that is
                            // INVISIBLE stays hidden.
                            if (mNeedChargeTextView.getVisibility() != View.VISIBLE
                                    && mNeedChargeTextView.getVisibility() == View.GONE) {
                                mNeedChargeTextView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFinish() {
                            mNeedChargeTextView.setVisibility(View.GONE);
                        }
                    };
                }
                // Calling start() again sets a new end time, so repeated taps with a low balance
                // extend the hint by another 5 seconds.
                mCountTimer.start();
                break;
            case MSG_UPDATE_UP_INTERVAL:
                // Stops the machine and clears all four direction flags, the same result as
                // initMoving.
                GameManager.getInstance().stopMoving();
                initMoving();
                break;
            case MSG_UPDATE_TO_HISTORY:
                joinToHistory();
                break;
            // obj carries the new balance string that onActivityResult received from PayActivity;
            // focus returns to the start button and the recharge button shows the new balance.
            case MSG_UPDATE_COIN:
                String amount = (String)message.obj;
                mAmount = amount;// 更新界面余额的值.
                mStartLinearLayout.requestFocus();
                mChargeLinearLayout.setTextString(getResources().getString(R.string.recharge), getResources().getString(R.string.banlance), mAmount, getResources().getString(R.string.unit));
                break;
            default:
                break;
            }
            return false; // 由handleMessage()处理
        }
    });

    private void initGlide(Context context) {
        mRequestManager = Glide.with(context);
        // Avatars are kept in memory cache but not written to disk, and centerCrop fills the round
        // icon view.
        options = new RequestOptions().priority(Priority.HIGH).centerCrop()
        .skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    /**
     * The first call creates the 15-minute timer; later calls cancel it and start it again from
     * the full 900000 ms, so a key press 14 minutes in buys another 15.
     */
    private void initQuitRoom() {
        if (mCDTQuitRoom == null) {
            mCDTQuitRoom = new CountDownTimer(900000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // do nothing
                }

                @Override
                public void onFinish() {
                    // Closes the room once the full idle time passes with no reset.
                    RoomActivity.this.finish();
                }
            };
        } else {
            mCDTQuitRoom.cancel();
        }

        mCDTQuitRoom.start();
    }

    private void initView() {
        mLoadView = (LoadingView) findViewById(R.id.loading_view);

        mMainLayout = (RelativeLayout) findViewById(R.id.room_main);
        mGamingRelativeLayout = (RelativeLayout) findViewById(R.id.room_gaming_rl);
        mTvRoomUserCount = (TextView) findViewById(R.id.room_user_count_tv);
        mNeedChargeTextView = (TextView) findViewById(R.id.detail_need_recharge);
        mStartLinearLayout = (DoubleTextViewLinearLayout) findViewById(R.id.detail_right_ready_start);
        mChargeLinearLayout = (DoubleTextViewLinearLayout) findViewById(R.id.detail_right_recharge);

        mCircleProgress = (CircleProgress) findViewById(R.id.detail_circle_progress_bar);
        mImgDescri = (ImageView) findViewById(R.id.detail_descri_img);

        mGamingIcon = (ImageView) findViewById(R.id.room_gaming_user_icon);
        mGamingUserId = (TextView) findViewById(R.id.room_gaming_user_id);
        mGrubLinearLayout = (LinearLayout) findViewById(R.id.detail_grub_ll);
        // Holds the grub list; its adapter is only set once updateGrubInfo receives a non-empty
        // list.
        mTvRecycleView = (TVRecyclerView) findViewById(R.id.recyclerview_grub_list);

        TVLinearLayoutManager layoutManager = new TVLinearLayoutManager(this,
                1, false);
        mTvRecycleView.setLayoutManager(layoutManager);
        mTvRecycleView.addItemDecoration(new SpaceItemDecoration(ScaleUtil.scaleSize(40), ScaleUtil.scaleSize(40)));
        mTvRecycleView.setLoadMoreComplete(true);
        // The ring reports its start and end back to onProgressStartListener and
        // onProgressEndListener.
        mCircleProgress.setProgressListener(this);

        mStartLinearLayout.setOnClickListener(this);
        mChargeLinearLayout.setOnClickListener(this);

        mGlobalNotificationView = (GlobalNotificationView) findViewById(R.id.global_notification_view);
        // Dialogs are built after the views because the quit dialog's listener uses
        // mCircleProgress.
        initDialog();
    }

    /**
     * 初始化要用到的显示数据
     */
    private void initData() {

        // Registers this activity with the shared socket manager; the connection itself is opened
        // in onResume.
        RoomSocketManager.getInstance().register(this);

        // Textures, callback and room bean are handed to the controller before initPlayer and
        // startPlayer run; setRoomId follows playback start.
        mPlayController = new PlayController(this, mUserId, mDollPrice, mIdRoom);
        mPlayController.setTextures((TextureView) findViewById(R.id.room_video_rl_texture_1),
                (TextureView) findViewById(R.id.room_video_rl_texture_2));
        mPlayController.setCallback(this);
        mPlayController.setRoomBean(mRoomBean);
        mPlayController.initPlayer();
        mPlayController.startPlayer();
        mPlayController.setRoomId(mIdRoom);

        mChargeLinearLayout.setTextString(getResources().getString(R.string.recharge), getResources().getString(R.string.banlance), mAmount, getResources().getString(R.string.unit));
        mStartLinearLayout.setTextString(getResources().getString(R.string.start_grub), getResources().getString(R.string.cost_now), mDollPrice, getResources().getString(R.string.unit));

        // The room opens with the start and recharge buttons shown and enabled and the ring
        // hidden.
        showControlPannel(true);
    }

    private void initDialog() {
        mRechargeDialog = new CommonDialog(this);
        mRechargeDialog.initDialog(1, 2);
        mRechargeDialog.setTopTextString(getResources().getString(R.string.need_recharge));
        mRechargeDialog.setBottomTextString(getResources().getString(R.string.recharge), getResources().getString(R.string.back));
        // Recharge dialog: the left button opens PayActivity and the right button only closes the
        // dialog.
        mRechargeDialog.setDialogListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public void onLeftClick() {
                joinToPayActivity();
            }

            @Override
            public void onRightClick() {

            }
        });

        mGameingDialog = new CommonDialog(this);
        mGameingDialog.initDialog(1, 1);
        mGameingDialog.setTopTextString(getResources().getString(R.string.gaming_dialog_title));
        mGameingDialog.setBottomTextString(getResources().getString(R.string.gaming_dialog_left), getResources().getString(R.string.gaming_dialog_right));
        // Quit-during-game dialog: the left button only closes it and the right button leaves the
        // room.
        mGameingDialog.setDialogListener(new CommonDialog.OnDialogClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // During Boarding the ring is released before the room finishes, the same release
                // the OK key triggers.
                if (GameManager.getInstance().state == GameState.Boarding) {
                    mCircleProgress.release();
                } else if (GameManager.getInstance().state == GameState.WaitingGameResult){
                }

                // The room closes whatever the game state is.
                finish();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.detail_right_ready_start:
            // The balance is only checked when GameState is Ended; the code treats -1 from compare
            // as balance below price, so amount "5" against price "10" shows the recharge hint and
            // returns without starting a grab.
            if (GameManager.getInstance().state == GameState.Ended) {
                if (AmountUtil.compare(mAmount,
                        mDollPrice) == -1) {
                    mHandler.sendEmptyMessage(MSG_UPDATE_NEED_RECHARGE_TOAST);
                    return;
                }
            }
            // In any other state, or with enough balance, the grab request goes straight to the
            // controller.
            mPlayController.startGrub();
            break;
        case R.id.detail_right_recharge:
            joinToPayActivity();
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release while Boarding stops movement, which also covers releases of direction
        // keys.
        if (GameManager.getInstance().state == GameState.Boarding) {
            initMoving();
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // MENU switches the camera in every game state, before the state check below.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {// MENU
            switchCamera();
        }

        // While Boarding, keys steer the machine; in other states each key press restarts the idle
        // timer instead.
        if (GameManager.getInstance().state == GameState.Boarding) {
            controller(keyCode, event);
        } else {
            initQuitRoom();
        }

        return super.onKeyDown(keyCode, event);
    }

    private void sendUpMessage() {
    }

    private boolean isLeftMoving = false;
    private boolean isRightMoving = false;
    private boolean isUpMoving = false;
    private boolean isDownMoving = false;

    /**
     * Each direction flag stops auto-repeated key-down events from sending the same move again.
     * Holding RIGHT gives many ACTION_DOWN events: the first sets isRightMoving and calls
     * moveRight, and the rest return early until initMoving clears the flag. Pressing another
     * direction clears the other flags and sends its own move at once.
     */
    private void controller(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isRightMoving) {
                    return;
                }

                isLeftMoving = false;
                isRightMoving = true;
                isUpMoving = false;
                isDownMoving = false;
                mPlayController.moveRight();
                sendUpMessage();

            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                initMoving();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isLeftMoving) {
                    return;
                }

                isLeftMoving = true;
                isRightMoving = false;
                isUpMoving = false;
                isDownMoving = false;
                mPlayController.moveLeft();
                sendUpMessage();

            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                initMoving();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { // ↓
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isDownMoving) {
                    return;
                }

                isLeftMoving = false;
                isRightMoving = false;
                isUpMoving = false;
                isDownMoving = true;
                mPlayController.moveDown();
                sendUpMessage();

            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                initMoving();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { // ↑
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (isUpMoving) {
                    return;
                }

                isLeftMoving = false;
                isRightMoving = false;
                isUpMoving = true;
                isDownMoving = false;
                mPlayController.moveUp();
                sendUpMessage();

            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                initMoving();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) { // OK
            initMoving();

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mCircleProgress.release();
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                initMoving();
            }
        }


        // Every key release, whichever key it is, ends movement and clears the flags.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            initMoving();
        }
    }

    /**
     * Stops the machine in GameManager and clears all four flags, so the next press of any
     * direction sends a new move.
     */
    private void initMoving() {
        GameManager.getInstance().stopMoving();

        isLeftMoving = false;
        isRightMoving = false;
        isUpMoving = false;
        isDownMoving = false;
    }

    @Override
    public void onBackPressed() {
        // In the middle of a round or while waiting for its result, the user must confirm through
        // the dialog before leaving.
        if (GameManager.getInstance().state == GameState.Boarding || GameManager.getInstance().state == GameState.WaitingGameResult) {
            mGameingDialog.show();
        } else {
            // While waiting for or confirming a board, the game state listener is cleared before
            // the room closes, and the default back handling is skipped.
            if (GameManager.getInstance().state == GameState.WaitingBoard
                    || GameManager.getInstance().state == GameState.ConfirmBoard) {
                GameManager.getInstance().setGameStateListener(null);
                finish();
            } else {
                // In every other state the default back handling runs, then finish is called.
                super.onBackPressed();
                finish();
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
    }

    @Override
    public void connectFail(String error) {

        // The error code "-2" opens the recharge dialog; other codes change nothing here.
        if (error.equals("-2")) { // 余额不足,确认框出现
            mRechargeDialog.show();
        }
    }

    /**
     * Starts the round countdown on the ring: 1000 * 30 gives 30000 ms of animation from the value
     * 30.
     */
    @Override
    public void updateTime() {
        mCircleProgress.setAnimTime(1000 * 30);
        mCircleProgress.setValue(30);
        mCircleProgress.startTimer();
    }

    /**
     * Deducts one play's price from the shown balance: "100" minus "30" gives "70". intValue drops
     * any fraction, so "10.5" minus "3" shows "7". A string that is not a number throws
     * NumberFormatException, and a null one throws NullPointerException.
     */
    @Override
    public void updateCoin() {
        String strNum1 = mAmount;
        String strNum2 = mDollPrice;
        BigDecimal bigDecimal1 = new BigDecimal(strNum1);
        BigDecimal bigDecimal2 = new BigDecimal(strNum2);
        bigDecimal1 = bigDecimal1.subtract(bigDecimal2);
        mAmount = bigDecimal1.intValue() + "";
        mChargeLinearLayout.setAmountTextView(mAmount);
    }

    @Override
    public void updateAudience(int audience) {
        // Shows the count followed by the person unit string.
        mTvRoomUserCount.setText(audience + getResources().getString(R.string.person_unit));
    }

    @Override
    public void updateApplyingQueue(int queueSize) {
        // An empty queue shows the black start button with the price; otherwise the orange button
        // shows the queue length in its place.
        if (queueSize == 0) {
            mStartLinearLayout.setBackgroundResource(R.drawable.wawa_button_bg_with_black);
            mStartLinearLayout.setTextString(getResources().getString(R.string.start_grub), getResources().getString(R.string.cost_now), mDollPrice, getResources().getString(R.string.unit));
        } else {
            mStartLinearLayout.setBackgroundResource(R.drawable.wawa_button_bg_with_orange);
            mStartLinearLayout.setTextString(getResources().getString(R.string.applying), getResources().getString(R.string.in_queue), String.valueOf(queueSize), getResources().getString(R.string.person_unit));
        }
    }

    @Override
    public void updatePositionInQueue(int position) {
        // Always orange, and shows this user's place in the queue where the price normally
        // appears.
        mStartLinearLayout.setBackgroundResource(R.drawable.wawa_button_bg_with_orange);
        mStartLinearLayout.setTextString(getResources().getString(R.string.applying_in_queue), getResources().getString(R.string.position), String.valueOf(position), getResources().getString(R.string.person_unit));
    }

    /**
     * Both are set by initGlide in onCreate and used by updateGamingInfo.
     */
    private RequestManager mRequestManager;
    protected RequestOptions options;

    @Override
    public void updateGamingInfo(GamingInfo gamingInfo) {
        // An empty or null user id means no one is playing; INVISIBLE hides the panel but keeps
        // its space in the layout.
        if (TextUtils.isEmpty(gamingInfo.getUserId())) {
            mGamingRelativeLayout.setVisibility(View.INVISIBLE);
            return;
        }

        mGamingRelativeLayout.setVisibility(View.VISIBLE);
        mGamingUserId.setText(gamingInfo.getNickname());
        // Loads the player's icon from a fixed endpoint with the user id appended; both listener
        // methods return false, so Glide still sets the image or error state as usual.
        mRequestManager.load("http://wawa.api.example/public/api/v1/users/"
                + gamingInfo.getUserId()).apply(options).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                    boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                    DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                }).into(mGamingIcon);
    }

    /**
     * Set once a non-empty grub list arrives and cleared in onDestroy; showGrubLinearLayout reads
     * it before showing the list.
     */
    private boolean isGrubHasData;

    @Override
    public void updateGrubInfo(List<GrubItem> grubItems) {
        // A null or empty list hides the panel but leaves the flag and any earlier adapter
        // unchanged.
        if (grubItems == null) {
            showGrubLinearLayout(false);
            return;
        }

        if (grubItems.size() == 0) {
            showGrubLinearLayout(false);
            return;
        }

        isGrubHasData = true;
        // A new adapter is built for each update, and the list is made unfocusable so D-pad focus
        // stays on the buttons.
        mRoomGrubAdapter = new RoomGrubAdapter(this, grubItems);
        mTvRecycleView.setAdapter(mRoomGrubAdapter);
        mTvRecycleView.setFocusable(false);
        showGrubLinearLayout(true);

    }

    @Override
    public void updateLoadView(boolean isShow) {
        // Hiding is only requested while the loading view is visible.
        if (isShow) {
            mLoadView.showLoading();
        } else if (mLoadView.getVisibility() == View.VISIBLE) {
            mLoadView.hideLoading();
        }
    }

    /**
     * Showing is skipped entirely while Boarding, and the panel stays INVISIBLE when no grub data
     * has arrived yet.
     */
    private void showGrubLinearLayout(boolean isShow) {
        if (isShow) {
            if (GameManager.getInstance().state != GameState.Boarding) {
                mGrubLinearLayout.setVisibility(isGrubHasData ? View.VISIBLE : View.INVISIBLE);
            }
        } else {
            mGrubLinearLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 开始玩摇晃娃娃机,开始回调,画面不可点击,右边显示进度条
     */
    @Override
    public void updateStartMachineState() {
        enable(false);
        showControlPannel(false);
        showGrubLinearLayout(false);
    }

    /**
     * 结束动作回来画面可点击,右边显示开始或者显示准备开始
     */
    @Override
    public void updateStopMachineState() {
        showControlPannel(true);
        enable(true);
        // Focus returns to the start button so the next OK press on the remote can start another
        // grab.
        mStartLinearLayout.requestFocus();
        showGrubLinearLayout(true);
    }

    @Override
    public void updateGrubSuccess() {
        // A successful grab opens the history screen.
        joinToHistory();
    }

    @Override
    public void grubDialogShow() {
        // Closes whichever of the two dialogs is open, checking for null and for showing first.
        if (mRechargeDialog != null && mRechargeDialog.isShowing()) {
            mRechargeDialog.dismiss();
        }

        if (mGameingDialog != null && mGameingDialog.isShowing()) {
            mGameingDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPlayController.onResume();
        // Connects on every resume; this pairs with the disconnect in onStop.
        RoomSocketManager.getInstance().connect();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayController.onStop();
        RoomSocketManager.getInstance().disconnect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        isGrubHasData = false;
        mPlayController.onDestroy();
        // The socket manager is released and the ring destroyed after the controller has shut
        // down.
        RoomSocketManager.getInstance().release();
        mCircleProgress.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false shows no options menu; the MENU key is handled in onKeyDown instead.
        return false;
    }

    /**
     * Disabling also removes focusability, so the D-pad cannot land on the start button during a
     * round.
     */
    public void enable(boolean enable) {
        mStartLinearLayout.setEnabled(enable);
        mStartLinearLayout.setFocusable(enable);
    }

    private void switchCamera(){
        if(mPlayController != null){
            mPlayController.switchCamera();
        }
    }

    /**
     * 显示和隐藏操作面板
     *
     * @param isShow true显示操作面板,false显示进度条
     */
    private void showControlPannel(boolean isShow) {
        // The ring and the two buttons are shown in turn: true shows the buttons and hides the
        // ring, false does the reverse.
        mCircleProgress.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        mStartLinearLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        mChargeLinearLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        enable(isShow);
    }


    @Override
    public void onProgressStartListener() {
        mCircleProgress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressEndListener() {
        // Hides the ring if it is still visible, then tells GameManager the countdown has ended.
        if (mCircleProgress.getVisibility() == View.VISIBLE) {
            mCircleProgress.setVisibility(View.INVISIBLE);
        }
        GameManager.getInstance().notifyProgressEnd();
    }


    /**
     * Opens PayActivity with request code 1001 and passes the current balance; onActivityResult
     * expects result code 1002 in return.
     */
    private void joinToPayActivity() {
        if (mUserId != null) {
            Intent intent = new Intent(this, PayActivity.class);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("user_amount", mAmount);

            startActivityForResult(intent, 1001);
        }
    }

    private void joinToHistory() {
        if (mUserId != null) {
            Intent intent = new Intent(this, HistoryActivity.class);
            intent.putExtra("user_id", mUserId);
            intent.putExtra("user_amount", mAmount);

            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a 1001 request returning 1002 is handled; a non-empty amount is posted to mHandler
        // as the new balance, an empty one only refocuses the start button, and null data does
        // nothing.
        if (requestCode == 1001 && resultCode == 1002) {
            if (data != null) {
                String amount = data.getStringExtra("user_amount");
                if (!TextUtils.isEmpty(amount)) {
                    mHandler.sendMessage(getMessage(MSG_UPDATE_COIN, amount));
                } else {
                    mStartLinearLayout.requestFocus();
                }
            }
        }
    }

    /**
     * Builds a Message carrying both what and obj for mHandler.sendMessage.
     */
    private Message getMessage(int what, Object obj) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = obj;
        return msg;
    }

}
