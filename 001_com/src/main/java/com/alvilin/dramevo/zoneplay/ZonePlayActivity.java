/*
 * Drives a zone playback screen with three parts: a label list, an episode list for the selected
 * label's program, and an embedded player fragment. On creation it reads the category id and an
 * optional default program and episode from the intent, and it restores this zone's saved
 * bookmark. It then starts a presenter that calls back into setZoneInfo, showLabels, showEpisodes
 * and showUpdate. Programs are cached per label, and the mNeedPlay flag decides whether the next
 * program that arrives starts playing. Playback waits until the media SDK is ready. The player's
 * episode-change and finish callbacks update the bookmark and advance to the next label.
 */
package com.alvilin.dramevo.zoneplay;

import com.alvilin.livevideo.R;
import app.brand.zone.DrameVoApi;
import app.dramevo.DrameVoDb;
import shared.util.text.helper.LogHelper;
import app.report.ReportManager;
import app.core.screen.ScreenManager;
import app.zone.bookmark.BookmarkManager;
import app.zone.model.ContentItem;
import app.zone.model.ItemList;
import app.zone.model.ProgramInfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.alvilin.account.ChargeCallback;
import com.alvilin.account.UserInfo2;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.dramevo.adapter.ZoneLabelAdapter;
import com.alvilin.dramevo.adapter.ZonePlayAdapter;
import com.alvilin.dramevo.fragment.ZoneVideoFragment;
import com.alvilin.dramevo.widget.RecordFocusListView;
import com.alvilin.dramevo.widget.ZoneLabelListView;
import com.alvilin.common.activity.MediaInfoActivity;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.imageloader.ImageRequest;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.widget.LoadingView;
import com.alvilin.eyeprotect.popup.EyeProtectPopView;
import com.alvilin.media.tencent.TencentMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the player, list, scroll and eye-protection listener interfaces so that the fragment,
 * both lists and the popup all call back into this one instance.
 */
public class ZonePlayActivity extends MediaInfoActivity
        implements ZonePlayerListener, EyeProtectPopView.LockWindowDismissListener,
        ZonePlayView, AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener,
        AbsListView.OnScrollListener,
        ZoneVideoFragment.PlayFinishCallback {
    private static final String TAG = "ZonePlayActivity";

    /** 默认的需要播放的集的index */
    private static final int EMPTY_EPISODE_NUM = -1;

    /**
     * Created in init, so it is null until init has run; onCreate calls start only after that.
     */
    ZonePlayPresenterContract mPresenter;

    @BindView(2131362047)
    LoadingView mLoadingView;
    /** 播放器fragment */
    private ZoneVideoFragment mVideo;
    /** 线路列表adapter */
    private ZoneLabelAdapter mLabelAdapter;
    private ZonePlayAdapter mAdapter;
    /** 收藏记录helper类 */
    final BookmarkStore mHelper = BookmarkManager.getInstance();
    /** 业务信息记录 - 记录的是每个频道最后一次播放的视频信息 */
    Bookmark mZoneHistory;
    /** 品牌专区业务信息 */
    private ProgramInfo mZoneInfo;

    /** 播放数据缓存 */
    private final Map<ItemList.Item, Video> mProgramMap = new HashMap<>();
    /** 标签列表项 - 线路 */
    private final List<ItemList.Item> mLabelItems = new ArrayList<>();
    /** 当前列表的video的所有episode */
    private final List<Episode> mCurrEpisodes = new ArrayList<>();
    /** 上一次获焦的view */
    private View mLastFocused;
    /** 当前视频对象 */
    Video mProgram = null;
    /** mCurrItem 持有的是当前用户选择的Item */
    private ItemList.Item mCurrItem;
    /** mPlayItem 持有的是当前播放器正在播放的视频对应的Item */
    ItemList.Item mPlayItem;

    /** 品牌专区业务类型 */
    private int mProgramInfoType;
    /** 是不是第一次播放，只有第一次播放才会用到 id 和 num 参数需要播放指定的视频和集数 */
    private boolean mIsFirstPlay = true;
    /** 默认播放的视频id */
    private String mDefProgramId;
    /** 默认跳转到的集数 */
    private int mDefEpisodeNum;
    /** 是不是需要播放视频 - 当监听到要播放视频时，先等待接受API数据，然后开始播放 */
    private boolean mNeedPlay = true;

    /**
     * Only ever cleared here, by shouldPayForEpisode when no payment is needed and by
     * startPlayForVip.
     */
    private boolean mIsTryPlaying;

    /** 支付监听 */
    private ChargeCallback mChargeListener;
    /** 支付成功后是否重新播放 */
    private boolean mChargeReplay;

    /** 支付场景码 */
    private int mPayLaunchCode = -1;
    /** 正在支付的是哪一集 */
    private int mPayForEpisodeIndex = EMPTY_EPISODE_NUM;

    /**
     * Holds the index returned by the fragment's setProgramAndPlay; the local variable with the
     * same name in startPlay shadows it.
     */
    int episodeIndex = EMPTY_EPISODE_NUM;

    @BindView(2131362805)
    ImageView mIconView;
    @BindView(2131362809)
    TextView mNameView;
    @BindView(2131361988)
    TextView mTitleView;
    @BindView(2131362305)
    RelativeLayout mListViewOut;
    @BindView(2131362306)
    RecordFocusListView mListView;
    @BindView(2131362253)
    ZoneLabelListView mLabelList;
    @BindView(2131361916)
    ToggleButton mSubBtn;
    @BindView(2131362804)
    ImageView mBackgroundView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Disabled again in onResume, because it may have been re-enabled while the screen was
        // away.
        ScreenManager.getInstance().setScreenSaverEnabled(false);
        setContentView(R.layout.zone_play_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must run before init, which reads the bound views.
        ButterKnife.bind(this);
        init();
        // Comes after init because the presenter is only created there.
        mPresenter.start();
    }

    private void init() {
        // The fragment is looked up by its layout id, and both listeners are registered so that
        // eye-protect and play-finish events reach this activity.
        mVideo = (ZoneVideoFragment) getFragmentManager().findFragmentById(R.id.video_play);
        mVideo.setEyeProtectWindowDismissListener(this);
        mVideo.setOnPlayFinishCallback(this);

        final Intent intent = getIntent();

        // Defaults to "1". Integer.valueOf throws NumberFormatException if the extra is not
        // numeric.
        String id = SystemUtil.getStringExtra(intent, "intent.extra.CATEGORY_ID", "1");
        mProgramInfoType = ProgramUtil.getProgramTypeByCategory(Integer.valueOf(id));
        mZoneInfo = DrameVoApi.getInstance().findZoneInfo(id);
        // Icon and label fall back to the zone info's values when the extras are absent, so
        // findZoneInfo must return non-null for this id.
        String icon = SystemUtil.getStringExtra(intent, "intent.extra.ICON", mZoneInfo.getIcon());
        String title = SystemUtil.getStringExtra(intent, "intent.extra.LABEL", mZoneInfo.getTitle());
        // An empty string means no default program; showLabels then finds no match and falls back
        // to the first label.
        mDefProgramId = SystemUtil.getStringExtra(intent, "intent.extra.PROGRAM_ID", "");
        mDefEpisodeNum = SystemUtil.getIntExtra(intent, "intent.extra.EPISODE_NUM",
                EMPTY_EPISODE_NUM);

        mPresenter = new ZonePlayPresenter(this, id);

        ImageRequest.Builder iconRequest = new ImageRequest.Builder();
        iconRequest.setImageUrl(icon);
        iconRequest.setDiskCacheStrategy(3);
        ImageLoaderManager.getInstance().displayImage(this, mIconView, iconRequest.build());
        mNameView.setText(title);

        mAdapter = new ZonePlayAdapter(this, mListView);
        mListView.setAdapter(mAdapter);
        mListView.setItemsCanFocus(true);
        // Clicks go first to the adapter and then to this activity's onItemClick, which starts
        // playback.
        mListView.addOnItemClickListener(mAdapter);
        mListView.addOnItemClickListener(this);
        mListView.setOnScrollListener(this);

        mLabelAdapter = new ZoneLabelAdapter(this);
        mLabelList.setAdapter(mLabelAdapter);
        mLabelList.setItemsCanFocus(false);
        mLabelList.setOnItemSelectedListener(this);
        mLabelList.setOnItemClickListener(new LabelClickListener(this));

        // Example: category id "5" gives the key "zone_his_5".
        mZoneHistory = ((BookmarkManager) mHelper).queryBookmark(LogHelper.concat("zone_his_", id));
        // With no saved bookmark, a fresh one is built; its image field holds the title and
        // sourceUrl holds the icon.
        if(mZoneHistory == null) {
            mZoneHistory = new Bookmark();
            mZoneHistory.key = LogHelper.concat("zone_his_", id);
            mZoneHistory.sourceUrl = icon;
            mZoneHistory.image = title;
        } else {
            mSubBtn.setChecked(mZoneHistory.kind == 1);

            // The intent's program id wins, and the last played program from the bookmark is used
            // only when the intent gives none.
            if(StringUtil.isEmpty(mDefProgramId) && StringUtil.isNotEmpty(mZoneHistory.description)) {
                mDefProgramId = mZoneHistory.description;
            }
        }
        // Set on both branches, so every later save carries this video type.
        mZoneHistory.videoType = 256;
        mSubBtn.setOnCheckedChangeListener(new FavoriteSwitchListener(this));
    }

    public void startPlay(Video program) {
        // A missing program or an empty episode list plays nothing.
        if (program == null || CollectionUtil.isEmpty(program.episodes))
            return;
        if (mVideo == null) {
            LogUtil.d(TAG, "video player is null.");
            return;
        }

        mVideo.setZoneInfo(mZoneInfo);
        int episodeIndex;
        // The intent's episode applies only on the first play and only if the program id matches.
        // Example: intent program "abc" with episode 3 plays index 3 the first time; any other
        // case starts at episodes.get(0).index.
        if (StringUtil.isEquals(program.id, mDefProgramId) && mIsFirstPlay) {
            episodeIndex = mDefEpisodeNum;
        } else {
            episodeIndex = program.episodes.get(0).index;
        }
        mIsFirstPlay = false;
        this.episodeIndex = mVideo.setProgramAndPlay(program, episodeIndex);
        // The list selection is moved only for a returned index above 0 that is within the episode
        // count; 0 leaves the list as it is.
        if (this.episodeIndex > 0 && this.episodeIndex < program.episodes.size()) {
            mListView.initSelectItem(this.episodeIndex);
        }

        // A load event with the program's cid is reported on every start, not just the first.
        final HashMap<String,String> map = new HashMap<>();
        map.put("cid", program.cid);
        ReportManager.getInstance().reportEvent("detail_load_finished", map);
    }

    /**
     * Remembers which episode is being paid for; doPay below clears it instead. Both use launch
     * code 0.
     */
    private void doPayForEpisode(int index) {
        mPayForEpisodeIndex = index;
        mPayLaunchCode = 0;
        doCharge();
    }

    private void doPay() {
        mPayForEpisodeIndex = EMPTY_EPISODE_NUM;
        mPayLaunchCode = 0;
        doCharge();
    }

    private void doCharge() {
        // Set so that onResume replays the program once the pay screen returns.
        mChargeReplay = true;
        if(mChargeListener == null) {
            // Created once and reused; onDestroy unregisters it.
            mChargeListener = new ChargeListener(this);
        }
        VideoAccountCenter.setChargeCallback(mChargeListener);
        VideoAccountCenter.startProgramPay(this, TAG, mPayLaunchCode,
                mProgram);
    }

    /**
     * True only when the program carries a VIP flag and the current account is not VIP.
     */
    public boolean isVipProgram() {
        return mProgram != null && VideoAccountCenter.containsVipFlag(mProgram.vipTypes)
                && !VideoAccountCenter.isVipAccount2();
    }

    @Override
    public void onPlayStateChange(int state) {

    }

    @Override
    public boolean onPlayCompleted() {
        LogUtil.d(TAG, "onPlayCompleted.");
        return false;
    }

    @Override
    protected void onMediaSdkReady() {
        if (mVideo != null) {
            mVideo.onPlayerReady();
        } else {
            LogUtil.d(TAG, "onMediaReady() - mVideo is null");
        }
        // A program parked by showEpisodes before the SDK was ready is started now and then
        // cleared, so it plays only once.
        if(mWaitPlayProgram != null) {
            startPlay(mWaitPlayProgram);
            mWaitPlayProgram = null;
        }
    }

    @Override
    public void onVideoSizeChanged(boolean fullPlay) {
        // Only leaving full screen restores focus.
        if (fullPlay)
            return;
        // 退出全屏 - 恢复view focus
        if(mLastFocused != null) {
            // Restores the view saved by onFullScreenClick, or else the episode list. The field is
            // cleared afterwards so a later exit without a saved view falls back to the list.
            mLastFocused.requestFocus();
        } else {
            mListView.requestFocus();
        }
        mLastFocused = null;
    }

    @Override
    public void onDefinitionChanged(int definition) {

    }

    @Override
    public void onTitleChanged(String title) {
        if (StringUtil.isNotEmpty(title))
            mTitleView.setText(title);
    }

    /**
     * Only records the episode index and returns false.
     */
    public boolean onPreSwitchEpisode(int episode, boolean byUser) {
        LogHelper.logInt("onPreSwitchEpisode should Pay For Episode index = ", episode, TAG);

        mPayForEpisodeIndex = episode;
        return false;
    }

    private boolean shouldPayForEpisode(int episode) {
        LogHelper.logInt("shouldPayForEpisode() - index = ", episode, TAG);

        boolean needPay = false;

        // Type 2 skips every check and never asks for payment.
        if(mProgramInfoType == 2) {
            // 不需要付费
            return false;
        }

        if(mProgram != null) {
            // An index at or past the episode count leaves needPay false.
            if(episode < mProgram.episodes.size()) {
                needPay = mProgram.episodes.get(episode).isVip()
                        && !VideoAccountCenter.isVipAccount2();
                LogUtil.d(TAG, "shouldPayForEpisode: " + mProgram.episodes.get(episode).toString());
            }
        } else {
            LogUtil.d(TAG, "shouldPayForEpisode() - program is null.");
        }

        // The try-play flag ends as soon as an episode is checked that needs no payment.
        if(mIsTryPlaying && !needPay) {
            mIsTryPlaying = false;
        }

        return needPay;
    }

    @Override
    public void onCurrentEpisodeChange(Video program, Episode episode) {
        // The shown title prefers the episode's subtitle and uses its title only when the subtitle
        // is empty.
        mAdapter.setSelectedItem(episode);
        String title;
        if (StringUtil.isEmpty(episode.subtitle)) {
            title = episode.title;
        } else {
            title = episode.subtitle;
        }
        mTitleView.setText(title);

        // Saved on every episode change. description becomes the default program the next time
        // this zone opens.
        mZoneHistory.description = program.id;
        mZoneHistory.playCount = episode.index;
        mZoneHistory.subtitle = title;
        ((BookmarkManager) mHelper).saveBookmark(mZoneHistory);

        // Records a subscription entry with the zone's category id, the program id and the
        // program's current episode.
        DrameVoDb.getInstance().saveSubscription(new ContentItem(mZoneInfo.getCategoryId(),
                program.id, program.curEpisode, 0));
    }

    @Override
    public void onFavChanged(boolean fav) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // In full screen every key, including back, goes to the player fragment.
        if (mVideo.isFullPlay())
            return mVideo.dispatchKeyEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back is consumed on both down and up, but finish runs only on down, so one press
            // closes the screen once.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Saves the focused view so onVideoSizeChanged can restore it; does nothing if already full
     * screen.
     */
    public void onFullScreenClick(final View v) {
        if (!mVideo.isFullPlay()) {
            mLastFocused = mListView.getRootView().findFocus();
            mVideo.toggleFullPlay(true);
        }
    }

    @OnCheckedChanged(2131362332)
    public void onLoopClick(boolean isSingleLoop) {
        mVideo.setSingleLoop(isSingleLoop);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        LogHelper.logInt("onScrollStateChanged :", scrollState, TAG);
        // When scrolling stops, the container is redrawn and the selected row is redrawn 100 ms
        // later. A null selected view throws, and the catch swallows it.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            try {
                LogUtil.d(TAG, "onItemSelected post draw for ListView and item");
                mListViewOut.postInvalidate();
                mListView.getSelectedView().postInvalidateDelayed(100);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mVideo.resetViewBeforeOpenPlayer();
        // Plays the currently selected label's cached program. position indexes mCurrEpisodes,
        // which mirrors the adapter's items. mPlayItem then follows the user's choice.
        mVideo.setProgramAndPlay(mProgramMap.get(mCurrItem), mCurrEpisodes.get(position).index);
        mPlayItem = mCurrItem;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mLabelItems, which showLabels fills in the same order as the label
        // adapter.
        ItemList.Item item = mLabelItems.get(position);
        if(item == null) return;

        // For a new label, the episode list is cleared. If the program is not cached, the
        // presenter loads it and showEpisodes fills the list later. If it is cached, the list is
        // filled at once and plays if mNeedPlay is set.
        if(!item.equals(mCurrItem)) {
            mCurrItem = item;
            mCurrItem.selected = false;
            mLabelAdapter.notifyDataSetChanged();

            Video program = mProgramMap.get(mCurrItem);
            mAdapter.clear();
            if(program == null) {
                LogHelper.appendAndLog(LogHelper.builder("start load program:"), mCurrItem.title, TAG);
                ((ZonePlayPresenter) mPresenter).selectEpisode(mCurrItem);
                return;
            }
            mLoadingView.setVisibility(View.GONE);
            mAdapter.setItems(program.episodes);
            mCurrEpisodes.clear();
            mCurrEpisodes.addAll(program.episodes);
            if(mNeedPlay) {
                startPlay(program);
                mNeedPlay = false;
            }

        } else if(item.equals(mCurrItem)) {
            // Reselecting the current label only starts playback when a play is pending and its
            // program is cached.
            if (!mNeedPlay) {
                return;
            }
            Video program = mProgramMap.get(mCurrItem);
            if(program != null) {
                startPlay(program);
                mNeedPlay = false;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void showLoading(int category, String title) {
        mLoadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading(int category) {
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void setZoneInfo(final ProgramInfo info) {
        mZoneInfo = info;
        mZoneHistory.image = info.getTitle();
        mZoneHistory.sourceUrl = info.getIcon();
        mZoneHistory.poster = info.getPoster();
        mNameView.setText(info.getTitle());
        ImageRequest.Builder iconRequest = new ImageRequest.Builder();
        iconRequest.setImageUrl(info.getIcon());
        iconRequest.setDiskCacheStrategy(3);
        ImageLoaderManager.getInstance().displayImage(this, mIconView, iconRequest.build());
        ImageRequest.Builder backgroundRequest = new ImageRequest.Builder();
        backgroundRequest.setImageUrl(info.getBackground());
        backgroundRequest.setDiskCacheStrategy(3);
        ImageLoaderManager.getInstance().displayImage(this, mBackgroundView, backgroundRequest.build());

        ((BookmarkManager) mHelper).saveBookmark(mZoneHistory);
    }

    @Override
    public void showUpdate(String markText) {
        // Passes the marker text to the label adapter so it can mark the label that matches.
        mLabelAdapter.selectItem(markText);
    }

    @Override
    public synchronized void showEpisodes(ItemList.Item selectItem, Video video) {
        // Every result is cached and becomes mProgram, even for a label that is no longer current.
        // The list changes only when selectItem is identical to mCurrItem.
        mProgramMap.put(selectItem, video);

        mProgram = video;
        if (selectItem == mCurrItem) {
            mLoadingView.setVisibility(View.GONE);
            mAdapter.setItems(video.episodes);
            mCurrEpisodes.clear();
            mCurrEpisodes.addAll(video.episodes);
            if(mNeedPlay) {
                // If the SDK is not ready, the program is parked for onMediaSdkReady. mNeedPlay is
                // cleared either way.
                if(TencentMedia.isMediaInited()) {
                    mWaitPlayProgram = null;
                    startPlay(video);
                } else {
                    mWaitPlayProgram = video;
                }
                mNeedPlay = false;
            }
        }
    }

    /**
     * Pending program, set while the media SDK is not yet initialized.
     */
    private Video mWaitPlayProgram;

    @Override
    public void showEmpty(int code) {

    }

    public void showError(int error, String message) {

    }

    /**
     * 搜索对应线路，选中正在播放的节目
     *
     * @param list 线路集合
     * @param id   节目id
     * @return index
     */
    private int searchItem(List<ItemList.Item> list, String id) {
        // Returns the first label whose non-empty programId equals id, or -1. An empty id never
        // matches.
        for (int i = 0; i < list.size(); i++) {
            final ItemList.Item item = list.get(i);
            if (item != null && StringUtil.isNotEmpty(item.programId) && StringUtil.isEquals(item.programId, id)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public synchronized void showLabels(ItemList list) {
        // An empty label list leaves all state unchanged.
        if (CollectionUtil.isNotEmpty(list.items)) {
            mLabelItems.clear();
            mLabelItems.addAll(list.items);
            int index = searchItem(mLabelItems, mDefProgramId);
            // No match falls back to the first label.
            if (index < 0) {
                index = 0;
            }
            // The chosen label becomes both the selected and the playing item, and its episodes
            // are requested at once.
            mCurrItem = mLabelItems.get(index);
            mPlayItem = mCurrItem;
            ((ZonePlayPresenter) mPresenter).selectEpisode(mCurrItem);
            mLabelAdapter.setItems(list.items);
            mLabelList.setSelectionWithoutScroll(index);
            mLabelList.postUpdateMarquee();
            ((ZonePlayPresenter) mPresenter).markUpdatedEpisodes(list.items, mZoneHistory.kind == 1);
        }
    }

    @Override
    public void onEyeProtectLockWindowDismiss() {
        // Closing the eye-protection lock window also leaves full screen.
        mVideo.toggleFullPlay(false);
    }

    public ItemList.Item getPlayingItem(Video program) {
        // Compares by identity and returns null if the program is not in the cache.
        for (Map.Entry<ItemList.Item, Video> entry : mProgramMap.entrySet()) {
            if (entry.getValue() == program) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    protected boolean checkIntentForMainActivity() {
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The bookmark is saved each time the screen stops.
        if(mZoneHistory != null) {
            ((BookmarkManager) mHelper).saveBookmark(mZoneHistory);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        ScreenManager.getInstance().setScreenSaverEnabled(false);

        // 需要支付成功后重播放
        if (mProgram != null && mChargeReplay) {
            mVideo.replay();
            mChargeReplay = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the same listener that doCharge installed.
        VideoAccountCenter.removeChargeCallback(mChargeListener);

        System.gc();
    }

    // 视频播放完成，切换到下一个标签项
    @Override
    public boolean onEpisodePlayFinished(Video program, Episode finishEpisode) {
        // Advances to the next label and sets mNeedPlay so onItemSelected starts it. Example: with
        // 5 labels, finishing label 2 selects label 3; finishing label 4 or an unknown program
        // returns false.
        final int index = mLabelItems.indexOf(getPlayingItem(program));
        if (index >= 0 && index + 1 < mLabelItems.size()) {
            mNeedPlay = true;
            mLabelList.setSelection(index + 1);
            onItemSelected(null, null, index + 1, 0);
            return true;
        }
        return false;
    }

    @Override
    public void onPlayNeedCharge() {
        LogUtil.d(TAG, "onPlayNeedCharge - program need charge because account not login or expired");
        // Uses launch code 60, where the other pay paths use 0.
        mPayLaunchCode = 60;
        doCharge();
    }

    @Override
    public void onPlayAllFinished(int episode) {
        LogHelper.logInt("onPlayAllFinished. - index = ", episode, TAG);
    }

    final void startPlayForVip() {
        final UserInfo2 user = VideoAccountCenter.getUserInfo();
        // Any non-null user info counts here, with no VIP check.
        final boolean alreadyVip = user != null;
        mIsTryPlaying = false;
        // Jumps to the episode recorded for payment only when an index at 0 or above was stored.
        if (alreadyVip && mPayForEpisodeIndex >= 0) {
            LogUtil.d(TAG, "set video full by vip changed");
            mVideo.switchToEpisode(mPayForEpisodeIndex);
        }
    }
}
