/*
 * Shows a variety program's detail screen: a poster with a blurred backdrop, an info panel, play,
 * intro and favorite buttons, and a horizontal list that holds a window of the program's episodes.
 * A ProgramInfoController is created in onCreate and loads the data. It reports back through
 * onNotifyData (type 1 program info, 2 bookmark, 4 episode list) and onResponseError, and both hop
 * to the UI thread. The episode list starts up to PRELOAD_LEFT_SIZE episodes before the bookmarked
 * one and runs to the end. The adapter is given the window's first index as its id offset, and the
 * code treats item ids as absolute episode indexes. Before play or an episode click, the position
 * in use is saved in mRecordIndex. When playback returns a bookmark through onActivityResult, the
 * list is scrolled or rebuilt around the returned episode.
 */
package com.alvilin.livevideo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.activity.AlvilinActivity;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil2;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ProgramHorizontalListView;
import com.alvilin.common.widget.RecycleSafeImageView;
import app.display.scale.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.livevideo.adapter.VarietyProgramAdapter;
import com.alvilin.livevideo.controller.ProgramInfoController;
import com.alvilin.livevideo.widget.ImageBlurView;
import com.alvilin.livevideo.widget.ProgramInfoView;
import com.alvilin.livevideo.widget.VarietyInfo;

import java.util.ArrayList;
import java.util.List;

public class VarietyInfoActivity extends AlvilinActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, ProgramInfoController.ProgramInfoListener,
        VarietyInfo.ArtistItemClickListener {
    /**
     * Also serves as the lock object in onNotifyData; as a static string it is shared by every
     * instance.
     */
    private static final String TAG = "VarietyInfoActivity";
    private PopupWindow mIntroDetailWindow;
    private ProgramInfoView mIntroDetailView;
    private PopupWindow mSelectionWindow;
    private VarietyInfo mVarietyInfo;
    private TextView mPlayBtn;
    private TextView mIntroBtn;
    private TextView mFavBtn;
    private TextView mHistoryEpisodeTitle;
    private ProgramHorizontalListView mEpisodeList;
    private ViewGroup mMainLayout;
    /**
     * Holds mTempEpisodes, a tail slice of mEpisodes whose first absolute index is set with
     * setIdOffset.
     */
    private VarietyProgramAdapter mEpsidoeAdaper;
    private ProgramInfoController mController;
    /**
     * The full episode list delivered by the type 4 callback; every window in mTempEpisodes is cut
     * from it.
     */
    private List<Episode> mEpisodes;
    /**
     * The current window: episodes from the adapter's id offset to the end of mEpisodes.
     */
    private List<Episode> mTempEpisodes;
    private RecycleSafeImageView mPosterImageView;
    private ImageBlurView mBlurView;
    private ImageFetcher mImageFetcher;
    private String mImageFetcherType = "";
    private String mPosterImageUrl = "";
    /**
     * When true, this activity finishes right after opening an artist's programs.
     */
    private boolean mKillWhenLeave = false;
    /**
     * Values 0, 1 and 2 pick a funnel event in onCreate; value 3 enables the back-to-main handling
     * in onBackPressed.
     */
    private int mCreatedType = 0;

    @Override
    protected void onBindBackendService() {
        // The controller exists only between onCreate and onDestroy, so a binding outside that
        // span is ignored.
        if (mController != null) {
            mController.setBackendService(mBackendService);
            mController.requestHistory(mBackendService);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_programinfo_variety);
        // getInt gives 0 when the extra is absent, which is the same as the type 0 funnel case.
        mCreatedType = getIntent().getExtras().getInt("created_type");

        mImageFetcherType = getIntent().getStringExtra("intent.extra.IMAGE_FETCHER_TYPE");
        Log.v(TAG, "image fetcher type: " + mImageFetcherType);
        // Only this exact value selects the program-info fetcher; any other value, null included,
        // uses the default fetcher.
        if ("program_info_image_fetcher".equals(mImageFetcherType)) {
            mImageFetcher = ImageFetcher.getProgramInfoImageFetcher(this);
        } else {
            mImageFetcher = ImageFetcher.getImageFetcher(this);
        }

        mBlurView = (ImageBlurView) findViewById(R.id.blur_background);

        mVarietyInfo = (VarietyInfo) findViewById(R.id.program_info_layout);
        mEpisodeList = (ProgramHorizontalListView) findViewById(R.id.recommend_programs);
        mPlayBtn = (TextView) findViewById(R.id.play);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mFavBtn = (TextView) findViewById(R.id.fav);
        mPosterImageView = (RecycleSafeImageView) findViewById(R.id.program_image);
        mHistoryEpisodeTitle = (TextView) findViewById(R.id.recommend_title);

        // A poster from the intent loads at once into both views; when it is empty,
        // updateProgramInfoView falls back to info.poster after the info arrives.
        mPosterImageUrl = getIntent().getStringExtra("intent.extra.PROGRAM_POSTER");
        if (!StringUtil2.isEmpty(mPosterImageUrl)) {
            mImageFetcher.loadImage(mPosterImageUrl, mPosterImageView, R.drawable.artist_program_loading_bg);
            mImageFetcher.loadImage(mPosterImageUrl, mBlurView);
        }

        mKillWhenLeave = getIntent().getBooleanExtra("intent.extra.OPEN_FROM_ARTIST_PROGRAM", false);

        mPlayBtn.setOnClickListener(this);
        mIntroBtn.setOnClickListener(this);
        mFavBtn.setOnClickListener(this);
        mVarietyInfo.setOnArtistItemClickListener(this);

        // The adapter always uses the program-info fetcher, whatever mImageFetcherType says.
        mEpsidoeAdaper = new VarietyProgramAdapter(this,
                ImageFetcher.getProgramInfoImageFetcher(this));
        int space = getResources().getDimensionPixelSize(R.dimen.recommend_divider_width);
        int realSpace = ScaleUtil.pixelToDp(space);
        mEpisodeList.setDividerWidth(realSpace);
        mEpisodeList.setAdapter(mEpsidoeAdaper);
        mEpisodeList.setDrawShadow(true);
        mEpisodeList.setShadowView(R.id.variety_program_item_panel);
        mEpisodeList.setOnItemClickListener(this);
        mEpisodeList.setOnItemSelectedListener(this);
        // Stays hidden until onNotifyData first shows the window around the bookmark; the delayed
        // runnable there is the only place it becomes visible.
        mEpisodeList.setVisibility(View.INVISIBLE);

        mMainLayout = (ViewGroup) findViewById(R.id.main_layout);
        initIntroDetaiWindow();

        // The controller reads the intent itself; loadProgramInfo starts the callbacks that fill
        // this screen.
        mController = new ProgramInfoController(this, getIntent());
        mController.setListener(this);
        mController.loadProgramInfo();

        // Created type 3 and any other value send no funnel event.
        if (mCreatedType == 1) {
            FunnelStatistics.onEvent(getApplicationContext(),
                    FunnelStatistics.getFunnelEvent(2002));
        } else if (mCreatedType == 2) {
            FunnelStatistics.onEvent(getApplicationContext(),
                    FunnelStatistics.getFunnelEvent(2005));
        } else if (mCreatedType == 0) {
            FunnelStatistics.onEvent(getApplicationContext(),
                    FunnelStatistics.getFunnelEvent(1003));
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mSelectionWindow && mSelectionWindow.isShowing()) {
            mSelectionWindow.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls see the new intent, but the fields read in onCreate are not read
        // again.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Nulling the controller makes onNotifyData's null check drop any callback that arrives
        // after destroy.
        if (mController != null) {
            mController.release();
            mController = null;
        }

        // The blur view is released only when the activity is really finishing, not when it is
        // destroyed for a configuration change.
        if (isFinishing()) {
            mBlurView.release();
            mBlurView = null;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.play) {
            // Saves the selected position, or the list's record selection when nothing is
            // selected, clamped to 0. mIsFocusEpisodes false tells onActivityResult to set only
            // the record selection, not real focus.
            if (mEpisodeList.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                mRecordIndex = mEpisodeList.getRecordSelection() < 0 ? 0 : mEpisodeList.getRecordSelection();
            } else {
                mRecordIndex = mEpisodeList.getSelectedItemPosition() < 0 ? 0 : mEpisodeList.getSelectedItemPosition();
            }
            mIsFocusEpisodes = false;
            mController.preparePlay();
            mController.play(this, mBackendService);
        } else if (id == R.id.intro) {
            showIntroDetailWindow();
        } else if (id == R.id.fav) {
            // The button's selected state is read as the current favorite state, so a selected
            // button unfavorites and an unselected one favorites.
            if (v.isSelected()) {
                mVarietyInfo.setFaved(false);
                mController.setFavorite(false);
            } else {
                mVarietyInfo.setFaved(true);
                mController.setFavorite(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.equals(mEpisodeList)) {
            // Captures the position the same way as play, but marks that focus was on the
            // episodes. The id passed on is the adapter id, which is the absolute episode index
            // under the id offset.
            if (mEpisodeList.getSelectedItemPosition() == AdapterView.INVALID_POSITION) {
                mRecordIndex = mEpisodeList.getRecordSelection() < 0 ? 0 : mEpisodeList.getRecordSelection();
            } else {
                mRecordIndex = mEpisodeList.getSelectedItemPosition() < 0 ? 0 : mEpisodeList.getSelectedItemPosition();
            }
            mIsFocusEpisodes = true;
            mController.selectEpisode((int) id);
        }
    }

    @Override
    public void onArtistItemClick(String artistId, int position) {
        LogUtil.i(TAG, "artist item clicked, artistType: " + artistId + ", position: " + position);
        mController.openArtistPrograms(artistId, position, mKillWhenLeave);
        // The kill flag is also handed to the controller, and this screen finishes right away.
        if (mKillWhenLeave) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With created_type 3, when the controller allows it, back opens MainActivity and
        // finishes this activity without calling super.
        if (mCreatedType == 3 && mController.isCreatedWithoutMainActivity()) {
            LogUtil.w(TAG, "isDirectlyCreatedWithoutMainAcitivity");
            startActivity(new Intent(this, NewUiMainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                // Back first closes the intro popup when it is open; only otherwise does normal
                // key handling run.
                if (null != mIntroDetailWindow && mIntroDetailWindow.isShowing()) {
                    mIntroDetailWindow.dismiss();
                    consumed = true;
                } else {
                    consumed = super.onKeyDown(keyCode, event);
                }
                break;
            }
            default: {
                consumed = super.onKeyDown(keyCode, event);
            }
        }

        return consumed;
    }

    private void initIntroDetaiWindow() {
        // Inflated without a parent; the popup starts at 0×0 and is sized on its first show.
        mIntroDetailView = (ProgramInfoView) LayoutInflater.from(this).inflate(R.layout.program_info_list, null);
        mIntroDetailWindow = new PopupWindow(mIntroDetailView, 0, 0);
        // With a background set and outside touches enabled, the popup receives outside touches,
        // and the interceptor dismisses it on ACTION_OUTSIDE.
        mIntroDetailWindow.setBackgroundDrawable(new BitmapDrawable());
        mIntroDetailWindow.setTouchable(true);
        mIntroDetailWindow.setOutsideTouchable(true);
        mIntroDetailWindow.setFocusable(true);
        mIntroDetailWindow.setAnimationStyle(R.style.AnimationBottom);
        mIntroDetailWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean consumed = false;
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mIntroDetailWindow.dismiss();
                    consumed = true;
                }
                return consumed;
            }
        });

        ScrollView scrollView = (ScrollView) mIntroDetailView.findViewById(R.id.program_info_scroll);
        scrollView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int pKey, KeyEvent event) {
                // The menu key returns the result of checkHotTvPushNeedProcess; every other key
                // returns false and is left to the scroll view.
                return KeyEvent.KEYCODE_MENU == pKey ? checkHotTvPushNeedProcess() : false;
            }
        });
    }

    private void showIntroDetailWindow() {
        // A width of 0 means the popup was never sized. By the first click the main layout has
        // been measured; for a 1920×1080 layout the popup is 1920×540 and is shown centered,
        // shifted 360 down.
        if (mIntroDetailWindow.getWidth() == 0) {
            mIntroDetailWindow.setWidth(mMainLayout.getWidth());
            mIntroDetailWindow.setHeight(mMainLayout.getHeight() / 2);
        }
        mIntroDetailWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0, mMainLayout.getHeight() / 3);
    }

    @Override
    public void onNotifyData(final int type, final Object object) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // All three branches run only while the controller exists, so callbacks after
                // onDestroy do nothing.
                synchronized (TAG) {
                    if (null != mController) {
                        // Type 2 carries a Bookmark and refreshes the favorite state and progress;
                        // type 4 carries the episode list; type 1 carries the Video info.
                        if (2 == type) {
                            Bookmark history = (Bookmark) object;
                            updateHistoryRelativieView(history);
                        } else if (4 == type) {
                            try {
                                mEpisodes = (List<Episode>) object;
                                if (!CollectionUtil.isEmpty(mEpisodes)) {
                                    Bookmark history = mController.getBookmark();
                                    // Without a bookmark nothing is put in the adapter, so the
                                    // list and its title stay invisible.
                                    if (null != history) {
                                        mTempEpisodes = new ArrayList<Episode>();
                                        // Example: episodeIndex 45 gives listIndex 15 and
                                        // selection 30, the bookmarked episode's position in the
                                        // window; episodeIndex 10 gives listIndex 0 and selection
                                        // 10.
                                        int listIndex = (history.episodeIndex - PRELOAD_LEFT_SIZE) < 0 ? 0
                                                : (history.episodeIndex - PRELOAD_LEFT_SIZE);
                                        final int selection = history.episodeIndex - listIndex;
                                        // Copies mEpisodes from listIndex to the end; nothing
                                        // before the window is kept.
                                        for (int i = 0; i < mEpisodes.size(); i++) {
                                            if (i >= listIndex) {
                                                mTempEpisodes.add(mEpisodes.get(i));
                                            }
                                        }

                                        if (false == mEpsidoeAdaper.isEmpty()) { // 目前已经有episode数据了，直接更新数据
                                            mEpsidoeAdaper.setIdOffset(listIndex);
                                            mEpsidoeAdaper.updateItems(mTempEpisodes);
                                        } else { // 目前选集列表没有数据需显示历史剧集
                                            mEpsidoeAdaper.setIdOffset(listIndex);
                                            mEpsidoeAdaper.setItems(mTempEpisodes);
                                            // Scrolling and the record selection wait 10 ms, so
                                            // they run after the new items have been handed to the
                                            // adapter.
                                            mEpisodeList.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    mEpisodeList.scrollToPositionOffset(selection);
                                                    mEpisodeList.setRecordSelection(selection);
                                                    mHistoryEpisodeTitle.setVisibility(View.VISIBLE);
                                                    mEpisodeList.setVisibility(View.VISIBLE);
                                                }
                                            }, 10);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Cast or index errors in the episode branch are printed and
                                // otherwise ignored.
                                e.printStackTrace();
                            }
                        } else if (1 == type) {
                            updateProgramInfoView(object);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResponseError(final int type) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Type 1 shows the load-failure text and type 5 the disabled-program text; any
                // other type is ignored.
                if (1 == type) {
                    mVarietyInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
                } else if (5 == type) {
                    mVarietyInfo.showErrorMessage(getString(R.string.pi_program_diable));
                }
            }
        });
    }

    private void updateHistoryRelativieView(Bookmark history) {
        if (null != history) {
            mVarietyInfo.setFaved(history.isFavorite());
            mVarietyInfo.setProgramProgress(history.progress, history.duration);
        }
    }

    private void updateProgramInfoView(Object object) {
        Video info = (Video) object;
        // A null Video shows the load-failure message instead of the details.
        if (null == info) {
            mVarietyInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
        } else {
            Bookmark history = mController.getBookmark();
            updatePlayButton(info, history);
            mVarietyInfo.setProgramInfo(info);
            mIntroDetailView.setData(info);
            // Only when the intent gave no poster, so an intent poster is never replaced.
            if (StringUtil2.isEmpty(mPosterImageUrl)) {
                mImageFetcher.loadImage(info.poster, mBlurView);
                mImageFetcher.loadImage(info.poster, mPosterImageView, R.drawable.artist_program_loading_bg);
            }
        }
    }

    private void updatePlayButton(Video info, Bookmark history) {
        // history.episodeIndex is used as the episode index and must be below the episode count. A
        // blank title keeps the default text.
        if (null != history && null != info && null != info.episodes && history.episodeIndex < info.episodes.size()) {
            String extraInfo = info.episodes.get(history.episodeIndex).title;
            if (!StringUtil2.isEmpty(extraInfo)) {
                mPlayBtn.setText(extraInfo);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // 选中列表第一项时，向前补充加载剧集
        if (position == 0 && id > 0) {
            try {
                int listIndex = (int) ((id - PRELOAD_LEFT_SIZE) >= 0 ? (id - PRELOAD_LEFT_SIZE) : 0);
                List<Episode> tempEpisodes = new ArrayList<Episode>();

                for (int i = 0; i < mEpisodes.size(); i++) {
                    if (i >= listIndex) {
                        tempEpisodes.add(mEpisodes.get(i));
                    }
                }

                mTempEpisodes = tempEpisodes;

                // One item's width is taken as the horizontal distance between the first two
                // children. With fewer than two children this throws before the adapter changes,
                // and the catch below logs it.
                View firstView = mEpisodeList.getChildAt(0);
                View secondView = mEpisodeList.getChildAt(1);

                int[] pLocation = new int[2];
                int[] pLocation2 = new int[2];

                firstView.getLocationOnScreen(pLocation);
                secondView.getLocationInWindow(pLocation2);

                int width = pLocation2[0] - pLocation[0];
                mEpsidoeAdaper.setIdOffset(listIndex);
                mEpsidoeAdaper.setItems(mTempEpisodes);
                mEpisodeList.setSelection((int) (id - listIndex));
                mEpisodeList.scrollToNoDuration((int) (id - listIndex + 1) * width);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * The list position saved on play or an episode click; onActivityResult compares the adapter
     * id at this position with the returned bookmark.
     */
    private int mRecordIndex = 0;
    /**
     * True when the last action was an episode click; onActivityResult then moves the real
     * selection rather than only the record selection.
     */
    private boolean mIsFocusEpisodes = false;
    /**
     * How many episodes before the bookmarked one the window keeps.
     */
    private final int PRELOAD_LEFT_SIZE = 30;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 0 with RESULT_OK is handled, and the result must carry a VIDEO_HISTORY
        // bookmark.
        if (resultCode == Activity.RESULT_OK && requestCode == 0) {
            final Bookmark history = data.getParcelableExtra("intent.extra.VIDEO_HISTORY");
            if (null != history && history instanceof Bookmark) {
                LogUtil.i(TAG, "onActivityResult, history.episodesIndex: " + history.episodeIndex);
                // The bookmark is stored on the controller, favorite and progress are refreshed,
                // and a non-blank extraInfo replaces the play button text.
                mController.setBookmark(history);
                updateHistoryRelativieView(history);
                if (mPlayBtn != null) {
                    if (!StringUtil2.isEmpty(history.extraInfo)) {
                        mPlayBtn.setText(history.extraInfo);
                    }
                }

                int listIndex;
                if ((history.episodeIndex - PRELOAD_LEFT_SIZE) < 0) {
                    listIndex = 0;
                } else {
                    listIndex = history.episodeIndex - PRELOAD_LEFT_SIZE;
                }

                // Nothing moves when the returned episode is already the item at the recorded
                // position.
                if (mEpsidoeAdaper.getItemId(mRecordIndex) != history.episodeIndex) {
                    // Small move: the episode is not before the window start and at most 50 past
                    // the recorded item. Example: mRecordIndex 5 with id 20 and a returned episode
                    // 23 gives position 3, a scroll by 3 and selection 8. The difference is
                    // negative when the episode lies inside the window but before the recorded
                    // item.
                    if (mEpsidoeAdaper.getIdOffset() <= history.episodeIndex
                            && ((history.episodeIndex - mEpsidoeAdaper.getItemId(mRecordIndex)) <= 50)) {
                        final int position = history.episodeIndex - (int) mEpsidoeAdaper.getItemId(mRecordIndex);
                        mEpisodeList.clearSelectedIndex();
                        mEpisodeList.scrollByPositionOffset(position);
                        if (mIsFocusEpisodes && !mEpisodeList.isInTouchMode()) {
                            mEpisodeList.setSelection(mRecordIndex + position);
                        } else {
                            mEpisodeList.setRecordSelection(mRecordIndex + position);
                        }
                    } else {
                        // Otherwise the window is rebuilt as in onNotifyData; for example,
                        // episodeIndex 100 gives listIndex 70 and selection 30.
                        final int selection = history.episodeIndex - listIndex;
                        List<Episode> tempEpisodes = new ArrayList<Episode>();
                        for (int i = 0; i < mEpisodes.size(); i++) {
                            if (i >= listIndex) {
                                tempEpisodes.add(mEpisodes.get(i));
                            }
                        }
                        mTempEpisodes = tempEpisodes;
                        mEpsidoeAdaper.setIdOffset(listIndex);
                        mEpsidoeAdaper.setItems(mTempEpisodes);
                        // Deferred like the first display; focus on the episodes in key mode gets
                        // a real selection, and any other case gets only the record selection.
                        mEpisodeList.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                mEpisodeList.scrollToPositionOffset(selection);
                                if (mIsFocusEpisodes && !mEpisodeList.isInTouchMode()) {
                                    mEpisodeList.setSelection(selection);
                                } else {
                                    mEpisodeList.setRecordSelection(selection);
                                }
                            }
                        }, 10);

                    }

                }
            }
        }
    }
}
