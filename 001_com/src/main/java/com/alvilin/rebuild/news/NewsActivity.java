/*
 * Runs the news player screen around one MediaPlayer. The player renders into a shared
 * SurfaceView, either stretched for full screen or laid over the current item, or in touch mode
 * into the playing list item's own surface. onCreate reads the vid extra, creates the player,
 * binds the views and both list adapters, then starts a NewsPresenterImpl built with this activity
 * as its NewsView. All timed work goes through the main-thread handler mH: delayed playback, a
 * once-a-second progress refresh, a loading check and dismissal of the full-screen notice. mIndex,
 * mIsFullScreen and mIsLoading are shared by the playback, loading and layout methods.
 */
package com.alvilin.rebuild.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.common.net.event.NetworkEvent;
import app.display.scale.ScaleUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.livevideo.R;
import com.alvilin.rebuild.news.adapter.NewsListAdapter;
import com.alvilin.rebuild.news.adapter.NewsPlayerAdapter;
import com.alvilin.rebuild.news.model.NewsEntity;
import com.alvilin.rebuild.widget.CenterLinearLayoutManager;
import com.alvilin.rebuild.widget.CenterRecyclerView;
import com.alvilin.rebuild.widget.TopFocusedLinearLayoutManager;
import com.alvilin.rebuild.widget.TopFocusedRecyclerView;
import com.alvilin.ui.widget.ScaleLayoutParamsRelativeLayout;
import com.alvilin.wawa.widget.tvrecycleview.decoration.SpaceItemDecoration;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsActivity extends AlvilinActivity implements NewsView {

    private static final String TAG = "NewsActivity";

    // 播放新闻（需要延迟）
    private static final int MSG_PLAY = 0x01;
    // 更新播放进度条
    private static final int MSG_UPDATE_PROGRESS_BAR = 0x02;
    // 滚动新闻列表
    private static final int MSG_SCROLL_NEWS_LIST = 0x03;
    // 除去全屏播放时候的提示文字
    private static final int MSG_DISMISS_FULL_SCREEN_NOTICE = 0x04;
    // 检查播放是否处于加载状态
    private static final int MSG_CHECK_LOADING = 0x05;

    /**
     * Posted 200 ms after each playNewsDelay call; removing any pending copy first means a quick
     * run of calls leaves only one.
     */
    private static final int MSG_SELECT_PLAY_LIST = 0x06;

    // UI层使用的线程池
    ExecutorService mThreadPool;

    // 视频播放器
    MediaPlayer mMediaPlayer;

    // 是否为全屏模式
    boolean mIsFullScreen = false;
    // 新闻列表适配器
    NewsListAdapter mNewsListAdapter;
    // 新闻播放列表适配器
    NewsPlayerAdapter mNewsPlayerAdapter;
    // 当前播放的新闻索引
    int mIndex = -1;
    // 显示播放新闻的SurfaceView
    SurfaceView mSurfaceView;
    // Presenter
    NewsPresenter mPresenter;
    // 新闻列表控件
    CenterRecyclerView mNewsListRecyclerView;
    // 新闻播放控件
    TopFocusedRecyclerView mPlayerRecyclerView;
    // 当前新闻实体
    NewsEntity mCurrentNewsEntity;
    // 全屏播放模式下布局
    private RelativeLayout mFullScreenViewGroup;
    // 显示小新闻播放ViewGroup
    ScaleLayoutParamsRelativeLayout mSmallScreenViewGroup;
    // 根布局
    ScaleLayoutParamsRelativeLayout mRootView;
    // 记录上次位置
    int mLastPosition = 0;
    private TextView mTimeTextView;
    TextView mFullScreenNoticeTextView;
    /**
     * Starts true, so the first checkLoading that sees the position advance calls stopLoading.
     */
    private boolean mIsLoading = true;
    private ImageView mLoadingImageView;

    private ViewStub mNoNetworkViewStub;

    boolean mIsBlocked = false;
    int mBlockedIndex = -1;
    long mLastCompletedTime = 0L;

    /**
     * Video id from the launching intent's vid extra; it is null when the extra is missing and is
     * handed to the presenter in initContract.
     */
    private String mVid;

    /**
     * Bound to the main looper, so every delayed message and posted runnable here runs on the UI
     * thread.
     */
    Handler mH = new PlayerHandler(NewsActivity.this, Looper.getMainLooper());

    /**
     * 播放器 SurfaceView 的回调
     */
    private final SurfaceHolder.Callback mSurfaceViewCallback = new SurfaceCallback(this);

    /**
     * Logs err at error level under the tag theMsg, attaching a new exception so the log shows the
     * caller's stack.
     */
    public static void printStack(String theMsg, String err) {
        RuntimeException runtimeException = new RuntimeException(err);
        runtimeException.fillInStackTrace();
        Log.e(theMsg, err, runtimeException);
    }

    /**
     * 根据播放位置是否前进判断是否处于加载中，每秒检查一次
     */
    final void checkLoading() {
        // Stall detection: while playing, a position unchanged since the previous check shows
        // loading, and a moved position hides it. For example, positions 4200 then 4200 start
        // loading, and a later 5200 stops it. startLoading and stopLoading are called only when
        // the state changes.
        if (mMediaPlayer.isPlaying()) {
            int currentPosition = mMediaPlayer.getCurrentPosition();
            if (currentPosition == mLastPosition) {
                if (!mIsLoading) {
                    startLoading();
                }
                mIsLoading = true;
            } else {
                if (mIsLoading) {
                    stopLoading();
                }
                mIsLoading = false;
            }
            mLastPosition = currentPosition;
        }
        // Dropping any queued check first keeps a single pending MSG_CHECK_LOADING, scheduled one
        // second out.
        mH.removeMessages(MSG_CHECK_LOADING);
        mH.sendEmptyMessageDelayed(MSG_CHECK_LOADING, 1000);
    }

    /**
     * 初始化操作
     */
    private void init() {
        // Pairs with the unregister in onDestroy; network changes arrive in onMessageEvent.
        EventBus.getDefault().register(this);
        mThreadPool = Executors.newFixedThreadPool(2);

        mNewsListAdapter = new NewsListAdapter(getApplicationContext());
        mNewsListRecyclerView.setAdapter(mNewsListAdapter);
        mNewsListAdapter.setRecyclerView(mNewsListRecyclerView);
        CenterLinearLayoutManager linearLayoutManager = (CenterLinearLayoutManager) mNewsListRecyclerView
                .getLayoutManager();
        linearLayoutManager.setRecyclerView(mNewsListRecyclerView);
        mNewsListAdapter.mItemListener = new NewsListItemListener(NewsActivity.this);

        mNewsPlayerAdapter = new NewsPlayerAdapter(NewsActivity.this);
        mPlayerRecyclerView.setAdapter(mNewsPlayerAdapter);
        mNewsPlayerAdapter.setRecyclerView(mPlayerRecyclerView);
        mNewsPlayerAdapter.setPlayerItemListener(new PlayerItemListener(NewsActivity.this));
        mNewsPlayerAdapter.setPlayerCallback(new PlayerCallback(this));
        TopFocusedLinearLayoutManager layoutManager2 = (TopFocusedLinearLayoutManager) mPlayerRecyclerView
                .getLayoutManager();
        layoutManager2.setRecyclerView(mPlayerRecyclerView);
        mNewsPlayerAdapter.setTouchMode(mRootView.isInTouchMode());
    }

    /**
     * 初始化Presenter
     */
    private void initContract() {
        // setVid is called before start, so the id read by initIntent is set on the presenter
        // before it starts.
        NewsPresenterImpl presenter = new NewsPresenterImpl(this, this);
        presenter.setVid(mVid);
        presenter.start();
    }

    /**
     * 初始化Intent数据
     */
    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mVid = intent.getStringExtra("vid");
        }
    }

    /**
     * 初始化播放器
     */
    final void initMediaPlayer() {
        // Runs before initView and init, so the adapters are still null. The first
        // updateProgressBar is harmless only because a new player is not playing and the check
        // short-circuits.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new PreparedListener(this));
        mMediaPlayer.setOnCompletionListener(new CompletionListener(this));
        mMediaPlayer.setOnBufferingUpdateListener(new BufferingListener(this));
        mMediaPlayer.setOnErrorListener(new ErrorListener(this));
        mMediaPlayer.setOnInfoListener(new InfoListener(this));
        mMediaPlayer.setScreenOnWhilePlaying(true);
        // Starts the once-a-second progress refresh cycle.
        updateProgressBar();
    }

    /**
     * 初始化布局
     */
    private void initView() {
        setContentView(R.layout.activity_news);
        mNewsListRecyclerView = findViewById(R.id.news_recycler_view);
        mNewsListRecyclerView.setLayoutManager(new CenterLinearLayoutManager(this));
        mPlayerRecyclerView = findViewById(R.id.player_recycler_view);
        mPlayerRecyclerView.setLayoutManager(new TopFocusedLinearLayoutManager(this));
        mSurfaceView = findViewById(R.id.news_surface_view);
        mSurfaceView.getHolder().addCallback(mSurfaceViewCallback);
        mRootView = findViewById(R.id.news_root_layout);
        mFullScreenViewGroup = findViewById(R.id.news_full_screen_layout);
        mSmallScreenViewGroup = findViewById(R.id.news_small_screen_layout);
        mTimeTextView = findViewById(R.id.news_time_text_view);
        mTimeTextView.setText(forCurrentTime(NewsActivity.this));
        mFullScreenNoticeTextView = findViewById(R.id.news_full_screen_prompt);

        SpannableString spannableString = new SpannableString(getString(R.string.news_to_exit));
        // Colours characters 1 to 5 of the exit hint (end index 6 is exclusive); the string must
        // be at least six characters long or setSpan throws.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#DD7E40")), 1, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mFullScreenNoticeTextView.setText(spannableString);

        mPlayerRecyclerView.addItemDecoration(new SpaceItemDecoration(0, ScaleUtil.scaleHeight(32)));
        mNewsListRecyclerView.addItemDecoration(new SpaceItemDecoration(0, ScaleUtil.scaleHeight(20)));
        mNewsListRecyclerView.setEndSwitchFocusAble(false);
        mPlayerRecyclerView.setEndSwitchFocusAble(false);
        mLoadingImageView = findViewById(R.id.loading);

        mNoNetworkViewStub = findViewById(R.id.no_network);
        // The no-network stub is inflated only when offline at startup; onMessageEvent hides it
        // once the connection returns.
        if (!SystemUtil.isNetworkConnected(getApplicationContext())) {
            mNoNetworkViewStub.inflate();
            mNoNetworkViewStub.setVisibility(View.VISIBLE);
        }

        mPlayerRecyclerView.setOnKeyListener(new PlayerKeyListener(this));
        mPlayerRecyclerView.requestFocus();
    }

    /**
     * 全屏播放新闻
     */
    final void fullScreen() {
        // Runs while mIsFullScreen is still false, so stopLoading takes its small-screen branch.
        // It clears the item's loading state and calls smallScreen before the flag is set to true.
        stopLoading();
        mIsFullScreen = true;
        mFullScreenViewGroup.setVisibility(View.VISIBLE);
        mFullScreenNoticeTextView.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.topMargin = 0;
        layoutParams.leftMargin = 0;
        mSurfaceView.setLayoutParams(layoutParams);
        // Bringing the SurfaceView to the front, and on Lollipop and later putting its surface on
        // top of the window, keeps the video above the full-screen layout just made visible.
        mSurfaceView.bringToFront();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mSurfaceView.setZ(1001);
            mSurfaceView.setZOrderOnTop(true);
            mSurfaceView.setZOrderMediaOverlay(false);
        }

        // MSG_DISMISS_FULL_SCREEN_NOTICE is posted ten seconds out; entering full screen again
        // replaces the pending one, restarting the countdown.
        mH.removeMessages(MSG_DISMISS_FULL_SCREEN_NOTICE);
        mH.sendEmptyMessageDelayed(MSG_DISMISS_FULL_SCREEN_NOTICE, 10000);
    }

    /**
     * 隐藏播放器宽高
     */
    final void hideScreen() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        // A 1x1 size shrinks the surface out of sight without changing its visibility.
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        mSurfaceView.setLayoutParams(layoutParams);
    }

    /**
     * 生成当前日期及星期的文本
     */
    private static String forCurrentTime(Context context) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. Month and day are zero-padded to two digits,
        // so month 3 and day 7 become 03 and 07, each followed by its unit from string resources.
        String time = calendar.get(Calendar.YEAR) + context.getString(R.string.year)
                + ((calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1)
                        : (calendar.get(Calendar.MONTH) + 1))
                + context.getString(R.string.month) + (calendar.get(Calendar.DAY_OF_MONTH) < 10
                        ? "0" + calendar.get(Calendar.DAY_OF_MONTH) : calendar.get(Calendar.DAY_OF_MONTH))
                + context.getString(R.string.day) + " ";
        // Appends the weekday name from string resources, matched against Calendar's DAY_OF_WEEK
        // constants.
        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY: {
                time += context.getString(R.string.monday);
                break;
            }
            case Calendar.TUESDAY: {
                time += context.getString(R.string.tuesday);
                break;
            }
            case Calendar.WEDNESDAY: {
                time += context.getString(R.string.wednesday);
                break;
            }
            case Calendar.THURSDAY: {
                time += context.getString(R.string.thursday);
                break;
            }
            case Calendar.FRIDAY: {
                time += context.getString(R.string.friday);
                break;
            }
            case Calendar.SATURDAY: {
                time += context.getString(R.string.saturday);
                break;
            }
            case Calendar.SUNDAY: {
                time += context.getString(R.string.sunday);
                break;
            }
            default: {
                break;
            }
        }
        return time;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In full screen, a D-pad down press calls the presenter's moveUp and an up press calls
        // moveDown. All four D-pad keys, on both press and release, are then consumed so they are
        // not dispatched to the views behind the video.
        if (mIsFullScreen) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                    ((NewsPresenterImpl) mPresenter).moveUp();
                    return true;
                }

                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                    ((NewsPresenterImpl) mPresenter).moveDown();
                    return true;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                    || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true;
            }
        }
        // Outside full screen, left turns the player adapter's focus movement on and right turns
        // it off, before normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
            mNewsPlayerAdapter.setFocusMoveEnabled(true);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            mNewsPlayerAdapter.setFocusMoveEnabled(false);
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // In full screen, Back leaves full screen instead of closing the activity. The Z order is
        // reset, the surface is sent behind the small-screen layout, the small layout is restored
        // and the item is told playback stopped.
        if (mIsFullScreen) {
            stopLoading();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mSurfaceView.setZ(0);
                mSurfaceView.setZOrderOnTop(false);
            }
            mSmallScreenViewGroup.moveChildToBackground(mSurfaceView);
            smallScreen();
            mNewsPlayerAdapter.onPlayStopped(mIndex);
            // In touch mode the video goes back onto the item's own SurfaceView, if the adapter
            // has one for mIndex.
            if (mRootView.isInTouchMode()) {
                SurfaceView surfaceView = mNewsPlayerAdapter.getSurfaceView(mIndex);
                if (surfaceView != null) {
                    mMediaPlayer.setDisplay(surfaceView.getHolder());
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initIntent sets mVid for initContract, and the player exists before the
        // views. init also needs the recycler views, their layout managers and the root view that
        // initView binds.
        initIntent();
        initMediaPlayer();
        initView();
        init();
        initContract();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Clears all pending messages and runnables on mH before the player is released.
        mH.removeCallbacksAndMessages(null);
        mMediaPlayer.stop();
        mMediaPlayer.release();
        mThreadPool.shutdown();
    }

    @Override
    public void onError() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(NetworkEvent event) {
        // Reacts only when connected: it hides the no-network stub and passes the presenter the
        // current loading flag and index. Losing the connection does nothing here.
        if (SystemUtil.isNetworkConnected(getApplicationContext())) {
            mNoNetworkViewStub.setVisibility(View.GONE);
            ((NewsPresenterImpl) mPresenter).onNetworkChanged(mIsLoading, mIndex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Nothing to resume until a player exists and a news item has been chosen.
        if (mMediaPlayer == null || mCurrentNewsEntity == null) {
            return;
        }
        // MediaPlayer.start throws if the player is not in a startable state; the exception is
        // printed and resume carries on.
        try {
            mMediaPlayer.start();
            mH.postDelayed(new ResumePlayRunnable(this), 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mMediaPlayer == null) {
            return;
        }
        try {
            // pause can likewise throw on a player in the wrong state, so it is caught.
            mMediaPlayer.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void playNewsDelay(final NewsEntity newsEntity, int index, int time) {
        // A playing video is rewound and stopped, and outside full screen the shared surface is
        // shrunk to 1x1.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.seekTo(0);
            mMediaPlayer.stop();
            if (!mIsFullScreen) {
                hideScreen();
            }
        }
        // The previous item is paused before mIndex moves to the new one.
        mNewsPlayerAdapter.pauseItem(mIndex);
        mIndex = index;
        // Replacing any queued MSG_PLAY means a burst of calls plays only the last entity, time
        // milliseconds after the last call. For example, calls at 0 and 300 ms with time 500 play
        // the second entity at 800 ms.
        mH.removeMessages(MSG_PLAY);
        mH.sendMessageDelayed(mH.obtainMessage(MSG_PLAY, newsEntity), time);

        mH.removeMessages(MSG_SELECT_PLAY_LIST);
        mH.sendEmptyMessageDelayed(MSG_SELECT_PLAY_LIST, 200);
    }

    /**
     * 开启loading动画
     */
    final void startLoading() {
        // Full screen uses the activity's overlay animation, restarted with stop then start;
        // otherwise the adapter shows loading on the current item.
        if (mIsFullScreen) {
            mLoadingImageView.setVisibility(View.VISIBLE);
            Drawable drawable = mLoadingImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
                animationDrawable.start();
            }
        } else {
            mNewsPlayerAdapter.showLoading(mIndex);
        }
        mIsLoading = true;
        mH.removeMessages(MSG_CHECK_LOADING);
        // The first stall check waits 1.5 seconds rather than the usual one.
        mH.sendEmptyMessageDelayed(MSG_CHECK_LOADING, 1500);
    }

    /**
     * 停止loading动作
     */
    final void stopLoading() {
        // The small-screen branch also resets the item and lays the surface out again through
        // smallScreen.
        if (mIsFullScreen) {
            Drawable drawable = mLoadingImageView.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                animationDrawable.stop();
            }
            mLoadingImageView.setVisibility(View.GONE);
        } else {
            mNewsPlayerAdapter.resetItem(mIndex);
            mNewsPlayerAdapter.hideLoading(mIndex);
            smallScreen();
        }
        mIsLoading = false;
    }

    /**
     * 更新播放进度条，每秒刷新一次
     */
    final void updateProgressBar() {
        // Progress is drawn only while playing outside full screen.
        if (mMediaPlayer.isPlaying() && !mIsFullScreen) {
            ProgressBar progressBar = mNewsPlayerAdapter.getProgressBar(mIndex);
            MediaPlayer mediaPlayer = mMediaPlayer;
            if (mediaPlayer != null && progressBar != null) {
                int duration = mediaPlayer.getDuration();
                // If the player reports no duration, the entity's duration is used, multiplied by
                // 1000 as seconds to milliseconds.
                if (duration <= 0) {
                    duration = (int) (mCurrentNewsEntity.duration * 1000L);
                }
                // Progress is the position in thousandths of the duration: 30000 ms into a 120000
                // ms video gives 250.
                progressBar
                        .setProgress(mMediaPlayer.getCurrentPosition() * 1000 / duration);
            }
        }
        mH.removeMessages(MSG_UPDATE_PROGRESS_BAR);
        mH.sendEmptyMessageDelayed(MSG_UPDATE_PROGRESS_BAR, 1000);
    }

    @Override
    public void scrollNews(NewsEntity newsEntity, int position) {
        // A focused player list scrolls through its own focus-aware method; otherwise the item is
        // put at the top with offset 0.
        if (mPlayerRecyclerView.hasFocus()) {
            mPlayerRecyclerView.scrollToPosition(position, mPlayerRecyclerView.hasFocus());
        } else {
            ((TopFocusedLinearLayoutManager) mPlayerRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(position, 0);
        }
        // The news list follows only after more than three seconds without a key event on it, so
        // user navigation is not overridden; a key press 2 seconds ago skips the scroll.
        if (System.currentTimeMillis() - mNewsListRecyclerView.getLastKeyEventTime() > 3000) {
            mNewsListRecyclerView.scrollToPosition(position, mNewsListRecyclerView.hasFocus());
        }
    }

    @Override
    public void setPresenter(NewsPresenter presenter) {
        // The only assignment of mPresenter in this class; the casts elsewhere assume a
        // NewsPresenterImpl.
        mPresenter = presenter;
    }

    /**
     * 小屏情况下播放
     */
    final void smallScreen() {
        // The flag is cleared first. So even when the player list is still scrolling and the
        // method returns early, the activity counts as small screen while the full-screen layout
        // stays visible.
        mIsFullScreen = false;
        if (mPlayerRecyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        // Touch mode plays into the item's own SurfaceView when its surface is valid, and shrinks
        // the shared one to 1x1.
        if (mRootView.isInTouchMode()) {
            SurfaceView surfaceView = mNewsPlayerAdapter.getSurfaceView(mIndex);
            mNewsPlayerAdapter.resetItem(mIndex);
            if (surfaceView != null && surfaceView.getHolder() != null) {
                Surface surface = surfaceView.getHolder().getSurface();
                if (surface != null && surface.isValid()) {
                    mMediaPlayer.setDisplay(surfaceView.getHolder());
                }
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            layoutParams.width = 1;
            layoutParams.height = 1;
            layoutParams.leftMargin = 0;
            layoutParams.topMargin = 0;
            mSurfaceView.setLayoutParams(layoutParams);
        } else {
            // Otherwise the shared SurfaceView takes the size of the item's ImageView, with its
            // window coordinates as margins; nothing changes if the adapter has no ImageView at
            // mIndex.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
            ImageView imageView = mNewsPlayerAdapter.getImageView(mIndex);
            if (imageView != null) {
                int[] location = new int[2];
                imageView.getLocationInWindow(location);
                layoutParams.width = imageView.getWidth();
                layoutParams.height = imageView.getHeight();
                layoutParams.leftMargin = location[0];
                layoutParams.topMargin = location[1];
                mSurfaceView.setLayoutParams(layoutParams);
            }
        }
        mFullScreenViewGroup.setVisibility(View.GONE);
    }

    @Override
    public void updateData(List<NewsEntity> newsList) {
        // Posted to the UI thread, so this may be called from any thread before the lists are
        // touched.
        runOnUiThread(new UpdateDataRunnable(this, newsList));
    }

}
