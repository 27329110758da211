package com.alvilin.livevideo;

import com.alvilin.ui.DisplayConstants;
import app.display.scale.ScaleUtil;
import app.report.ReportManager;
import app.core.screen.ScreenManager;
import app.time.TimeService;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.account.AccountListener;
import com.alvilin.account.ChargeCallback;
import com.alvilin.account.UserInfo2;
import com.alvilin.account.UserInfoChangeListener;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.account.VipInfo;
import com.alvilin.backend.JDCallBack;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.setting.AppSetting;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.SerializeUtils;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.application.ServiceBindHelper;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.common.entity.livevideo.LiveVideoState;
import com.alvilin.common.entity.livevideo.VoucherListResult;
import com.alvilin.common.imageloader.ImageLoaderManager;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.common.util.UmengUtil;
import android.widget.HorizontalScrollView;
import com.alvilin.common.widget.TipPopupManager;
import com.alvilin.datacenter.statistic.custom.PathStatistics;
import com.alvilin.eyeprotect.popup.EyeProtectPopView;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.controller.SearchController;
import com.alvilin.launcher.newui.controller.TopBarPresenter;
import com.alvilin.launcher.newui.controller.VipChargePresenter;
import com.alvilin.launcher.newui.widiget.TopBarItem;
import com.alvilin.livevideo.controller.InfoController;
import com.alvilin.livevideo.controller.PlayAuthController;
import com.alvilin.livevideo.controller.PlayStateListener;
import com.alvilin.livevideo.controller.VideoInfoController;
import com.alvilin.livevideo.controller.VoiceControlPlayReceiver;
import com.alvilin.livevideo.fragment.VideoInfoFragment;
import com.alvilin.livevideo.fragment.VideoPlayFragment;
import com.alvilin.livevideo.fragment.VideoRecommendFragment;
import com.alvilin.livevideo.recommend.RecommendActivity;
import com.alvilin.livevideo.recommend.RecommendPresenter;
import com.alvilin.livevideo.recommend.RecommendPresenterImpl;
import com.alvilin.livevideo.recommend.RecommendView;
import com.alvilin.livevideo.recommend.model.RecommendProgram;
import com.alvilin.livevideo.recommend.dialog.RecommendDialog;
import com.alvilin.livevideo.sync.SyncManager;
import com.alvilin.livevideo.tvod.PlayableInfoListener;
import com.alvilin.livevideo.tvod.TvodController;
import com.alvilin.livevideo.tvod.TvodDialogBridge;
import com.alvilin.livevideo.tvod.TvodDialogListener;
import com.alvilin.livevideo.tvod.PlayableStateListener;
import com.alvilin.livevideo.tvod.TvodVouchersListener;
import com.alvilin.livevideo.tvod.VoucherCountListener;
import com.alvilin.livevideo.tvod.VoucherUseDialogHelper;
import com.alvilin.livevideo.tvod.VoucherUseListener;
import com.alvilin.livevideo.util.DirectionKeys;
import com.alvilin.livevideo.util.EpisodeChangeListener;
import com.alvilin.livevideo.util.TimedCache;
import com.alvilin.livevideo.util.TrailerPlayEpisodeChangeListener;
import com.alvilin.livevideo.widget.EpisodeSelectorView;
import com.alvilin.livevideo.widget.EpisodeTrailerSelectorView;
import com.alvilin.livevideo.widget.FastBlurImageView;
import com.alvilin.livevideo.widget.ProgramInfoScrollView;
import com.alvilin.livevideo.widget.VideoStateView;
import com.alvilin.media.tencent.TencentMedia;
import com.alvilin.plugincenter.misc.statistic.StatisticEventBuilder;
import com.alvilin.plugincenter.misc.statistic.event.StatisticEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Displays program detail info
 * Plays video
 * Displays episodes for user pick to play
 */
public class ProgramInfoActivity extends AlvilinActivity implements
        VideoInfoController.DataLoadListener, InfoController, PlayStateListener,
        EyeProtectPopView.LockWindowDismissListener, VideoPlayFragment.PlayFinishCallback,
        VoiceControlPlayReceiver.VoiceControlListener,
        EpisodeChangeListener, VideoRecommendFragment.RecommendClickListener, View.OnClickListener,
        TrailerPlayEpisodeChangeListener, VoucherUseListener, TvodDialogListener,
        PlayableStateListener, PlayableInfoListener, TvodVouchersListener,
        VoucherCountListener, RecommendView{
    private static final String TAG = "ProgramInfoActivity";
    /**
     * Action strings compared in onRecommendItemClick to choose between opening a program, an
     * artist page or a subject list.
     */
    private static final String ACTION_SUBJECT = "subject";
    private static final String ACTION_PROGRAM = "program";
    private static final String ACTION_ARTIST = "artist";
    /**
     * Message codes for data-load results; the loader's function id travels in arg1 and any
     * payload in obj.
     */
    private static final int LOAD_INFO_SUCCESS = 0;
    private static final int LOAD_INFO_ERROR = 1;

    /**
     * Fallback video size in design units, scaled with ScaleUtil when the state view cannot report
     * a usable cover size.
     */
    public static final int VIDEO_VIEW_WIDTH = 574;
    public static final int VIDEO_VIEW_HEIGHT = 324;
    /**
     * Left and top margins of the windowed video area, applied only once the area has been
     * measured.
     */
    private static final int VIDEO_LAYOUT_MARGIN_LEFT = 64;
    private static final int VIEW_LAYOUT_MARGIN_TOP = 98;

    /**
     * Sentinel for "no index or position"; it equals the -1 that List.indexOf returns for a
     * missing element.
     */
    private static final int NO_FIND = -1;
    /**
     * Handler message codes; each what value is dispatched by a case in
     * ProgramInfoHandler.handleMessage.
     */
    private static final int START_PLAY_FOR_FULL_SCREEN = 10;
    private static final int START_PLAY_FOR_VIP = 11;
    private static final int START_PLAY_FOR_TRY = 12;
    private static final int START_PLAY_AFTER_DATA_SET = 13;
    private static final int PROMPT_PAY_FOR_EPISODE = 14;
    private static final int CHECK_PLAYABLE_FINISH = 15;
    private static final int MSG_SHOW_VOUCHER_USE = 16;
    private static final int MSG_SHOW_VOUCHER_RUN_OUT = 17;
    private static final int MSG_SHOW_PAY_FAIL_INFO = 18;
    private static final int MSG_PLAYABLE_STATE_CHANGE = 19;
    private static final int MSG_PLAY_STATE_CHANGE = 24577;
    /**
     * Package-visible, unlike the other message codes; onVipStateHasChange posts
     * MSG_USER_STATE_CHANGED after a VIP change.
     */
    static final int MSG_USER_STATE_CHANGED = 24578;
    static final int MSG_USER_STATE_LOGIN_OUT = 24579;

    /**
     * Created lazily by initTvodDialogController and reused for every voucher dialog.
     */
    private VoucherUseDialogHelper mTvodDialogController;
    /**
     * Created lazily by initTvodApiController; cancelRequests is called on it when a new program
     * is loaded and in onDestroy.
     */
    private TvodController mTvodAPIController;
    /**
     * Set by startPlay when the intent named a trailer episode; onLoadTrailer then plays that
     * episode once and clears the flag.
     */
    private boolean isHolderToPlayTrailer;
    /**
     * Set for TVOD programs while the first playable-info check is pending; showTvodButton does
     * nothing while it is set, and MSG_PLAYABLE_STATE_CHANGE clears it.
     */
    private boolean isPrepareCheckPlayableInfo;
    /**
     * Together with isShouldShowVoucherUse this defers the voucher dialog: the first marks that it
     * may be shown after a voucher action, the second that it must be loaded on the next onResume.
     */
    boolean isPrepareShowVoucherUse;
    private boolean isShouldShowVoucherUse;
    boolean isUserLogin;
    private FrameLayout mVideoLayout;
    VideoPlayFragment mVideoPlayFragment;
    VideoInfoFragment mInfoFragment;
    private FrameLayout mInfoLayout;
    private VideoRecommendFragment mRecommendFragment;
    private VoiceControlPlayReceiver mVoiceControlPlayReceiver;
    VideoStateView mStateView;
    private TextView mInfoView;
    private EpisodeSelectorView mEpisodeSelector;
    private EpisodeTrailerSelectorView mEpisodeTrailerSelectorView;
    /**
     * Central store of the loaded programs per play mode and of all rights and pay checks;
     * replaced or reset in initData.
     */
    PlayAuthController mProgramDataController;
    /**
     * Holds "voucher" when the last pay attempt began with a VIP check for a voucher program;
     * cleared by prepareShowVoucherUse.
     */
    private String mLastAction;
    /**
     * View to refocus after returning from full screen, payment or another screen; recordFocus and
     * recordFocusByFull set it and recoverFocus uses it.
     */
    private View mLastFocus;
    private ChargeCallback mChargeListener;
    VipInfo mVipInfo;

    /**
     * Episode id from the intent; readHistoryData uses it to override the bookmark's episode.
     */
    private String mControlEpisode;
    private String mControlEpisodeTrailer;// episode name(Qqvid)

    private ProgramInfoScrollView mProgramInfoScrollView;
    VideoInfoController mInfoController;
    private Video mProgram;
    Bookmark mHistoryData;
    TencentMedia.OnMediaReadyListener mMediaListener;
    /**
     * Statistics fields for this detail page, rebuilt by initData and reused when page info is
     * reported after play starts.
     */
    private HashMap<String, Object> mCollectEvent;
    /**
     * Main-program payload held back until the media SDK is initialised; messageWaitProgram
     * re-posts it.
     */
    private Object mWaitProgram;
    /**
     * Recommend payload held back until the main program is set or its load has failed;
     * messageWaitRecommend re-posts it.
     */
    private Object mWaitRecommend;

    private FastBlurImageView mBlurBackgroundView;

    private RecommendPresenter mPresenter;
    RecommendDialog mRecommendDialog;
    private List<RecommendProgram> mRecommendPrograms;

    private boolean mIsFullPlay = false;
    /**
     * Set by onPaySuccess so the next onResume skips recoverFocus while playback goes full screen.
     */
    private boolean mPausedByPay = false;
    private boolean mIsFullScreenWhenStart = false; // switch to full screen once playback starts
    /**
     * Marks that the charge prompt is showing; it stops a PLAYING state from hiding the centre
     * view and makes onResume show the buy tips again.
     */
    private boolean mNeedShowVipChargeView = false;
    /**
     * Once set by hideVipTag, showOrHideVipTag only shows the tag when forced.
     */
    private boolean mHideVipTag = false;

    /**
     * Episode to switch to after a successful charge; checkPlayForPayForEpisode consumes it and
     * resets it to NO_FIND.
     */
    int mPayForEpisodeIndex = NO_FIND;
    int mPayIndex = NO_FIND;
    /**
     * Code passed to VideoAccountCenter.startProgramPay, set by each pay entry point (for example
     * 2 for the full-screen button, 54 for an episode click).
     */
    int mPayLaunchCode = NO_FIND;

    /**
     * Start episode number and position from the intent, applied to the bookmark in onLoadProgram
     * when the number is 0 or more.
     */
    private int mSetStartEpisodeNum = NO_FIND;
    private long mSetStartPosition = NO_FIND;

    /**
     * Bound to the main looper, so posted data-load and player callbacks run on the UI thread.
     */
    ProgramInfoHandler mHandler = new ProgramInfoHandler(Looper.getMainLooper());
    /**
     * Passed to the backend service in onBindBackendService and detached in onUnbindBackendService
     * and onDestroy.
     */
    private JDCallBack mJDCallBack = new BackendCallback(this);
    /**
     * Set when the main program fails with function 1, so recommendations can be shown without
     * waiting for a program that will not come.
     */
    private boolean mProgramLoadError = false;
    /**
     * True between onResume and onPause; voucher and playable-state handling defer or change their
     * UI work when false.
     */
    boolean mResumed = false;
    /**
     * Single worker thread, so history reads run one at a time in submission order.
     */
    private ExecutorService threadExecutor = Executors.newSingleThreadExecutor();
    /**
     * True while the current episode is played as a trial; onPlayAllFinished opens the recommend
     * screen only when it is false.
     */
    private boolean mIsTryPlaying;

    private TopBarPresenter mLogPresenter;
    private SearchController mSearchPresenter;
    private VipChargePresenter mVipChargePresenter;
    private TopBarItem mSearchBar, mLoginBar, mVipChargeBar;
    /**
     * Last style passed to checkAndSetVipView; resetStatus sets it to -1 so the next style is
     * always applied.
     */
    private int mCurrentStyle;

    Context mContext = null;
    /**
     * Ensures the end-of-play recommend dialog is shown at most once per program; reset in
     * initRecommendDialogData and onNewIntent.
     */
    private boolean mIsShowedRecommend = false;
    private AccountListener mVipCheckListener = new VipStateCheckListener(this);
    private UserInfoChangeListener mUserStatusListener = new UserStatusObserver(this);
    /**
     * Trailer index already requested by loadTrailerData; -1 means none, so the next request
     * always proceeds.
     */
    private int mCurrentTrailerIndex = -1;

    /**
     * Reports a page-show event; a missing or empty source_label extra is reported as "default".
     */
    private void UMEnterProgramInfoPageStatics() {
        LogUtil.d(TAG, "uMengReport enter program info page.");
        Map<String, String> common = UmengUtil.getCommonParams();
        Intent intent = getIntent();
        if (intent != null) {
            String sourceLabel = intent.getStringExtra("source_label");
            if (sourceLabel == null || sourceLabel.isEmpty()) {
                sourceLabel = "default";
            }
            common.put("source_label", sourceLabel);
        }
        UmengUtil.report("program_info_show", common);
    }

    /**
     * Adds the video, info and recommend fragments in one transaction and sizes the video area;
     * onCreate calls it only after the views used by setVideoLayout have been found.
     */
    private void addContentFragment() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        mVideoPlayFragment = new VideoPlayFragment();
        mVideoPlayFragment.setEyeProtectWindowDismissListener(this);
        mVideoPlayFragment.setOnPlayFinishCallback(this);
        mInfoFragment = new VideoInfoFragment();
        mRecommendFragment = new VideoRecommendFragment();

        ft.add(R.id.video_area, mVideoPlayFragment);
        ft.add(R.id.video_info_area, mInfoFragment);
        ft.add(R.id.recommend_area, mRecommendFragment);
        ft.commit();

        // Applies the current windowed or full size before the fragments have data, so the area
        // starts at the right size.
        setVideoLayout(mIsFullPlay);
        ProgramInfoScrollView scrollView = (ProgramInfoScrollView) findViewById(R.id.scroll_view);
        scrollView.setVideoFragment(mVideoPlayFragment);
    }

    /**
     * Reads the saved bookmark off the main thread through HistoryReadTask, which receives this
     * activity.
     */
    private void asyncReadHistory() {
        HistoryReadTask task = new HistoryReadTask(this);
        threadExecutor.submit(task);
    }

    /**
     * Updates the info fragment's VIP and pay buttons only when the style changes; a repeat of the
     * same style returns early without touching focus records.
     */
    private void checkAndSetVipView(boolean isInit, boolean needVip, int info) {
        if (mInfoFragment != null) {
            if (mCurrentStyle == info) {
                return;
            }
            mCurrentStyle = info;
            if (mProgramInfoScrollView != null) {
                mProgramInfoScrollView.clearFocusRecord();
            }
            mInfoFragment.checkAndSetVipView(getCurrentProgramData(),
                    isInit, needVip, hasFreeEpisode(), info);
        }
    }

    /**
     * After a charge, either jumps to the episode that was paid for or starts the prepared content
     * as it stands.
     */
    private void checkPlayForPayForEpisode() {
        if (mPayForEpisodeIndex >= 0) {
            mVideoPlayFragment.switchToEpisode(mPayForEpisodeIndex);
            mPayForEpisodeIndex = NO_FIND;
        } else {
            mVideoPlayFragment.startPlayAfterParamReady();
        }
    }

    /**
     * For TVOD programs refreshes the voucher count and asks for playable info; the answer comes
     * back through onRequestPlayableInfoListener.
     */
    final void checkPlayableState() {
        if (isTvodType()) {
            checkVoucherInfoByTencent();
            initTvodApiController();
            mTvodAPIController.requestPlayableInfo(getCid(), "", getProgramId());
        }
    }

    /**
     * Grants rights for the current episode when it has payType 0. Example: no rights, play type
     * not 2, current index 7 with 5 episodes, so index 0 is checked; if that episode's payType is
     * 0 the result becomes true.
     */
    private boolean checkRightForEpisode(boolean hasEpisodePriv, Video info) {
        if (!hasEpisodePriv && getProgramInfoType() != 2 && info.episodes != null) {
            Episode episode;
            int currentDataIndex = mVideoPlayFragment.getCurrentEpisodeIndex();
            if (currentDataIndex >= info.episodes.size()) {
                currentDataIndex = 0;
            }
            episode = info.episodes.get(currentDataIndex);
            if (episode != null && episode.payType == 0) {
                hasEpisodePriv = true;
            }
        }
        return hasEpisodePriv;
    }

    /**
     * Only voucher-type programs register with PreLoadController and request a refreshed voucher
     * count, which arrives in onVoucherCountChangeListener.
     */
    private void checkVoucherInfoByTencent() {
        if (isTvodOfVoucher()) {
            PreLoadController.getInstance().addVoucherListener(this);
            PreLoadController.getInstance().requestVoucherRefresh();
        }
    }

    private void clearPlayInfo() {
        mProgramDataController.resetPlayableState();
    }

    /**
     * Records focus so it can be restored after payment, reuses one charge listener, and starts
     * the program pay flow with the current launch code.
     */
    private void doCharge() {
        recordFocus();
        if (mChargeListener == null) {
            mChargeListener = new ChargeResultListener(this);
        }
        VideoAccountCenter.setChargeCallback(mChargeListener);
        LogUtil.d(TAG, "doChargeForProgram(): payLaunchCode=" + mPayLaunchCode);
        VideoAccountCenter.startProgramPay(
                this, TAG, mPayLaunchCode, getCurrentProgramData());
    }

    /**
     * When the key_login_expired flag is set and bPayEpisode is true, the static helper is called
     * instead of paying; otherwise a negative payIndex pays for the program and a valid one
     * remembers that episode before charging.
     */
    final void doLogin(int payIndex, boolean bPayEpisode) {
        boolean isExpired = SerializeUtils.getDefaultInstance().readBoolean(
                "key_login_expired", false);
        Log.d(TAG, "doLogin: isExpired -> " + isExpired + " ,user is vip: " + bPayEpisode);
        if (isExpired && bPayEpisode) {
            com.bumptech.glide.d.g.b(this, (Serializable) null);
        } else {
            if (payIndex < 0) {
                doPay();
            } else {
                mPayForEpisodeIndex = payIndex;
                doCharge();
            }
            LogUtil.d(TAG, "pay for index = " + payIndex);
        }
    }

    /**
     * Clears any episode index so a successful charge starts the current content rather than
     * switching episodes.
     */
    private void doPay() {
        mPayForEpisodeIndex = NO_FIND;
        doCharge();
    }

    private void doPayForEpisode(int index) {
        mPayForEpisodeIndex = index;
        doCharge();
    }

    /**
     * Pushes the bookmark's watched episode ids into the selector; bookmarks with hidden equal to
     * 1 are ignored.
     */
    private void episodesChangeFromHistory() {
        Bookmark bookmark = mHistoryData;
        if (bookmark != null && bookmark.hidden != 1) {
            mEpisodeSelector.onPlayedEpisodesChange(bookmark.selectedIds);
        }
    }

    final int getCategoryId() {
        return mProgramDataController.getCategoryType();
    }

    private String getCid() {
        return mProgramDataController.getSourceName();
    }

    /**
     * Returns the program for the current play mode, or null before the controller exists; with no
     * play fragment the mode passed is NO_FIND.
     */
    private Video getCurrentProgramData() {
        return mProgramDataController == null ?
                null : mProgramDataController.getProgram(getPlayMode());
    }

    /**
     * Scans from the end, so with duplicate episode numbers the entry nearest the end of the list
     * wins; returns null for no data, no list or no match.
     */
    private Episode getEpisodeByEpisodeNum(Video data, int num) {
        if (data != null) {
            List<Episode> list = data.episodes;
            if (list != null) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).index == num) {
                        return list.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Matches the episode's quality field against the given id, scanning from the end like
     * getEpisodeByEpisodeNum.
     */
    private Episode getEpisodeByQQvid(Video data, String qqVid) {
        if (data != null) {
            List<Episode> list = data.episodes;
            if (list != null) {
                for (int i = list.size() - 1; i >= 0; i--) {
                    if (list.get(i).quality.equals(qqVid)) {
                        return list.get(i);
                    }
                }
            }
        }
        return null;
    }

    /**
     * List position of the episode, or NO_FIND when there is no data, no list or no match.
     */
    private int getEpisodeIndex(Video data, Episode episode) {
        if (data != null) {
            List<Episode> list = data.episodes;
            return list != null ? list.indexOf(episode) : NO_FIND;
        }
        return NO_FIND;
    }

    private int getEpisodeIndexByQQvid(Video data, String qqvid) {
        return getEpisodeIndex(data, getEpisodeByQQvid(data, qqvid));
    }

    private int getPlayMode() {
        return mVideoPlayFragment == null ? NO_FIND
                : mVideoPlayFragment.getPlayMode();
    }

    private LiveVideoState getPlayableInfo() {
        return mProgramDataController.getPlayable();
    }

    /**
     * Program stored under mode 1; many methods test it for null to tell whether the main program
     * has loaded.
     */
    private Video getPositiveProgramData() {
        return mProgramDataController == null ?
                null : mProgramDataController.getProgram(1);
    }

    final String getProgramId() {
        return mProgramDataController.getPlaySource();
    }

    private int getProgramInfoType() {
        return mProgramDataController.getPlayType();
    }

    /**
     * Extras for opening a recommended program; the session id joins the item id with the current
     * time, so each click gets a distinct id.
     */
    private Bundle getProgramIntentExtras(LiveVideoSection.SectionItem item) {
        if (item != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("intent.extra.CATEGORY_ID", item.getCategoryId());
            bundle.putString("intent.extra.PROGRAM_ID", item.getId());
            bundle.putString("intent.extra.PROGRAM_POSTER", item.getPoster());
            bundle.putString("intent.extra.PROGRAM_TITLE", item.getTitle());
            bundle.putString("intent.extra.IMAGE_FETCHER_TYPE", "program_info_image_fetcher");

            bundle.putString("session_id", item.getId() + TimeService.getTime());
            bundle.putString("session_type", "recommend");
            bundle.putString("position_type", "program_info");

            return bundle;
        }
        return null;
    }

    private int getProgramPayStatus() {
        return mProgramDataController.getPlayCount(getPlayMode());
    }

    private int getProgramPayType() {
        return mProgramDataController.getPlayTypeByCount();
    }

    private String getProgramPoster() {
        return mProgramDataController.getPosterForMode(getPlayMode());
    }

    private String getProgramTitle() {
        return mProgramDataController.getTitleForMode(getPlayMode());
    }

    final int getTagResource() {
        return mProgramDataController.getPlayPromptRes(getPlayMode(),
                mVideoPlayFragment != null ? mVideoPlayFragment.getCurrentEpisode() : null);
    }

    /**
     * Program stored under mode 3, filled by onLoadTrailer and cleared by onResetTrailerView.
     */
    private Video getTrailerProgramData() {
        return mProgramDataController == null ?
                null : mProgramDataController.getProgram(3);
    }

    /**
     * Logged-in users get the controller's pay status; otherwise TVOD programs get style 9 and all
     * others style 10.
     */
    private int getVideoInfoButtonStyle(boolean isLogIn) {
        if (isLogIn) {
            return getProgramPayStatus();
        } else if (isTvodType()) {
            return 9;
        } else {
            return 10;
        }
    }

    /**
     * Trailer failures (function 3) reset the trailer view first; after that any error is ignored
     * once the main program exists, so a late failure cannot replace a loaded page.
     */
    private void handleLoadErrorMessage(Message msg) {
        LogUtil.t(TAG, "handleLoadErrorMessage : " + msg.arg1);
        // 3: trailer data failed to load
        if (msg.arg1 == 3) {
            onResetTrailerView();
        }
        if (getPositiveProgramData() != null) {
            // don't show error
            return;
        }
        switch (msg.arg1) {
            case 1:
                // Marking the error lets a later recommend result be shown directly, and any
                // parked recommendation is released now.
                mProgramLoadError = true;
                showInfo(getString(R.string.network_error_no_program_info));
                messageWaitRecommend();
                break;
            case 404:
                mVideoPlayFragment.programNotAvailable();
                break;
            default:
                LogUtil.e(TAG, "Error msg: " + msg.toString());
                break;
        }
    }

    /**
     * Function 1 is the main program, 2 the recommend sections and 3 the trailer program.
     */
    private void handleLoadSuccessMessage(Message msg) {
        LogUtil.d(TAG, "handle OK msg:" + msg.arg1);
        switch (msg.arg1) {
            case 1:
                // The program is handled only once the media SDK is ready; until then it is parked
                // and re-posted by messageWaitProgram.
                if (TencentMedia.isMediaInited()) {
                    if (msg.obj instanceof Video) {
                        onLoadProgram((Video) msg.obj);
                    }
                } else {
                    mWaitProgram = msg.obj;
                }
                break;
            case 2:
                // Recommendations arriving before the main program are parked unless that program
                // already failed to load.
                if (getPositiveProgramData() == null && !mProgramLoadError) {
                    mWaitRecommend = msg.obj;
                } else {
                    if (msg.obj instanceof List) {
                        setVideoRecommendData((List< LiveVideoSection >) msg.obj);
                    }
                }
                break;
            case 3:
                onLoadTrailer(msg.obj);
                break;
            default:
                break;
        }
    }

    private void handlerLoadTrailerError() {
        onResetTrailerView();
    }

    /**
     * Delegates to the controller's pay-required check for the current mode.
     */
    private boolean hasFreeEpisode() {
        return mProgramDataController.checkPayRequired(getPlayMode());
    }

    /**
     * Order matters: the controller and pending TVOD requests are cleared, the previous program's
     * parameters and flags are released, and only then is the new intent read and the load
     * started.
     */
    private void initData(Intent it) {
        if (mProgramDataController == null) {
            mProgramDataController = new PlayAuthController();
        } else {
            mProgramDataController.reset();
        }
        if (mTvodAPIController != null) {
            mTvodAPIController.cancelRequests();
        }

        if (getPositiveProgramData() == null) {
            showInfo(getString(R.string.network_error_program_info_loading));
        }

        // Must run before the new statistics map is built, since it sets mCollectEvent to null.
        releaseLastProgramParams();

        resetStatus();

        LogUtil.d(TAG, "CreateFlag: " + SystemUtil.getIntExtra(it, "alvilin_create_flag"));
        // Category defaults to 2 when the intent has none, and the play type is derived from that
        // category.
        mProgramDataController.setCategoryType(SystemUtil.getIntExtra(it,
                "intent.extra.CATEGORY_ID", 2));
        mProgramDataController.setPlaySource(SystemUtil.getStringExtra(it,
                "intent.extra.PROGRAM_ID"));
        mProgramDataController.setPlayType(ProgramUtil.getProgramTypeByCategory(getCategoryId()));

        mIsFullScreenWhenStart = SystemUtil.getBooleanExtra(it, "fullscreen_play");

        // Starts the history read at once; the info load is posted 50 ms later by loadProgramInfo.
        asyncReadHistory();
        mControlEpisode = it.getStringExtra("intent.extra.episode");
        mControlEpisodeTrailer = it.getStringExtra("intent.extra.episode_trailer");
        mSetStartEpisodeNum = SystemUtil.getIntExtra
                (it, "intent.extra.episode_num", NO_FIND);
        mSetStartPosition = SystemUtil.getLongExtra
                (it, "intent.extra.position", NO_FIND);

        mCollectEvent = new HashMap<>();
        mCollectEvent.put("program_id", getProgramId());
        mCollectEvent.put("category_id", getCategoryId());
        String data = SystemUtil.getStringExtra(it, "location_id");
        if (StringUtil.isNotEmpty(data)) {
            mCollectEvent.put("location_id", data);
        }
        data = SystemUtil.getStringExtra(it, "mark");
        if (StringUtil.isNotEmpty(data)) {
            mCollectEvent.put("mark", data);
        }
        // The program title is the sub_title; when it is empty a non-empty label extra is used in
        // its place.
        String program_name = SystemUtil.getStringExtra(it, "intent.extra.PROGRAM_TITLE");
        data = SystemUtil.getStringExtra(it, "label");
        if (StringUtil.isNotEmpty(data)) {
            mCollectEvent.put("label", data);
            if (StringUtil.isEmpty(program_name)) {
                program_name = data;
            }
        }
        mCollectEvent.put("sub_title", program_name);
        Serializable serializable = it.getSerializableExtra("expand");
        if (serializable != null) {
            mCollectEvent.put("expand", serializable);
        }
        serializable = it.getSerializableExtra("parent_events");
        if (serializable != null) {
            mCollectEvent.put("parent_events", serializable);
        }

        // Only non-negative positions are added to the statistics map.
        int position = it.getIntExtra("position", -1);
        if (position >= 0) {
            mCollectEvent.put("position", position);
        }

        // The event_count produced by the statistics builder is written back into the intent when
        // it is a String.
        HashMap<String, Object> event = StatisticEventBuilder.buildDetailPageView
                (mCollectEvent);
        Object count = event.get("event_count");
        if (count instanceof String) {
            it.putExtra("event_count", (String) count);
        }
        ServiceBindHelper.reportStat(event);

        loadProgramInfo();
    }

    /**
     * If the SDK is not ready, MediaInitRunnable is posted after 200 ms; if it is ready, any
     * parked program is released.
     */
    private void initMediaSdk() {
        synchronized (TAG) {
            if (!TencentMedia.isMediaInited()) {
                mHandler.postDelayed(new MediaInitRunnable(this), 200);
            } else {
                LogUtil.d(TAG, "tencent sdk inited ready.");
                messageWaitProgram();
            }
        }
    }

    /**
     * The new presenter is not kept here; mPresenter is set only through setPresenter, and
     * onLoadProgram casts it to RecommendPresenterImpl.
     */
    private void initRecommendDialogData() {
        mIsShowedRecommend = false;
        new RecommendPresenterImpl(getApplicationContext(), this);
    }

    /**
     * Creates one TvodController and routes its playable-info, voucher-use and voucher-list
     * callbacks to this activity.
     */
    private void initTvodApiController() {
        if (mTvodAPIController == null) {
            mTvodAPIController = new TvodController();
            mTvodAPIController.setPlayableInfoListener(this);
            mTvodAPIController.setVoucherUseListener(this);
            mTvodAPIController.setVouchersListener(this);
        }
    }

    private void initTvodDialogController() {
        if (mTvodDialogController == null) {
            mTvodDialogController = new VoucherUseDialogHelper(this);
            mTvodDialogController.setListener(new TvodDialogBridge(this));
        }
    }

    /**
     * True only when mLastAction is exactly "voucher".
     */
    final boolean isLastActionIsVoucher() {
        return !TextUtils.isEmpty(mLastAction) && mLastAction.equals("voucher");
    }

    private void isNeedResetForbidPlayStatus() {
        if (IsVideoBuyTipShown()) {
            onResetForbidPlayStatus();
        }
    }

    private boolean isNoNeedAssignPlayTrailer() {
        return StringUtil.isEmpty(mControlEpisodeTrailer);
    }

    private boolean isShouldPayForEpisode(int index) {
        return mProgramDataController.isPlayableAt(index, getPlayMode());
    }

    private boolean isTvodOfPay() {
        return mProgramDataController.isFreeType(getPlayMode());
    }

    private boolean isTvodOfVoucher() {
        return mProgramDataController.isPaidType(getPlayMode());
    }

    final boolean isTvodType() {
        return mProgramDataController != null && mProgramDataController.isTrial(getPlayMode());
    }

    private boolean isUserNeedPayForProgram() {
        return mProgramDataController.isPlayable(getPlayMode());
    }

    /**
     * Starts loading through InfoControllerStarter after a 50 ms delay.
     */
    private void loadProgramInfo() {
        synchronized (TAG) {
            mHandler.postDelayed(new InfoControllerStarter(this), 50);
        }
    }

    /**
     * Skips repeats of the same index. The album id comes from the main episode's format field; an
     * empty id resets the trailer view, and an index at or past the list size is only logged, for
     * example index 2 with 2 episodes.
     */
    private void loadTrailerData(int index) {
        if (mCurrentTrailerIndex == index) {
            return;
        }
        mCurrentTrailerIndex = index;
        LogUtil.d(TAG, "mCurrentTrailerIndex: " + mCurrentTrailerIndex);

        if (getPositiveProgramData() == null || getPositiveProgramData().episodes == null) {
            LogUtil.d(TAG, "PositiveProgramData or Episodes is null.");
            return;
        } else if (getPositiveProgramData().episodes.size() > index) {
            String albumId = getPositiveProgramData().episodes.get(index).format;
            boolean isAlbumIdEmpty = StringUtil.isEmpty(albumId);
            LogUtil.d(TAG, "loadTrailerData albumId is empty. " + isAlbumIdEmpty);
            if (isAlbumIdEmpty) {
                onResetTrailerView();
            } else {
                mInfoController.loadProgramTrailer(albumId);
            }
        } else {
            LogUtil.d(TAG, "Episodes size: " + getPositiveProgramData().episodes.size() +
                    " <= mEpisodeIndex: " + index);
        }
    }

    /**
     * Only voucher-type programs request the voucher list; the result arrives in
     * onRequestVouchersDataListener.
     */
    private void loadVouchersInfo() {
        if (isTvodOfVoucher()) {
            initTvodApiController();
            mTvodAPIController.requestVouchers("1");
        }
    }

    /**
     * Makes the top bar unfocusable while a new program loads; onLoadProgram calls
     * unLockTopBarFocus when loading finishes.
     */
    private void lockTopBarFocus() {
        mSearchBar.setFocusable(false);
        mLoginBar.setFocusable(false);
        mVipChargeBar.setFocusable(false);
    }

    /**
     * Re-posts a parked program only while no main program is set, then drops it so it is handled
     * once.
     */
    final void messageWaitProgram() {
        try {
            if (mWaitProgram != null && getPositiveProgramData() == null) {
                mHandler.obtainMessage(LOAD_INFO_SUCCESS, 1, 0, mWaitProgram).sendToTarget();
                mWaitProgram = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-posts parked recommendations as a function 2 success message and clears the slot.
     */
    private void messageWaitRecommend() {
        try {
            if (mWaitRecommend != null) {
                mHandler.obtainMessage(LOAD_INFO_SUCCESS, 2, 0, mWaitRecommend).sendToTarget();
                mWaitRecommend = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the click with its event path, stops the current video and opens the chosen program;
     * the path is passed on as parent_events.
     */
    private void onClickProgramItem(LiveVideoSection.SectionItem item,
            VideoRecommendFragment.RecommendRowTag rowTag) {
        if (item != null) {
            Log.d(TAG, "onClickProgramItem:" + item.getId());
            StatisticEvent<String, Object> event = StatisticEventBuilder.buildDetailClick(item,
                    getProgramId(), rowTag.getTitle(), rowTag.getStyle(), getCategoryId());
            ArrayList<HashMap<String, Object>> stack = event.buildEventPath();
            ServiceBindHelper.reportStat(event);

            Bundle bundle = getProgramIntentExtras(item);
            if (bundle != null && stack != null) {
                bundle.putSerializable("parent_events", stack);
            }
            mVideoPlayFragment.onStop();
            mRecommendFragment.pauseForClick();
            ProgramUtil.openProgramInfoActivity(ProgramInfoActivity.this,
                    item.getCategoryId(), item.getId(), null, null, bundle, TAG);
            // drop pending handler work
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Handles a loaded main program: merges trailer episodes, fills pay defaults, prepares the
     * bookmark, then either starts the first play or refreshes the episodes of a program already
     * shown.
     */
    private void onLoadProgram(Video data) {
        mInfoView.setVisibility(View.GONE);
        mStateView.setVisibility(View.VISIBLE);
        LogUtil.i(TAG,
                "get program info:" + data.title +
                        ". isTrailer=" + (data.isTrailer == 1) +
                        ". isSeries=" + data.isSeries() +
                        ". vipType=" + data.vipTypes +
                        ". isFinish=" + data.isFinish);

        // 展示预告片
        boolean isSeries = data.isSeries() || "none".equals(data.getVideoType());
        // For non-series programs, checked trailer episodes whose index is not already among the
        // episodes are appended. Example: episodes with indices 1 and 2, trailers 2 and 3 with 3
        // checked, so only trailer 3 is added.
        if (!isSeries && !CollectionUtil.isEmpty(data.trailerEpisodes)) {
            ArrayList<Episode> showEpisode = new ArrayList<>();
            boolean find = false;
            for (Episode e1 : data.trailerEpisodes) {
                for (Episode e2 : data.episodes) {
                    if (e1.index == e2.index) {
                        find = true;
                    }
                }
                if (!find && e1.isChecked()) {
                    showEpisode.add(e1);
                }
                find = false;
            }
            if (CollectionUtil.isNotEmpty(showEpisode)) {
                data.episodes.addAll(showEpisode);
            }
        }

        // A payStatus of 0 is replaced by a default: 6 when vipTypes counts as a VIP level for
        // VideoAccountCenter, otherwise 10.
        if (data.payStatus == 0) {
            List<Integer> levels = data.vipTypes;
            if (VideoAccountCenter.containsVipFlag(levels)) {
                data.payStatus = 6;
            } else {
                data.payStatus = 10;
            }
        }

        // Sorts the program's items before episode positions are read from it.
        TimedCache.sortItems(data);

        // Update play history index
        if (mHistoryData != null && !mHistoryData.isHidden()) {
            updateEpisodeIndex(data);
        } else {
            // With no usable bookmark a new one is built from the program; if a field read throws,
            // for example an empty episode list, the bookmark keeps what was filled before the
            // exception.
            Log.d(TAG, "history is null or trailer history ignore.");
            Bookmark bookmark = new Bookmark();
            try {
                bookmark.typeCode = data.categoryId;
                bookmark.name = data.poster;
                bookmark.poster = data.infoText;
                bookmark.score = data.rating;
                bookmark.key = data.id;
                bookmark.commentCount = data.curEpisode;
                bookmark.image = data.title;
                bookmark.rank = 0;
                bookmark.progress = 0;
                bookmark.description = data.cid;
                bookmark.tagIds = data.vipTypes;
                bookmark.finished = data.isMovie;
                bookmark.sourceType = AppSetting.getDefaultVideoRatio(ApplicationInfo
                        .getContext());
                bookmark.episode = AppSetting.getVideoDecoderType(ApplicationInfo.getContext());
                bookmark.flag = data.isSeries;
                bookmark.playCount = data.episodes.get(0).index;
                bookmark.favorite = 0;
                bookmark.uuid = data.cornerTagText;
                bookmark.extraInfo = data.cornerTagType;
                bookmark.completed = data.isFinish;
                bookmark.hidden = data.isTrailer;
            } catch (Exception e) {
                e.printStackTrace();
            }
            mHistoryData = bookmark;
        }

        LogUtil.d(TAG, "Start episode num: " + mSetStartEpisodeNum);
        // An explicit start episode from the intent overrides the bookmark; if no episode has that
        // number the rank becomes NO_FIND.
        if (mSetStartEpisodeNum >= 0) {
            mHistoryData.rank = getEpisodeIndex(data,
                    getEpisodeByEpisodeNum(data, mSetStartEpisodeNum));
            mHistoryData.progress = mSetStartPosition;
            LogUtil.d(TAG, "Start episode index: " + mHistoryData.rank + " ," +
                    "position: " + mHistoryData.progress);
        }

        // First load stores the program, starts play and releases any parked recommendations; a
        // later load only replaces the main program and refreshes the player's episode list.
        if (getPositiveProgramData() == null) {
            mProgramDataController.setProgram(data, getPlayMode());
            PathStatistics.getInstance().onInfoActivity(data);
            startPlay(data);
            messageWaitRecommend();
        } else {
            mProgramDataController.setMainProgram(data);
            if (mVideoPlayFragment != null) {
                mVideoPlayFragment.updateEpisodes(data);
            }
        }

        // The selector is built from the stored main program and highlights the bookmark's rank.
        mEpisodeSelector.setEpisodes(getPositiveProgramData().getVideoType(),
                getPositiveProgramData().updateText, getPositiveProgramData().episodes,
                mHistoryData.rank, getCategoryId());
        episodesChangeFromHistory();
        mStateView.setProgramReady(true);
        HashMap<String, String> map = new HashMap<>();
        map.put("cid", getCid());
        ReportManager.getInstance().reportEvent("detail_load_finished", map);
        unLockTopBarFocus();

        // Keeps the program for startRecommendActivity and asks the presenter for end-of-play
        // recommendations, which arrive in update.
        mProgram = data;
        ((RecommendPresenterImpl) mPresenter).requestBackRecommend(mProgram.categoryId + "",
                mProgram.id);
    }

    /**
     * Stores the trailer program; if the intent named a trailer episode and startPlay is waiting
     * for it, that episode is played (position 0 when the id is not found), otherwise the selector
     * shows no selection.
     */
    private void onLoadTrailer(Object data) {
        mProgramDataController.setSubProgram((Video) data);
        if (!isNoNeedAssignPlayTrailer() && isHolderToPlayTrailer) {
            int index = getEpisodeIndexByQQvid(getTrailerProgramData(), mControlEpisodeTrailer);
            if (index == NO_FIND) {
                index = 0;
            }
            mEpisodeTrailerSelectorView.setEpisodes(getTrailerProgramData(), index);
            onTrailerPlayEpisodeChange(index, false);
            isHolderToPlayTrailer = false;
        } else {
            mEpisodeTrailerSelectorView.setEpisodes(getTrailerProgramData(), NO_FIND);
        }
        mEpisodeTrailerSelectorView.setOnTrailerEpisodeClickListener(this);
    }

    /**
     * Lifts the trial restriction and posts START_PLAY_FOR_VIP; mPausedByPay stops the next
     * onResume from restoring the old focus.
     */
    final void onPaySuccess() {
        mPausedByPay = true;
        mNeedShowVipChargeView = false;
        mVideoPlayFragment.setForbidTryPlay(false);
        mHandler.sendEmptyMessage(START_PLAY_FOR_VIP);
    }

    /**
     * Asks the controller whether a trial prompt applies to the episode that just finished.
     */
    private boolean onPlayComplete() {
        int index = mVideoPlayFragment.getCurrentEpisodeIndex();
        return mProgramDataController.canShowTryPrompt(getPlayMode(), index);
    }

    private void onPlayModeChange(int mode) {
        onPlayModeChange(mode, NO_FIND);
    }

    /**
     * Each switch resets the trial count and flag, reloads the player with the program for the new
     * mode, and puts the selectors that do not belong to that mode into their normal state.
     */
    private void onPlayModeChange(int mode, int startIndex) {

        // 切换playMode时重置试看次数
        mProgramDataController.resetTryPlayCount();
        mIsTryPlaying = false;

        switch (mode) {
            case 1:
                // Mode 1 reloads the main episodes at startIndex and marks that index in the
                // episode selector and the player.
                mVideoPlayFragment.resetDataForChangePlayMode();
                mVideoPlayFragment.refreshDataForChangePlayMode(getPositiveProgramData(),
                        1, startIndex);
                setEpisodeSelectorViewByIndex(startIndex);
                setEpisodeTrailerSelectorViewNormal();
                mVideoPlayFragment.setCurrentEpisodeIndex(startIndex);
                break;

            case 2:
                // Mode 2 also uses the main program but starts play right away and clears both
                // selectors.
                mVideoPlayFragment.resetDataForChangePlayMode();
                mVideoPlayFragment.refreshDataForChangePlayMode(getPositiveProgramData(),
                        2, startIndex);
                mVideoPlayFragment.startPlayAfterChangePlayMode();
                setEpisodeTrailerSelectorViewNormal();
                setEpisodeSelectorViewNormal();
                if (IsVideoBuyTipShown()) {
                    PathStatistics.getInstance().pushEmptyEntrance().onPlay(new HashMap<String,
                            Object>());
                }
                break;

            case 3:
                // Mode 3 loads the trailer program and marks startIndex in the trailer selector.
                mVideoPlayFragment.resetDataForChangePlayMode();
                mVideoPlayFragment.refreshDataForChangePlayMode(getTrailerProgramData(),
                        3, startIndex);
                setEpisodeTrailerSelectorByIndex(startIndex);
                setEpisodeSelectorViewNormal();
                if (IsVideoBuyTipShown()) {
                    PathStatistics.getInstance().pushEmptyEntrance().onPlay(new HashMap<String,
                            Object>());
                }
                break;

            default:
                break;
        }
    }

    /**
     * arg1 2 shows the pause overlay, 1 hides the centre view unless the charge prompt is up, and
     * 3 maps to state view state 6.
     */
    private void onPlayStateChange(Message message) {
        if (mStateView != null) {
            switch (message.arg1) {
                case 2:
                    mStateView.showPause();
                    break;
                case 1:
                    if (!mNeedShowVipChargeView) {
                        mStateView.hideCenterView();
                    }
                    break;
                case 3:
                    mStateView.onPlayStateChange(6);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Lets the controller consume a trial play for the current mode; a non-zero result sends
     * onPlayAllFinished into the pay flow.
     */
    private int onPlayAllFinished() {
        return mProgramDataController.consumeTryPlay(getPlayMode());
    }

    /**
     * Clears the charge prompt, allows trial play again and puts the state view into state 5.
     */
    private void onResetForbidPlayStatus() {
        mNeedShowVipChargeView = false;
        mVideoPlayFragment.setForbidTryPlay(false);
        mStateView.onPlayStateChange(5);
    }

    /**
     * Clears the trailer program and the requested index, so the next loadTrailerData call is not
     * skipped.
     */
    private void onResetTrailerView() {
        mProgramDataController.setSubProgram(null);
        mCurrentTrailerIndex = -1;
        if (mEpisodeTrailerSelectorView != null) {
            mEpisodeTrailerSelectorView.reset();
            mControlEpisodeTrailer = null;
        }
    }

    private void onShowEffectiveTime(String effectiveTime) {
        if (mInfoFragment != null) {
            mInfoFragment.showLifeTime(effectiveTime);
        }
    }

    /**
     * Applies only to non-TVOD programs; in every case MSG_USER_STATE_CHANGED is posted afterwards
     * so the buttons match the new account state.
     */
    final void onVipStateHasChange(VipInfo vip) {
        LogUtil.i(TAG, "vip info state changed ,try to play again");
        if (!isTvodType()) {
            if (vip != null && vip.isVip == 1) {
                // login and vip, watch full
                mNeedShowVipChargeView = false;
                mVideoPlayFragment.setForbidTryPlay(false);
                mHandler.sendEmptyMessage(START_PLAY_FOR_VIP);
            } else if (!isUserNeedPayForProgram()) {
                // not login or vip expired, but try to play
                mHandler.sendEmptyMessage(START_PLAY_FOR_TRY);
            } else {
                // not login but the program need buy
                LogUtil.i(TAG, "vip info state changed, but the program need buy, no need to try");
            }
        }
        mHandler.sendEmptyMessage(MSG_USER_STATE_CHANGED);
    }

    /**
     * Does nothing without a main program, title or actors, or with a negative index. An index
     * past the end uses the last actor, for example index 5 with 3 actors picks the third, and
     * then no mark is added to the event.
     */
    private void openArtistProgramActivity(
            final String title, final ArrayList< String > actors, final int index) {
        LogUtil.i(TAG, "openArtistProgramActivity() called!");
        if (getPositiveProgramData() == null || StringUtil.isEmpty(title) || index < 0
                || actors == null || actors.isEmpty()) {
            return;
        }
        String artistTitle = index < actors.size() ? actors.get(index) : actors.get(actors.size() - 1);
        ArrayList<HashMap<String, Object>> eventStack = null;
        StatisticEvent<String, Object> event = StatisticEventBuilder.buildPage("详情页", "演员关联");
        if (event != null) {
            event.put("parent_program_id", getPositiveProgramData().id);
            if (index < actors.size()) {
                event.put("mark", artistTitle);
            }
            eventStack = event.buildEventPath();
            ServiceBindHelper.reportStat(event);
        }

        Intent intent = new Intent(this, ActorDetailInfoActivity.class);
        intent.putExtra("intent.extra.ACTOR_NAME", artistTitle);
        intent.putExtra("entrance_type", "详情页");
        if (eventStack != null) {
            intent.putExtra("parent_events", eventStack);
        }
        SystemUtil.startActivity(this, intent);
    }

    /**
     * Pay type 2 uses vouchers, except that a non-VIP user with a voucher count of 0 gets a VIP
     * check with the voucher marker set; type 3 opens TvodActivity; type 1 only checks the VIP
     * state; other types do nothing.
     */
    final void pay() {
        int payType = getProgramPayType();
        switch (payType) {
            case 2:
                if (!VideoAccountCenter.isVipAccount2()) {
                    if (PreLoadController.getInstance().getVoucherCount() == 0) {
                        mLastAction = "voucher";
                        VideoAccountCenter.checkUserVip();
                    } else {
                        loadVouchersInfo();
                    }
                } else {
                    loadVouchersInfo();
                }
                break;
            case 3:
                toOpenTvodActivity();
                break;
            case 1:
                VideoAccountCenter.checkUserVip();
                break;
            default:
                break;
        }
    }

    /**
     * Acts only after a voucher action that was marked as ready; while resumed it loads vouchers
     * now, otherwise onResume loads them. Both markers are cleared either way.
     */
    private void prepareShowVoucherUse() {
        if (!isLastActionIsVoucher() || !isPrepareShowVoucherUse) {
            return;
        }

        if (mResumed) {
            loadVouchersInfo();
        } else {
            isShouldShowVoucherUse = true;
        }

        isPrepareShowVoucherUse = false;
        mLastAction = null;
    }

    /**
     * When the intent named an episode, the bookmark is moved to it at position 0; a bookmark of a
     * hidden trailer is first reset to rank 0.
     */
    private void readHistoryData(Video data) {
        if (data == null) {
            return;
        }
        if (!TextUtils.isEmpty(mControlEpisode)) {
            Episode episode = getEpisodeByQQvid(data, mControlEpisode);
            int index = getEpisodeIndex(data, episode);
            if (mHistoryData != null && mHistoryData.isHidden()) {//预告片历史记录置为 0
                mHistoryData.rank = 0;
                mHistoryData.progress = 0;
            }
            if (index != NO_FIND && mHistoryData.rank != index) {
                mHistoryData.rank = index;
                mHistoryData.progress = 0;
                mHistoryData.playCount = episode.index;
            }
        }
    }

    /**
     * Horizontal scroll containers are not remembered, so the previous focus is kept in that case.
     */
    private void recordFocus() {
        View focus = getWindow().getCurrentFocus();
        if (!(focus instanceof HorizontalScrollView)) {
            mLastFocus = focus;
        }
        LogUtil.d(TAG, "mLastFocus = " + mLastFocus);
    }

    /**
     * Focus is kept only on the full-screen button or the video cover. Anything else is
     * replaced by the info fragment's full-play button, so leaving full screen lands there.
     */
    private void recordFocusByFull() {
        View focus = getWindow().getCurrentFocus();
        if (focus != null) {
            if (focus.getId() == R.id.video_cover || focus.getId() == R.id.fullscreen_btn) {
                mLastFocus = focus;
            } else {
                mLastFocus = mInfoFragment.getFullPlayBtn();
            }
        } else {
            mLastFocus = mInfoFragment.getFullPlayBtn();
        }
    }

    /**
     * Tells the scroll view which container holds the focus before requesting it, so the page
     * scrolls to it.
     */
    final void recoverFocus() {
        if (mLastFocus != null) {
            mProgramInfoScrollView.setFocusContainer(mLastFocus);
            mLastFocus.requestFocus();
        }
        LogUtil.d(TAG, "recoverFocus = " + mLastFocus);
    }

    /**
     * A failure to set the callback is only logged.
     */
    private void registerJDCallback(JDCallBack tencentCallBack) {
        try {
            if (mBackendService != null) {
                mBackendService.setCallback(tencentCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops parked results, the error flag, the bookmark and the statistics map, and releases the
     * old info controller.
     */
    private void releaseLastProgramParams() {
        mWaitProgram = null;
        mWaitRecommend = null;
        mProgramLoadError = false;
        mHistoryData = null;
        mCollectEvent = null;

        if (mInfoController != null) {
            mInfoController.release();
            mInfoController = null;
        }
    }

    private void releaseRecommendFragment() {
        if (mRecommendFragment != null) {
            mRecommendFragment.releaseItems();
        }
    }

    /**
     * Keeps the video fragment and swaps in new info and recommend fragments with fade animations;
     * the old info fragment loses focus first so focus cannot stay on it.
     */
    private void replaceContentFragment() {
        mNeedShowVipChargeView = false;
        mStateView.reset();
        mVideoPlayFragment.resetViewBeforeOpenPlayer();
        mVideoPlayFragment.setEyeProtectWindowDismissListener(this);
        mEpisodeTrailerSelectorView.setOnTrailerEpisodeClickListener(this);
        releaseRecommendFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (mInfoFragment != null) {
            mInfoFragment.disableFocus();
        }
        mInfoFragment = new VideoInfoFragment();
        mRecommendFragment = new VideoRecommendFragment();
        ft.setCustomAnimations(R.anim.home_fade_out, R.anim.home_fade_in, R.anim.home_fade_out,
                R.anim.home_fade_in);
        ft.replace(R.id.video_info_area, mInfoFragment);
        ft.replace(R.id.recommend_area, mRecommendFragment);
        ft.commit();

        setVideoLayout(mIsFullPlay);
    }

    private void resetProgramPayStatus() {
        mProgramDataController.syncPlayCountWithState();
    }

    private void resetPromptPaymentCount() {
        mProgramDataController.resetTryPlayCount();
    }

    /**
     * Resets trial, pay and style state; the TVOD voucher flags are cleared only when the program
     * still counts as TVOD.
     */
    private void resetStatus() {
        mIsTryPlaying = false;
        mPayForEpisodeIndex = NO_FIND;
        if (isTvodType()) {
            isPrepareShowVoucherUse = false;
            isShouldShowVoucherUse = false;
            isPrepareCheckPlayableInfo = false;
        }
        mCurrentStyle = -1;
    }

    /**
     * Posts the error so the dialog is shown on the main thread.
     */
    private void sendVoucherErrorMessage(String title, String info) {
        if (mHandler != null) {
            Message msg = new Message();
            Bundle data = new Bundle();
            data.putString("title", title);
            data.putString("info", info);
            msg.setData(data);
            msg.what = MSG_SHOW_PAY_FAIL_INFO;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Returns without a main program, selector or in-range index; -1 passes the check and is used
     * to clear the selection.
     */
    private void setEpisodeSelectorViewByIndex(int index) {
        if (getPositiveProgramData() == null
                || mEpisodeSelector == null
                || index >= getPositiveProgramData().episodes.size()) {
            return;
        }

        mEpisodeSelector.onEpisodeChange(index);
    }

    private void setEpisodeSelectorViewNormal() {
        setEpisodeSelectorViewByIndex(-1);
    }

    private void setEpisodeTrailerSelectorByIndex(int index) {
        if (getTrailerProgramData() == null || mEpisodeTrailerSelectorView == null ||
                index >= getTrailerProgramData().episodes.size()) {
            return;
        }
        mEpisodeTrailerSelectorView.onTrailerEpisodeChange(index);
    }

    private void setEpisodeTrailerSelectorViewNormal() {
        setEpisodeTrailerSelectorByIndex(-1);
    }

    /**
     * Trial play is marked only without rights for the current episode and when tryTime is
     * above 0.
     */
    private void setForSpecialTitleType(Video data, boolean needVip) {
        boolean currentUserHasPrivWithData = checkRightForEpisode(!needVip, data);
        // Example: needVip true and tryTime 30 with a current episode whose payType is not 0 marks
        // a trial; tryTime 0 never does.
        if (!currentUserHasPrivWithData && data.tryTime > 0) {
            // no rights for the current episode: play as a trial
            mIsTryPlaying = true;
        }
    }

    private void setKeepScreenOn() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void setLastAction(String action) {
        mLastAction = action;
    }

    /**
     * Only records the flag after a voucher action.
     */
    private void setPrepareShowVoucherUse(boolean show) {
        if (isLastActionIsVoucher()) {
            isPrepareShowVoucherUse = show;
        }
    }

    /**
     * Records the mode, resizes the video area and player, restores focus when leaving full
     * screen, and sets the state overlay to match the play state.
     */
    final void setVideoLayout(boolean isFullPlay) {
        mIsFullPlay = isFullPlay;

        // Focus is saved before going full screen so leaving full screen can restore it.
        if (mIsFullPlay) {
            recordFocusByFull();
            mProgramInfoScrollView.checkIsTopWhenFullScreen();
        }

        int vWidth, vHeight;
        int layoutWidth, layoutHeight;
        Log.d(TAG, "setVideoLayout: layoutWidth = " + mVideoLayout.getWidth() + "layoutHeight = "
                + mVideoLayout.getHeight());
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams) mVideoLayout.getLayoutParams();
        if (isFullPlay) {
            vWidth = (int) DisplayConstants.screenWidth;
            vHeight = (int) DisplayConstants.screenHeight;
            layoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            // Windowed size is the cover size less an 8-unit border; when unknown or not positive
            // it falls back to 574 by 324 design units, for example a cover width of 0 gives a
            // negative width and so the fallback.
            layoutWidth = -1;
            layoutHeight = -1;
            if (mStateView != null) {
                layoutWidth = mStateView.getVideoCoverWidth() - ScaleUtil.scaleWidth(8);//边框宽度
                layoutHeight = mStateView.getVideoCoverHeight() - ScaleUtil.scaleHeight(8);
            }
            if (layoutWidth <= 0) {
                layoutWidth = ScaleUtil.scaleWidth(VIDEO_VIEW_WIDTH);
            }
            if (layoutHeight <= 0) {
                layoutHeight = ScaleUtil.scaleHeight(VIDEO_VIEW_HEIGHT);
            }
            vWidth = layoutWidth;
            vHeight = layoutHeight;
        }
        if (layoutParams != null) {
            layoutParams.width = layoutWidth;
            layoutParams.height = layoutHeight;
        } else {
            layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);
        }

        // Margins and params are applied only after the area has been laid out with a non-zero
        // width.
        if (mVideoLayout.getWidth() != 0) {
            mVideoLayout.bringToFront();
            if (isFullPlay) {
                layoutParams.setMargins(0, 0, 0, 0);
            } else {
                layoutParams.setMargins(ScaleUtil.scaleWidth(VIDEO_LAYOUT_MARGIN_LEFT),
                        ScaleUtil.scaleHeight(VIEW_LAYOUT_MARGIN_TOP), 0, 0);
            }
            mVideoLayout.setLayoutParams(layoutParams);
        }
        LogUtil.d(TAG, "setVideoLayout: vWidth = " + vWidth + "vHeight = " +
                vHeight);
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.changeFullRatio(isFullPlay, vWidth, vHeight);
        }

        if (!isFullPlay) {
            recoverFocus();
        }

        // 全屏播放时隐藏state
        if (isFullPlay) {
            mStateView.onPlayStateChange(0);
        } else if (mVideoPlayFragment != null && mVideoPlayFragment.isVideoFinished()) {
            mStateView.onPlayStateChange(3);
        } else if (mVideoPlayFragment != null && mVideoPlayFragment.isVideoPaused()) {
            mStateView.onPlayStateChange(2);
        } else {
            mStateView.onPlayStateChange(1);
        }

        mProgramInfoScrollView.onFullScreenChange(mIsFullPlay);

    }

    private void setVideoRecommendData(List< LiveVideoSection > list) {
        if (mRecommendFragment != null) {
            mRecommendFragment.setRecommendData(list);
            mRecommendFragment.setProgramId(getProgramId());
            mRecommendFragment.setCategoryId(getCategoryId());
        }
    }

    /**
     * No payment is needed while a video is playing or paused; otherwise it is needed when buy
     * tips apply, the charge prompt is up, or the current episode has no trial time and requires
     * payment.
     */
    final boolean shouldPayBeforeSetFullScreen() {
        if (mVideoPlayFragment != null
            && (mVideoPlayFragment.isVideoPlaying() || mVideoPlayFragment.isVideoPaused())) {
            return false;
        }
        return IsVideoBuyTipShown() || mNeedShowVipChargeView ||
                (getCurrentProgramData() != null && getCurrentProgramData().tryTime <= 0
                        && mVideoPlayFragment != null &&
                        isShouldPayForEpisode(mVideoPlayFragment.getCurrentEpisodeIndex()));
    }

    /**
     * Pay type 2 shows state 7, 3 shows state 8 and 1 shows state 4.
     */
    private void showBuyTips() {
        int payType = getProgramPayType();
        switch (payType) {
            case 2:
                mStateView.onPlayStateChange(7);
                break;
            case 3:
                mStateView.onPlayStateChange(8);
                break;
            case 1:
                mStateView.onPlayStateChange(4);
                break;
            default:
                break;
        }
    }

    private void showInfo(String msg) {
        if (mInfoView.getVisibility() != View.VISIBLE) {
            mInfoView.setVisibility(View.VISIBLE);
        }
        mInfoView.setText(msg);
    }

    /**
     * Shown only when recommendations have arrived through update; its key listener handles keys
     * while the dialog is open.
     */
    private void showRecommendDialog() {

        if (mRecommendPrograms == null || mRecommendPrograms.size() == 0) {
            return;
        }

        mRecommendDialog = new RecommendDialog(this);
        mRecommendDialog.setOnKeyListener(new VideoLayoutKeyListener(this));
        mRecommendDialog.init();
        mRecommendDialog.setData(mRecommendPrograms);
        mRecommendDialog.show();
    }

    /**
     * Returns false when not applicable, so callers fall back to the normal VIP button. With
     * active playable info it shows the effective time; otherwise it picks the style and price or
     * voucher text from the VIP state, the program's pay kind and the voucher count, using "0"
     * texts when no playable info exists.
     */
    private boolean showTvodButton(int voucherCount) {
        if (isPrepareCheckPlayableInfo || !isTvodType()) {
            return false;
        }

        if (getPlayableInfo() != null && getPlayableInfo().isActive()) {
            hideLTNotices();
            checkAndSetVipView(false, isUserNeedPayForProgram(), 9);
            onShowEffectiveTime(getPlayableInfo().url);
        } else {
            showLTNotices(getResources().getString(R.string.computing_effective_time));
            if (!VideoAccountCenter.isVipAccount2()) {
                checkAndSetVipView(false, isUserNeedPayForProgram(), 2019);
                if (getPlayableInfo() != null) {
                    showTvodNotVipText(getPlayableInfo().image, getPlayableInfo().title);
                } else {
                    showTvodNotVipText("0", "0");
                }
            } else if (isTvodOfPay()) {
                if (getPlayableInfo() != null) {
                    checkAndSetVipView(false, isUserNeedPayForProgram(), 7);
                    onShowTvodPayPriceText(getPlayableInfo().image, getPlayableInfo().title);
                } else {
                    checkAndSetVipView(false, isUserNeedPayForProgram(), 2019);
                    showTvodNotVipText("0", "0");
                }
            } else if (isTvodOfVoucher()) {
                if (voucherCount == 0) {
                    if (getPlayableInfo() != null) {
                        checkAndSetVipView(false, isUserNeedPayForProgram(), 7);
                        onShowTvodPayPriceText(getPlayableInfo().image, getPlayableInfo().title);
                    } else {
                        checkAndSetVipView(false, isUserNeedPayForProgram(), 2019);
                        showTvodNotVipText("0", "0");
                    }
                } else {
                    checkAndSetVipView(false, isUserNeedPayForProgram(), 4);
                    showTvodVoucherText(voucherCount + "");
                }
            }
        }
        return true;
    }

    private void showVoucherRunOut() {
        initTvodDialogController();
        mTvodDialogController.showErrorDialog();
    }

    private void showVoucherUse(String lifeTime, String voucherCounts) {
        initTvodDialogController();
        mTvodDialogController.showUseDialog(lifeTime, voucherCounts);
    }

    private void showVoucherUseError(String title, String msg) {
        initTvodDialogController();
        mTvodDialogController.showErrorDialogWithMessage(title, msg);
    }

    /**
     * Prepares the player from the bookmark and, once content is ready, fills the info fragment,
     * sets the button style and either shows buy tips or schedules playback.
     */
    private void startPlay(Video data) {
        if (mVideoPlayFragment == null) {
            return;
        }
        readHistoryData(data);
        boolean isContentReady =
                mVideoPlayFragment.setContentAndPrepare(data, data.episodes, mHistoryData, 1);
        if (isContentReady) {//满足数据条件，开始播放
            mInfoLayout.setVisibility(View.VISIBLE);
            mInfoFragment.setContentData(data, getProgramInfoType(), isUserNeedPayForProgram(),
                    hasFreeEpisode(), mVideoPlayFragment.getDefinition());

            boolean isUserNeedPay = isUserNeedPayForProgram();
            checkAndSetVipView(true, isUserNeedPay,
                    isTvodType() || !isUserNeedPay ? 10 : getProgramPayStatus());
            if (mHistoryData != null) {
                mInfoFragment.setFaved(mHistoryData.isFavorite());
            }
            mVideoLayout.setVisibility(View.VISIBLE);
            mIsTryPlaying = false;
            if (IsVideoBuyTipShown()) { //需要vip or 需要付费
                mVideoPlayFragment.setForbidTryPlay(true);
                showBuyTips();
            } else {
                boolean noNeedAssignPlayTrailer = isNoNeedAssignPlayTrailer();
                LogUtil.d(TAG, "startPlay: noNeedAssignPlayTrailer -> " + noNeedAssignPlayTrailer);
                // When a trailer episode was requested, normal play is not started and
                // onLoadTrailer starts the trailer instead.
                if (noNeedAssignPlayTrailer) {
                    setForSpecialTitleType(data, isUserNeedPayForProgram());
                    // Playback starts 100 ms later through START_PLAY_AFTER_DATA_SET.
                    mHandler.sendEmptyMessageDelayed(START_PLAY_AFTER_DATA_SET, 100);
                    PathStatistics.getInstance().pushEmptyEntrance().onPlay(new HashMap<String, Object>());
                    if (mIsFullScreenWhenStart) {
                        mIsFullScreenWhenStart = false;
                        setVideoLayout(true);
                    }
                } else {
                    isHolderToPlayTrailer = true;
                }
            }

            if (isTvodType()) {
                isPrepareCheckPlayableInfo = true;
            }
            checkPlayableState();
            // Loads the trailer for the bookmark's episode.
            loadTrailerData(mHistoryData.rank);
        }
    }

    private void startPlayForTry() {
        mIsTryPlaying = true;
        switchToPlayNormalEpisodes(false);
    }

    /**
     * Does nothing without user info; otherwise plays normal episodes in full screen and marks the
     * purchase in the info fragment.
     */
    private void startPlayForVip() {
        UserInfo2 vipAccount = VideoAccountCenter.getUserInfo();
        mIsTryPlaying = false;
        if (vipAccount != null) {
            switchToPlayNormalEpisodes(true);
            ServiceBindHelper.reportStat(StatisticEventBuilder.buildDetailPageInfo(mCollectEvent));
            mInfoFragment.onBuyVipSuccess();
        }
    }

    private void startRecommendActivity() {
        Intent intent = new Intent();
        intent.setClass(this, RecommendActivity.class);
        intent.putExtra("EXTRA_CATEGORY_ID", "" + mProgram.categoryId);
        intent.putExtra("EXTRA_PROGRAM_ID", mProgram.id);
        startActivity(intent);
    }

    /**
     * From mode 2 it switches to mode 1 first; with buy tips shown it clears them; otherwise it
     * switches only for a paid episode or a pending episode index. Every path ends in full screen.
     */
    private void switchToPlayNormalEpisodes(boolean bPayEpisode) {
        if (getPlayMode() == 2) {
            LogUtil.i(TAG, "replace trailer episodes for normal play.");
            onPlayModeChange(1, NO_FIND);
            checkPlayForPayForEpisode();
            setVideoLayout(true);
            return;
        } else if (IsVideoBuyTipShown()) {
            onResetForbidPlayStatus();
            checkPlayForPayForEpisode();
            PathStatistics.getInstance().pushEmptyEntrance().onPlay(new HashMap<String, Object>());
        } else if (bPayEpisode || mPayForEpisodeIndex >= 0) {
            LogUtil.d(TAG, "set video full by vip changed");
            checkPlayForPayForEpisode();
        }
        setVideoLayout(true);
    }

    /**
     * Needs a main program with episodes, then plays it in mode 2 in full screen.
     */
    private void switchToPlayTrailerEpisodes() {
        mIsTryPlaying = false;
        Video data = getPositiveProgramData();
        if (data != null && data.hasEpisodes()) {
            isNeedResetForbidPlayStatus();
            if (getPlayMode() != 2) {
                LogUtil.i(TAG, "replace episodes for trailer play.");
                onPlayModeChange(2, -1);
            }
            setVideoLayout(true);
        }
    }

    /**
     * Passes the playable prices and effective time when known, or only the cid and an empty price
     * when not; request code 2 is checked in onActivityResult.
     */
    private void toOpenTvodActivity() {
        Intent intent = new Intent(this, TvodActivity.class);
        intent.putExtra("intent.extra.PROGRAM_ID", getProgramId());
        intent.putExtra("intent.extra.PROGRAM_TITLE", getProgramTitle());
        intent.putExtra("intent.extra.PROGRAM_POSTER", getProgramPoster());
        if (getPlayableInfo() == null) {
            intent.putExtra("intent.extra.PROGRAM_PURCHASE_NORMAL_PRICE", "");
            intent.putExtra("cid", getCid());
        } else {
            intent.putExtra("intent.extra.PROGRAM_PURCHASE_NORMAL_PRICE",
                    getPlayableInfo().title);
            intent.putExtra("intent.extra.PROGRAM_PURCHASE_VIP_PRICE",
                    getPlayableInfo().image);
            intent.putExtra("intent.extra.PROGRAM_PURCHASE_EFFECTIVE_TIME",
                    getPlayableInfo().desc);
        }
        startActivityForResult(intent, 2);
    }

    private void unLockTopBarFocus() {
        mSearchBar.setFocusable(true);
        mLoginBar.setFocusable(true);
        mVipChargeBar.setFocusable(true);
    }

    /**
     * When no episode matches the bookmark's playCount, the bookmark moves to position 0 and the
     * first episode's index with progress 0.
     */
    private void updateEpisodeIndex(Video program) {
        try {
            List<Episode> list = program.episodes;
            int size = list.size();
            int orgIndex = mHistoryData.rank;

            boolean haveAlike = false;
            mHistoryData.completed = program.isFinish;
            for (int i = 0; i < size; i++) {

                Episode episode = list.get(i);
                if (episode.index == mHistoryData.playCount) {
                    mHistoryData.rank = i;
                    haveAlike = true;
                    int nIndex = -1;
                    Episode episode2 = null;
                    LogUtil.t(TAG, "origin index : " + orgIndex + "  refresh index: " + i);
                    // Moves on to a neighbouring episode only when the bookmark is liked and
                    // program.curEpisode is above the saved playCount. For a finished program the
                    // neighbour is the next list entry; otherwise it is the previous one. The move
                    // happens only if the neighbour's index is higher. For example, playCount 5 at
                    // position 4 with 6 at position 5 gives rank 5 and playCount 6, and the record
                    // is written to the database.
                    if (mHistoryData.isLiked() && program.curEpisode > mHistoryData.playCount) {
                        if (program.isFinished()) {
                            // index++
                            if (i < size - 1) {
                                nIndex = i + 1;
                                episode2 = list.get(nIndex);
                            }
                        } else {
                            // index--
                            if (i > 0) {
                                nIndex = i - 1;
                                episode2 = list.get(nIndex);
                            }
                        }
                        if (episode2 != null && episode2.index > mHistoryData.playCount) {
                            LogUtil.t(TAG, "update episode to next : " + episode2.index);
                            mHistoryData.rank = nIndex;
                            mHistoryData.playCount = episode2.index;
                            mHistoryData.subtitle = episode2.title;
                            mHistoryData.liked = 0;
                            mHistoryData.progress = 0;
                            VideoDbOperator.addOrUpdateRecord(mHistoryData, true, true);
                        }
                    }
                    break;
                }
            }
            if (!haveAlike) {
                mHistoryData.progress = 0;
                mHistoryData.rank = 0;
                mHistoryData.playCount = list.get(0).index;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the controller's trial check for the current mode.
     */
    public boolean IsVideoBuyTipShown() {
        return mProgramDataController.canTryPlay(getPlayMode());
    }

    /**
     * Direction keys are swallowed until a program is loaded; in full screen the player sees keys
     * first; any key other than up or down closes an open info scroll.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(getCurrentProgramData() == null && DirectionKeys.isDirectionKey(event.getKeyCode())){
            return true;
        }
        if (mIsFullPlay && mVideoPlayFragment != null
                && mVideoPlayFragment.dispatchKeyEvent(event)) {
            return true;
        }
        int keyCode = event.getKeyCode();
        if ((keyCode != KeyEvent.KEYCODE_DPAD_DOWN && keyCode != KeyEvent.KEYCODE_DPAD_UP) &&
                mInfoFragment != null && mInfoFragment.isShowInfoScroll()) {
            mInfoFragment.closeInfoScroll();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void hideLTNotices() {
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.hideLTNotices();
        }
    }

    public void hideVipTag() {
        mHideVipTag = true;
        runOnUiThread(new HideVipTagRunnable(this));
    }

    public boolean isFullPlay() {
        return mIsFullPlay;
    }

    public boolean isVipProgram() {
        return mProgramDataController != null && mProgramDataController.isAccountLimited(getPlayMode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == 1) {
            checkPlayableState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onArtistClick(
            final String title, final ArrayList<String> actors, final int index) {
        openArtistProgramActivity(title, actors, index);
    }

    /**
     * In full screen, the first back press with no next program shows the recommend dialog once;
     * later presses leave full screen. Only outside full screen does back close the activity.
     */
    @Override
    public void onBackPressed() {
        if (mIsFullPlay && mVideoPlayFragment != null) {
            if (!mVideoPlayFragment.isHasNextProgram() && !mIsShowedRecommend) {
                showRecommendDialog();
                mIsShowedRecommend = true;
            } else {
                setVideoLayout(false);
                recoverFocus();
            }
            return;
        }

        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.onPreExit();
        }

        super.onBackPressed();
    }

    /**
     * Registers the backend callback and hands the service to the player so it can sync.
     */
    @Override
    protected void onBindBackendService() {
        registerJDCallback(mJDCallBack);
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.updateBackendServiceInstance(mBackendService);
            mVideoPlayFragment.registerCallbacksAndSyncDatasToBackendService();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_bar_img: {
                recordFocus();
                mLogPresenter.onHomeClick();
                break;
            }
            case R.id.top_bar_search: {
                recordFocus();
                mSearchPresenter.onSearchClick("详情页");
                break;
            }
            case R.id.top_bar_vipcharge: {
                recordFocus();
                mVipChargePresenter.onVipChargeClick("详情页");
                break;
            }
        }
    }

    @Override
    public void onContentReplaced() {
        mStateView.setVisibility(View.VISIBLE);
    }

    /**
     * Window flags are set before super.onCreate; views are found before addContentFragment, which
     * needs them; loading starts only after the media SDK init has begun.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.t("debug", "ProgramInfoActivity start onCreate() >>>>>>> >>>> ");
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.color.fragment_play_bg_color));
        ScreenManager.getInstance().setScreenLock(false);
        setKeepScreenOn();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_play);

        mBlurBackgroundView = (FastBlurImageView) findViewById(R.id.blur_poster);
        mBlurBackgroundView.setForDarkBackground(getResources().getColor(R
                .color.fragment_play_bg_color));
        mBlurBackgroundView.setRadius(100);

        mVideoLayout = (FrameLayout) findViewById(R.id.video_area);
        mStateView = (VideoStateView) findViewById(R.id.play_state_view);
        mStateView.setVisibility(View.INVISIBLE);
        mStateView.setCoverViewOnClickListener(new CoverViewClickListener(this));

        mInfoView = (TextView) findViewById(R.id.info);

        mInfoLayout = (FrameLayout) findViewById(R.id.video_info_area);
        mEpisodeSelector = (EpisodeSelectorView) findViewById(R.id.program_info_episode_selector);
        mEpisodeSelector.setOnEpisodeClickListener(this);
        mEpisodeTrailerSelectorView = (EpisodeTrailerSelectorView) findViewById(R.id.program_info_trailer_selector);

        mProgramInfoScrollView = (ProgramInfoScrollView) findViewById(R.id.scroll_view);
        // set mVideoPlayArea can't move
        mProgramInfoScrollView.setVideoView(mVideoLayout);
        // add video, info and recommend fragments
        addContentFragment();

        TencentMedia.asyncInitMedia(new MediaInitCallback(this));
        initData(getIntent());

        // VOICE_PLAY_CONTROL
        mVoiceControlPlayReceiver = new VoiceControlPlayReceiver();
        mVoiceControlPlayReceiver.setListener(this);
        registerReceiver(mVoiceControlPlayReceiver,
                new IntentFilter("com.alvilin.livevideo.VOICE_PLAY_CONTROL"));

        mHandler.post(new BindServiceRunnable(this));
        LogUtil.t("debug", "ProgramInfoActivity end onCreate: ~~~~~~~~~~~~~~~~~");

        // vip voucher status change
        VideoAccountCenter.addAccountObserver(mUserStatusListener);
        VideoAccountCenter.refreshDailyVipInfo();
        mVipInfo = VideoAccountCenter.getVipInfo();
        // Logged-in state is taken from whether VIP info is available.
        isUserLogin = mVipInfo != null;

        mSearchBar = (TopBarItem) findViewById(R.id.top_bar_search);
        mLoginBar = (TopBarItem) findViewById(R.id.top_bar_img);
        mVipChargeBar = (TopBarItem) findViewById(R.id.top_bar_vipcharge);

        mLogPresenter = new TopBarPresenter(mLoginBar, this);
        mSearchPresenter = new SearchController(this);
        mVipChargePresenter = new VipChargePresenter(mVipChargeBar, this);

        mSearchBar.setOnClickListener(this);
        mLoginBar.setOnClickListener(this);
        mVipChargeBar.setOnClickListener(this);

        VideoAccountCenter.addVipCheckListener(mVipCheckListener);
        mContext = this;
        initRecommendDialogData();
    }

    /**
     * Mode 3 marks the trailer selector; mode 1 marks the episode selector and loads that
     * episode's trailer; mode 2 changes no selector.
     */
    @Override
    public void onCurrentEpisodeChange(int index) {
        if (getCurrentProgramData() == null) {
            return;
        }

        if (getPlayMode() == 3) {
            setEpisodeTrailerSelectorByIndex(index);
        } else if (getPlayMode() == 1) {
            setEpisodeSelectorViewByIndex(index);
            loadTrailerData(index);
        } else if (getPlayMode() == 2) {
        }
        showOrHideVipTag(false);
    }

    /**
     * Both load callbacks post to the main-looper handler with the function id in arg1.
     */
    @Override
    public void onDataLoadError(int function) {
        mHandler.obtainMessage(LOAD_INFO_ERROR, function, 0, null).sendToTarget();
    }

    @Override
    public void onDataLoadSuccess(int function, Object msg) {
        mHandler.obtainMessage(LOAD_INFO_SUCCESS, function, 0, msg).sendToTarget();
    }

    @Override
    public void onDefinitionChanged(int defnIndex) {
        if (mInfoFragment != null) {
            mInfoFragment.changeDefinition(defnIndex);
        }
    }

    /**
     * Releases controllers, listeners, the receiver and the backend callback, and removes all
     * handler messages so none run after destruction.
     */
    @Override
    protected void onDestroy() {
        mContext = null;
        super.onDestroy();
        if (mInfoController != null) {
            mInfoController.release();
        }
        mBlurBackgroundView.release();
        mMediaListener = null;
        mLogPresenter.release();
        mVipChargePresenter.release();
        PreLoadController.getInstance().removeVoucherListener(this);
        mEpisodeSelector.reset();
        if (mProgramDataController != null) {
            mProgramDataController.reset();
        }
        if (mTvodAPIController != null) {
            mTvodAPIController.cancelRequests();
        }
        onResetTrailerView();
        mHandler.removeCallbacksAndMessages(null);

        unregisterReceiver(mVoiceControlPlayReceiver); // VOICE_PLAY_CONTROL
        VideoAccountCenter.removeChargeCallback(mChargeListener);

        if (mUserStatusListener != null) {
            VideoAccountCenter.removeAccountObserver(mUserStatusListener);
        }
        if (mVipCheckListener != null) {
            VideoAccountCenter.refreshVipInfo();
        }
        mVoiceControlPlayReceiver.clearListener();

        // backend service
        try {
            if (mBackendService != null) {
                mBackendService.setCallback(null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        mJDCallBack = null;
        SyncManager.getInstance().requestUpload();

        System.gc();
    }

    /**
     * A negative index means the bookmark's episode, or 0 without one. Leaving a non-normal mode
     * switches to mode 1 first; an episode that needs payment starts the pay flow with code 54
     * instead of playing.
     */
    @Override
    public void onEpisodeChange(int index) {
        int episodeChange = NO_FIND;
        if (index >= 0) {
            LogUtil.i(TAG, "play video at index : " + index);
        } else if (mHistoryData != null) {
            index = mHistoryData.rank;
        } else {
            index = 0;
        }

        if (getPositiveProgramData() != null && getPlayMode() != 1) {
            LogUtil.i(TAG, "replace trailer episodes for normal play.");
            onPlayModeChange(1, index);
            episodeChange = 1;
        }

        if (isShouldPayForEpisode(index)) {
            mPayIndex = index;
            mPayLaunchCode = 54;
            pay();
            return;
        }
        // After a mode switch the index is cleared so the switch always reloads; otherwise a
        // finished episode clicked again is replayed.
        if (episodeChange != -1) {
            mVideoPlayFragment.setCurrentEpisodeIndex(NO_FIND);
            mVideoPlayFragment.switchToEpisode(index);
        } else {
            if (mVideoPlayFragment.isVideoFinished() && mVideoPlayFragment
                    .getCurrentEpisodeIndex() == index) {
                Log.d(TAG, "onEpisodeChange: is same episode and play finish so replay >>>>>>");
                mVideoPlayFragment.replay();
            } else {
                mVideoPlayFragment.switchToEpisode(index);
            }
        }

        setVideoLayout(true);
        loadTrailerData(index);
    }

    @Override
    public void onEyeProtectLockWindowDismiss() {
        setVideoLayout(false);
    }

    @Override
    public void onFavChanged(boolean fav) {
        mInfoFragment.setFaved(fav);
    }

    /**
     * Full screen needs payment when shouldPayBeforeSetFullScreen says so; otherwise it toggles
     * full screen and replays a finished video.
     */
    @Override
    public void onInfoButtonClick(int id) {
        switch (id) {
            case R.id.favourite_btn:
                boolean fav = !mInfoFragment.isFavSelected();
                mInfoFragment.setFaved(fav);
                mVideoPlayFragment.setFavStatus(fav);
                break;
            case R.id.fullscreen_btn:
                if (shouldPayBeforeSetFullScreen()) {
                    mPayIndex = mPayForEpisodeIndex;
                    mPayLaunchCode = 2;
                    pay();
                } else {
                    mStateView.hideCenterView();
                    if(mVideoPlayFragment.isVideoFinished()){
                        mVideoPlayFragment.replay();
                    }
                    recordFocus();
                    setVideoLayout(!mIsFullPlay);
                }
                break;
            case R.id.tvod_leftbtn:
            case R.id.tvod_paybtn:
                recordFocus();
                mPayLaunchCode = 4;
                pay();
                break;
            case R.id.vipcharge_btn:
                mPayIndex = mPayForEpisodeIndex;
                recordFocus();
                mPayLaunchCode = 3;
                pay();
                break;
            // trailer play button
            case R.id.trailer_play_btn:
                switchToPlayTrailerEpisodes();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mIsFullPlay && mVideoPlayFragment != null && mVideoPlayFragment.onKeyDown(keyCode,
                event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mIsFullPlay && mVideoPlayFragment != null && mVideoPlayFragment.onKeyUp(keyCode,
                event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onMobileNetworkNotice() {
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.onMobileNetworkNotice();
        }
    }

    @Override
    protected void onMobileNetworkNoticeCancel() {
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.onMobileNetworkNoticeCancel();
        }
    }

    /**
     * Reuses this activity for a new program: resets selectors, focus and fragments, then initData
     * loads it and the layout returns to windowed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lockTopBarFocus();
        setIntent(intent);
        mEpisodeSelector.reset();
        onResetTrailerView();
        mProgramInfoScrollView.reset();
        mLastFocus = null;
        replaceContentFragment();
        initData(intent);
        mIsShowedRecommend = false;
        setVideoLayout(false);
        recoverFocus();
    }

    /**
     * Pauses image loading and closes the recommend dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mResumed = false;
        ImageLoaderManager.getInstance().pauseRequests(this);
        if (mRecommendDialog != null && mRecommendDialog.isShowing()) {
            mRecommendDialog.dismiss();
        }
    }

    /**
     * Leaves full screen; if a trial was consumed the pay flow starts with code 51, and the replay
     * is prepared unless the program is voucher-type and the user is VIP.
     */
    @Override
    public void onPlayAllFinished(int episode) {
        if (!mIsFullPlay) {
            mLastFocus = null;
        }
        setVideoLayout(false);
        if (onPlayAllFinished() != 0) {
            mPayIndex = episode;
            if (!isTvodOfVoucher() || !VideoAccountCenter.isVipAccount2()) {
                mVideoPlayFragment.prepareReplay();
            }
            mPayLaunchCode = 51;
            pay();
        } else {
            if (!mIsTryPlaying) {
                startRecommendActivity();
            }
        }
        mProgramInfoScrollView.setIsPlay(false);
    }

    @Override
    public boolean onPlayCompleted() {
        return onPlayComplete();
    }

    /**
     * Leaves full screen and starts payment with code 52; for a voucher-type program with a VIP
     * user the player is paused and the buy tips shown.
     */
    @Override
    public void onPlayNeedCharge() {
        LogUtil.v(TAG, "program need charge because account not login or expired");
        setVideoLayout(false);
        mProgramInfoScrollView.setIsPlay(false);
        mPayIndex = mPayForEpisodeIndex;
        mPayLaunchCode = 52;
        pay();
        mNeedShowVipChargeView = true;
        mVideoPlayFragment.setForbidTryPlay(true);
        if (isTvodOfVoucher() && VideoAccountCenter.isVipAccount2()) {
            mVideoPlayFragment.onFragmentPause();
            mVideoPlayFragment.setIsStopForActivityPaused(false);
            showBuyTips();
        }
    }

    @Override
    public void onPlayStateChange(int newState) {
        mHandler.obtainMessage(MSG_PLAY_STATE_CHANGE, newState, 0, null).sendToTarget();
    }

    /**
     * Posts the value so the change is handled on the main thread.
     */
    @Override
    public void onPlayableStateChanged(boolean isPlayable) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_PLAYABLE_STATE_CHANGE;
            msg.obj = isPlayable;
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPlayedEpisodesChange() {
        episodesChangeFromHistory();
    }

    @Override
    public void onPositionChanged(int position, int duration) {
        mStateView.onPositionChanged(position, duration);
    }

    /**
     * Returns whether the episode needs payment; when the parameters are ready the pay prompt is
     * posted. Switching to a free episode ends trial play.
     */
    @Override
    public boolean onPreSwitchEpisode(int index, boolean isParamReady) {
        boolean needPay = mProgramDataController.isPlayableAt(index, getPlayMode());

        if (mIsTryPlaying && !needPay) {
            mIsTryPlaying = false;
        }

        if (needPay && isParamReady) {
            mHandler.obtainMessage(PROMPT_PAY_FOR_EPISODE, index, 0).sendToTarget();
        }
        return needPay;
    }

    @Override
    public void onPrepared() {
        mProgramInfoScrollView.setIsPlay(true);
    }

    @Override
    public void onRecommendItemClick(String action, Object object, Object tag) {

        VideoRecommendFragment.RecommendRowTag rowTag = (VideoRecommendFragment.RecommendRowTag) tag;
        LiveVideoSection.SectionItem item = (LiveVideoSection.SectionItem) object;

        // 65535 stays when no action matches, so neither case runs; the hash is checked first and
        // equals confirms the match.
        char c = 65535;
        switch (action.hashCode()) {
            case -309387644:
                if (action.equals(ACTION_PROGRAM)) {
                    c = 0;
                }
                break;
            case -1409097913:
                if (action.equals(ACTION_ARTIST)) {
                    c = 1;
                }
                break;
            case -1867885268:
                if (action.equals(ACTION_SUBJECT)) {
                    c = 2;
                }
                break;
        }
        switch (c) {
            case 0:
                onClickProgramItem(item, rowTag);
                break;
            // Opens the actor page with the click path and any String extra as expand.
            case 1:
                recordFocus();
                String name = item.getTitle();
                String actorId = item.getNameId();
                StatisticEvent<String, Object> event = StatisticEventBuilder.buildDetailClick(item,
                        getProgramId(), rowTag.getTitle(), rowTag.getStyle(), getCategoryId());
                ArrayList<HashMap<String, Object>> stack = event.buildEventPath();
                ServiceBindHelper.reportStat(event);

                Intent intent = new Intent(ProgramInfoActivity.this, ActorDetailInfoActivity.class);
                intent.putExtra("intent.extra.ACTOR_NAME", name);
                intent.putExtra("intent.extra.ACTOR_ID", actorId);
                intent.putExtra("entrance_type", "详情页");
                if (stack != null) {
                    intent.putExtra("parent_events", stack);
                }
                mRecommendFragment.pauseForClick();
                if (item.getExtra() instanceof String) {
                    intent.putExtra("expand", (String) item.getExtra());
                }
                SystemUtil.startActivity(this, intent);
                break;
            case 2:
                // Opens the subject list; focus is cleared so the page is not refocused on return.
                try {
                    ServiceBindHelper.reportStat(StatisticEventBuilder.buildDetailClick(item,
                            getProgramId(), rowTag.getTitle(), rowTag.getStyle(), getCategoryId()));
                    Intent intent2 = new Intent(ProgramInfoActivity.this, RecommendListActivity.class);
                    intent2.putExtra("intent.extra.PROGRAM_ID", getProgramId());
                    if (getPositiveProgramData() != null) {
                        intent2.putExtra("intent.extra.PROGRAM_TITLE", getPositiveProgramData().title);
                        intent2.putExtra("intent.extra.CATEGORY_ID", getPositiveProgramData().categoryId);
                    }
                    intent2.putExtra("entrance_type", "详情页");
                    intent2.putExtra("intent.extra.SUBJECT_RECOMMEND_ID", item.getId());
                    mRecommendFragment.pauseForClick();
                    SystemUtil.startActivity(this, intent2);
                    mLastFocus = null;
                    break;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
        }
    }

    /**
     * Stores the playable state for the current mode and posts CHECK_PLAYABLE_FINISH to update the
     * UI.
     */
    @Override
    public void onRequestPlayableInfoListener(LiveVideoState entity) {
        TencentMedia.clearChargeVideoInfo();
        if (mProgramDataController != null) {
            mProgramDataController.setPlayableListener(this);
            mProgramDataController.setPlayable(entity, getPlayMode());
        }
        if (mHandler != null) {
            mHandler.sendEmptyMessage(CHECK_PLAYABLE_FINISH);
        }
    }

    @Override
    public void onRequestVouchersDataListener(VoucherListResult result) {
        if (result != null) {
            initTvodDialogController();
            if (mHandler != null) {
                if (result.getCount() != 0) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    // The lifetime defaults to "48" when no playable info exists.
                    data.putString("lifetime", getPlayableInfo() == null ?
                            "48" : getPlayableInfo().desc);
                    data.putString("count", result.getCount() + "");
                    msg.what = MSG_SHOW_VOUCHER_USE;
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(MSG_SHOW_VOUCHER_RUN_OUT);
                }
            }
        } else {
            // A null result shows a network failure dialog.
            sendVoucherErrorMessage("获取优惠券信息失败", "由于网络原因，请重试");
        }
    }

    /**
     * Shows buy tips again if needed, runs a deferred voucher dialog, restores focus unless
     * returning from payment, and restarts the info controller and media init.
     */
    @Override
    protected void onResume() {
        LogUtil.t("debug", "ProgramInfoActivity start onResume: >>>>>>>>>>>>");
        super.onResume();
        ScreenManager.getInstance().setScreenLock(false);

        checkVoucherInfoByTencent();
        if (mNeedShowVipChargeView || IsVideoBuyTipShown()) {
            showBuyTips();
        }
        if (isShouldShowVoucherUse) {
            loadVouchersInfo();
            isShouldShowVoucherUse = false;
        }
        if (mPausedByPay) {
            mPausedByPay = false;
        } else {
            recoverFocus();
        }
        mProgramInfoScrollView.onFullScreenChange(mIsFullPlay);

        mResumed = true;
        if (mInfoController != null) {
            mInfoController.start();
        }
        initMediaSdk();
        UMEnterProgramInfoPageStatics();
        LogUtil.t("debug", "ProgramInfoActivity end onResume: >>>>>>>>>>>>");
    }

    public void onShowTvodPayPriceText(String vipText, String normalText) {
        if (mInfoFragment != null) {
            mInfoFragment.showTvodPayPriceText(vipText, normalText);
        }
    }

    /**
     * A touch closes an open info scroll first; in full screen the player then gets the touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mInfoFragment != null && mInfoFragment.isShowInfoScroll()) {
            mInfoFragment.closeInfoScroll();
            return true;
        }
        if (mIsFullPlay && mVideoPlayFragment != null && mVideoPlayFragment.onTouchEvent(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Switches to mode 3 if needed, pays with code 55 for an episode that needs payment, and
     * otherwise plays the trailer, going full screen only when the parameters are ready.
     */
    @Override
    public void onTrailerPlayEpisodeChange(int index, boolean isParamReady) {
        boolean flag = false;
        if (getTrailerProgramData() != null && getPlayMode() != 3) {
            onPlayModeChange(3, index);
            flag = true;
        }
        if (mProgramDataController.isPlayableAt(index, getPlayMode())) {
            mPayIndex = index;
            mPayLaunchCode = 55;
            pay();
        } else {
            if (flag) {
                mVideoPlayFragment.setCurrentEpisodeIndex(NO_FIND);
                mVideoPlayFragment.switchToEpisode(index);
            } else {
                if (mVideoPlayFragment.isVideoFinished() && mVideoPlayFragment
                        .getCurrentEpisodeIndex() == index) {
                    mVideoPlayFragment.replay();
                } else {
                    mVideoPlayFragment.switchToEpisode(index);
                }
            }
            setVideoLayout(isParamReady);
        }
    }

    /**
     * Request code 2 uses a voucher for this cid, 1 opens the purchase screen.
     */
    @Override
    public void onTvodAction(int requestCode) {
        if (requestCode == 2) {
            initTvodApiController();
            mTvodAPIController.requestVoucherUse(getCid());
        } else if (requestCode == 1) {
            toOpenTvodActivity();
        }
    }

    @Override
    protected void onUnbindBackendService() {
        registerJDCallback(null);
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.onUnbindBackendService();
        }
    }

    /**
     * Flag 1 moves by seconds from the current position; any other flag seeks to an absolute
     * position.
     */
    @Override
    public void onVoiceChangeProgressTime(int flag, int seconds) {
        if (flag == 1) {
            mVideoPlayFragment.addProgressPosition(seconds);
        } else {
            mVideoPlayFragment.seekToPosition(seconds);
        }
    }

    /**
     * Ignored for play type 2. A relative request other than ±1 is clamped to the range 0 to
     * curEpisode - 1; for example current 3, value 5 and curEpisode 6 gives 8, clamped to 5.
     */
    @Override
    public void onVoiceEpisodeSwitch(boolean isBySt, int value) {

        if (getProgramInfoType() == 2) {
            return;
        }
        try {
            if (isBySt) {
                if (value == 1) {
                    mVideoPlayFragment.nextOrPreviousByUser(true);
                } else if (value == -1) {
                    mVideoPlayFragment.nextOrPreviousByUser(false);
                } else {
                    value = mVideoPlayFragment.getCurrentEpisodeIndex() + value;
                    int size = getCurrentProgramData().curEpisode;
                    if (value < 0) {
                        value = 0;
                    }
                    if (value >= size) {
                        value = size - 1;
                    }
                    mVideoPlayFragment.switchToEpisode(value);
                }
            } else {
                // An absolute request for the current episode only shows a toast; a failed switch
                // shows a not-found toast with the 1-based number.
                if (value == mVideoPlayFragment.getCurrentEpisodeIndex()) {
                    LogUtil.w(TAG, "notify current episode equals");
                    TipPopupManager.showToast(getString(R.string.current_episode, value + 1));
                    return;
                }
                boolean isSet = mVideoPlayFragment.switchToEpisode(value);
                if (!isSet) {
                    LogUtil.w(TAG, "switch episode failed");
                    TipPopupManager.showToast(getString(R.string.num_episode_not_exist, value + 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Play resumes a paused full-screen video; outside full screen it pays first, replays a
     * finished video, or goes full screen. Pause only acts while playing.
     */
    @Override
    public void onVoicePlayOrPause(boolean isPlay) {
        if (isPlay) {
            if (mIsFullPlay) {
                if (mVideoPlayFragment.isVideoPaused()) {
                    mVideoPlayFragment.switchPlayOrPause();
                }
                return;
            }
            if (shouldPayBeforeSetFullScreen()) {
                mPayIndex = mPayForEpisodeIndex;
                mPayLaunchCode = 53;
                pay();
                return;
            } else if(mVideoPlayFragment.isVideoFinished()){
                mStateView.hideCenterView();
                mVideoPlayFragment.replay();
            } else {
                setVideoLayout(true);
            }
        } else if (mVideoPlayFragment.isVideoPlaying()) {
            mVideoPlayFragment.switchPlayOrPause();
        }
    }

    /**
     * Updates the TVOD button only for voucher programs the user must still pay for.
     */
    @Override
    public void onVoucherCountChangeListener(int voucherCount) {
        if (isUserNeedPayForProgram()
                && isTvodOfVoucher()) {
            showTvodButton(voucherCount);
        }
    }

    @Override
    public void onVoucherUseFailListener(String error) {
        sendVoucherErrorMessage("使用优惠券失败", error);
    }

    @Override
    public void onVoucherUseSuccessListener() {
        checkPlayableState();
        checkVoucherInfoByTencent();
    }

    public void showLTNotices(String info) {
        if (mVideoPlayFragment != null) {
            mVideoPlayFragment.showLTNotices(info);
        }
    }

    /**
     * Does nothing before program data exists; the tag is shown on the UI thread.
     */
    public void showOrHideVipTag(boolean forceShow) {
        if (getCurrentProgramData() == null) {
            return;
        }

        if (forceShow || !mHideVipTag) {
            runOnUiThread(new ShowVipTagRunnable(this));
        }
    }

    public void showTvodNotVipText(String vipText, String normalText) {
        if (mInfoFragment != null) {
            mInfoFragment.showTvodNotVipText(vipText, normalText);
        }
    }

    public void showTvodVoucherText(String vipText) {
        if (mInfoFragment != null) {
            mInfoFragment.showTvodVoucherText(vipText);
        }
    }

    public void toggleFullPlay() {
        setVideoLayout(!mIsFullPlay);
    }

    @Override
    public void update(List<RecommendProgram> recommendPrograms) {
        mRecommendPrograms = recommendPrograms;
    }

    @Override
    public void setPresenter(RecommendPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    protected boolean checkIntentForMainActivity() {
        return true;
    }

    /**
     * Holds the activity weakly so the backend callback does not keep a destroyed activity alive,
     * and runs each event on the UI thread.
     */
    static class BackendCallback extends JDCallBack.Stub {

        WeakReference<ProgramInfoActivity> activityRef;

        BackendCallback(ProgramInfoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onJDEvent(String s, int what, int arg) throws RemoteException {
            ProgramInfoActivity activity = activityRef.get();
            if (activity != null) {
                activity.runOnUiThread(new JdPushPlayTask(this, s, activity, what, arg));
            }
        }
    }

    class ProgramInfoHandler extends Handler {
        ProgramInfoHandler(Looper mainLoop) {
            super(mainLoop);
        }

        /**
         * Exceptions are caught and logged so a bad message cannot stop the looper.
         */
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case LOAD_INFO_SUCCESS:
                        handleLoadSuccessMessage(msg);
                        break;
                    case LOAD_INFO_ERROR:
                        handleLoadErrorMessage(msg);
                        break;
                    case MSG_PLAY_STATE_CHANGE:
                        onPlayStateChange(msg);
                        break;
                    case START_PLAY_FOR_FULL_SCREEN:
                        LogUtil.d(TAG, "set video full by msg");
                        setVideoLayout(true);
                        break;
                    case PROMPT_PAY_FOR_EPISODE:
                        setVideoLayout(false);
                        recoverFocus();
                        mPayIndex = msg.arg1;
                        mPayLaunchCode = 56;
                        pay();
                        break;
                    case START_PLAY_FOR_VIP:
                        startPlayForVip();
                        break;
                    case START_PLAY_FOR_TRY:
                        startPlayForTry();
                        break;
                    case START_PLAY_AFTER_DATA_SET:
                        // Starts the prepared content, reports page info, reapplies the layout and
                        // refreshes the VIP tag.
                        mVideoPlayFragment.startPlayAfterParamReady();
                        ServiceBindHelper.reportStat(
                                StatisticEventBuilder.buildDetailPageInfo(mCollectEvent));
                        setVideoLayout(mIsFullPlay);
                        showOrHideVipTag(false);
                        break;
                    // Falls back to the VIP button only when showTvodButton did not apply; logout
                    // does the same with a voucher count of 0 and payment required.
                    case MSG_USER_STATE_CHANGED:
                        boolean isUserNeedPay = isUserNeedPayForProgram();
                        if (!showTvodButton(PreLoadController.getInstance().getVoucherCount())) {
                            checkAndSetVipView(false, isUserNeedPay,
                                    getVideoInfoButtonStyle(true));
                        }
                        break;
                    case MSG_USER_STATE_LOGIN_OUT:
                        if (!showTvodButton(0)) {
                            checkAndSetVipView(false, true,
                                    getVideoInfoButtonStyle(true));
                        }
                        break;
                    case CHECK_PLAYABLE_FINISH:
                        // Returns from handleMessage when no payment is needed, so the TVOD button
                        // and voucher dialog are skipped.
                        resetProgramPayStatus();
                        if (!isUserNeedPayForProgram()) {
                            checkAndSetVipView(false, false, 9);
                            if (isTvodType()) {
                                onShowEffectiveTime(getPlayableInfo().url);
                            }
                            setPrepareShowVoucherUse(false);
                            return;
                        }
                        showTvodButton(PreLoadController.getInstance().getVoucherCount());
                        prepareShowVoucherUse();
                        break;
                    case MSG_SHOW_VOUCHER_USE:
                        Bundle d = msg.getData();
                        String time = d.getString("lifetime");
                        String count = d.getString("count");
                        showVoucherUse(time, count);
                        break;
                    case MSG_SHOW_VOUCHER_RUN_OUT:
                        showVoucherRunOut();
                        break;
                    case MSG_SHOW_PAY_FAIL_INFO:
                        Bundle payData = msg.getData();
                        String title = payData.getString("title");
                        String info = payData.getString("info");
                        showVoucherUseError(title, info);
                        break;
                    case MSG_PLAYABLE_STATE_CHANGE:
                        // When playable, the trial restriction is lifted and play is scheduled;
                        // while paused the playable info is posted on EventBus instead. The
                        // pending-check flag is cleared whatever the value.
                        if ((boolean) msg.obj) {
                            mNeedShowVipChargeView = false;
                            mVideoPlayFragment.setForbidTryPlay(false);
                            if (mResumed) {
                                setForSpecialTitleType(getCurrentProgramData(),
                                        isUserNeedPayForProgram());
                                mHandler.sendEmptyMessageDelayed(START_PLAY_AFTER_DATA_SET, 100);
                                if (isPrepareCheckPlayableInfo) {
                                    PathStatistics.getInstance().pushEmptyEntrance()
                                            .onPlay(new HashMap<String, Object>());
                                    if (mIsFullScreenWhenStart) {
                                        setVideoLayout(true);
                                    }
                                    mIsFullScreenWhenStart = false;
                                    isPrepareCheckPlayableInfo = false;
                                } else {
                                    startPlayForVip();
                                }
                            } else {
                                EventBus.getDefault().post(getPlayableInfo());
                                startPlayForVip();
                            }
                        }
                        isPrepareCheckPlayableInfo = false;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
