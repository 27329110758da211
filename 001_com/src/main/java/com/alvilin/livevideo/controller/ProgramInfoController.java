package com.alvilin.livevideo.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvilin.backend.IBackendService;
import com.alvilin.backend.databaseIO.livevideo.VideoDbOperator;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.LogUtil;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.api.impl.types.ActionEntry;
import com.alvilin.common.api.impl.types.Episode;
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.entity.livevideo.LiveVideoSection;
import com.alvilin.launcher.newui.NewUiMainActivity;
import com.alvilin.livevideo.ArtistProgramActivity;
import com.alvilin.livevideo.PlayLoadActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Data behind the movie, drama, cartoon and variety detail screens: loads the program (through
 * VideoInfoController), its recommendations and the local bookmark, serves episode pages for the
 * selection window, and opens playback and artist pages.
 * Listener types: 1 program (Video), 2 bookmark, 3 recommendations (EpisodeList of ProgramInfo),
 * 4 episodes (one page once a page was asked for, else the whole list). Error types: 1 program,
 * 3 recommendations, 4 episodes, 5 program offline or missing.
 */
public class ProgramInfoController implements VideoInfoController.DataLoadListener {

    private static final String TAG = "ProgramInfoController";

    /** Episodes per tab of the selection window. */
    private static final int EPISODES_PER_PAGE = 30;

    public interface ProgramInfoListener {
        void onNotifyData(int type, Object data);

        void onResponseError(int type);
    }

    private Activity mActivity;
    private final String mProgramId;
    private final int mCategoryId;
    private final int mCreateFlag;
    private ProgramInfoListener mListener;
    private IBackendService mBackendService;
    private VideoInfoController mLoader;
    private Video mProgram;
    private Bookmark mBookmark;
    private boolean mHistoryRead = false;
    private boolean mWantRecommend = false;
    /** Tab of the last page asked for; -1 until the selection window asks. */
    private int mEpisodeTab = -1;
    private boolean mEpisodesSent = false;
    /** Episode index the next play starts. */
    private int mPlayIndex = 0;

    public ProgramInfoController(Activity activity, Intent intent) {
        mActivity = activity;
        mProgramId = intent.getStringExtra("intent.extra.PROGRAM_ID");
        mCategoryId = intent.getIntExtra("intent.extra.CATEGORY_ID", 0);
        mCreateFlag = intent.getIntExtra("alvilin_create_flag", 1);
    }

    public void setListener(ProgramInfoListener listener) {
        mListener = listener;
    }

    public void setBackendService(IBackendService service) {
        mBackendService = service;
    }

    /** Loads the program with all its episode pages; recommendations follow the first page. */
    public void loadProgramInfo() {
        if (mLoader == null) {
            mLoader = new VideoInfoController(mProgramId, mCategoryId, -1, this);
            mLoader.start();
        }
    }

    /** Recommendations arrive with the program; only screens that ask for them are told. */
    public void loadRecommendPrograms() {
        mWantRecommend = true;
    }

    /** Reads this program's bookmark off the main thread and reports it as type 2. */
    public void requestHistory(IBackendService service) {
        if (service != null) {
            mBackendService = service;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bookmark record = null;
                try {
                    record = VideoDbOperator.queryRecord(mProgramId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                synchronized (ProgramInfoController.this) {
                    mHistoryRead = true;
                    if (record != null) {
                        mBookmark = record;
                    }
                }
                if (record != null) {
                    notifyData(2, record);
                }
                sendAllEpisodes();
            }
        }, TAG).start();
    }

    public synchronized Bookmark getBookmark() {
        return mBookmark;
    }

    public synchronized void setBookmark(Bookmark bookmark) {
        mBookmark = bookmark;
    }

    /** The tab holding the bookmarked episode, 0 without one. */
    public int getHistoryTabIndex() {
        Bookmark bookmark = getBookmark();
        if (bookmark == null || bookmark.episodeIndex < 0) {
            return 0;
        }
        return bookmark.episodeIndex / EPISODES_PER_PAGE;
    }

    /** Reports the episodes of one tab as type 4, once the program is loaded. */
    public void loadEpisodes(int tabIndex) {
        mEpisodeTab = tabIndex < 0 ? 0 : tabIndex;
        Video program = mProgram;
        if (program == null) {
            return;
        }
        List<Episode> page = new ArrayList<Episode>();
        if (program.episodes != null) {
            int start = mEpisodeTab * EPISODES_PER_PAGE;
            int end = Math.min(program.episodes.size(), start + EPISODES_PER_PAGE);
            for (int i = start; i < end; i++) {
                page.add(program.episodes.get(i));
            }
        }
        if (page.isEmpty()) {
            notifyError(4);
        } else {
            notifyData(4, page);
        }
    }

    /** The play button plays the bookmarked episode, or the first one. */
    public void preparePlay() {
        Bookmark bookmark = getBookmark();
        mPlayIndex = (bookmark != null && bookmark.episodeIndex > 0) ? bookmark.episodeIndex : 0;
    }

    /**
     * Plays an episode picked in a list. With pages the id is the place on the current tab;
     * without pages it is the episode index itself.
     */
    public void selectEpisode(int id) {
        mPlayIndex = (mEpisodeTab > 0 ? mEpisodeTab * EPISODES_PER_PAGE : 0) + id;
        play(mActivity, mBackendService);
    }

    /**
     * Opens the player for the prepared episode; it loads the programme with its sources first. The
     * player answers with the bookmark (code 0).
     */
    public void play(Activity activity, IBackendService service) {
        if (activity == null || StringUtil.isEmpty(mProgramId)) {
            return;
        }
        Intent intent = new Intent(activity, PlayLoadActivity.class);
        intent.putExtra("intent.extra.PROGRAM_ID", mProgramId);
        intent.putExtra("intent.extra.CATEGORY_ID", mCategoryId);
        intent.putExtra("intent.extra.CURRENT", mPlayIndex);
        if (mProgram != null) {
            intent.putExtra("intent.extra.PROGRAM_TITLE", mProgram.title);
            intent.putExtra("intent.extra.PROGRAM_POSTER", mProgram.poster);
        }
        activity.startActivityForResult(intent, 0);
    }

    /** Stores the favourite flag in the local bookmark. */
    public void setFavorite(boolean favorite) {
        Bookmark bookmark = getBookmark();
        if (bookmark == null) {
            bookmark = new Bookmark();
            bookmark.key = mProgramId;
            bookmark.typeCode = mCategoryId;
            if (mProgram != null) {
                bookmark.name = mProgram.title;
                bookmark.poster = mProgram.poster;
            }
            setBookmark(bookmark);
        }
        bookmark.favorite = favorite ? 1 : 0;
        if (favorite) {
            VideoDbOperator.addOrUpdateRecord(bookmark);
        } else {
            VideoDbOperator.deleteFavoriteRecord(bookmark);
        }
    }

    /** Extras that open the detail screen of a recommended program; null for no program. */
    public static Bundle createExtras(ProgramInfo program, String sessionId, int position) {
        if (program == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("intent.extra.CATEGORY_ID", program.categoryId);
        bundle.putString("intent.extra.PROGRAM_ID", program.id);
        bundle.putString("intent.extra.PROGRAM_POSTER", program.poster);
        bundle.putString("intent.extra.PROGRAM_TITLE", program.title);
        bundle.putString("intent.extra.IMAGE_FETCHER_TYPE", "program_info_image_fetcher");
        bundle.putString("session_id", sessionId);
        bundle.putString("session_type", "recommend");
        bundle.putInt("position", position);
        bundle.putInt("created_type", 2);
        return bundle;
    }

    public void onRecommendProgramClicked(IBackendService service, ProgramInfo program,
            String sessionId, int position) {
        LogUtil.i(TAG, "recommend clicked: " + (program == null ? null : program.id)
                + " from " + mProgramId + ", session " + sessionId + ", position " + position);
    }

    /**
     * Opens the programme lists of the artists of the program's subtitle row whose action is
     * artistType (ArtistProgramController reads these extras), on the artist at position.
     */
    public void openArtistPrograms(String artistType, int position, boolean fromArtistProgram) {
        if (mActivity == null || mProgram == null || mProgram.subtitles == null) {
            return;
        }
        for (ActionEntry entry : mProgram.subtitles) {
            if (entry != null && StringUtil.isEquals(artistType, entry.action)
                    && position >= 0 && position < entry.values.size()) {
                Intent intent = new Intent(mActivity, ArtistProgramActivity.class);
                intent.putExtra("intent.extra.ARTIST_TYPE", artistType);
                intent.putStringArrayListExtra("intent.extra.ARTIST_LIST", entry.values);
                intent.putExtra("intent.extra.POSITION", position);
                intent.putExtra("intent.extra.CATEGORY_ID", mCategoryId);
                intent.putExtra("intent.extra.PROGRAM_ID", mProgramId);
                SystemUtil.startActivity(mActivity, intent);
                return;
            }
        }
    }

    /** True when the screen was opened from outside and the main screen is not running. */
    public boolean isCreatedWithoutMainActivity() {
        return mCreateFlag != 1 && !NewUiMainActivity.isOnCreateFinished();
    }

    public void release() {
        mListener = null;
        mActivity = null;
        if (mLoader != null) {
            mLoader.release();
            mLoader = null;
        }
    }

    @Override
    public void onDataLoadSuccess(int code, Object data) {
        if (code == 1) {
            Video program = (Video) data;
            if (!program.hasSeason()) {
                notifyError(5);
                return;
            }
            mProgram = program;
            notifyData(1, program);
            if (mEpisodeTab >= 0) {
                loadEpisodes(mEpisodeTab);
            } else {
                sendAllEpisodes();
            }
        } else if (code == 2) {
            if (mWantRecommend) {
                notifyData(3, toPrograms((List<LiveVideoSection>) data));
            }
        }
    }

    @Override
    public void onDataLoadError(int code) {
        if (code == 1) {
            notifyError(1);
        } else if (code == 404) {
            notifyError(5);
        } else if (code == 2 && mWantRecommend) {
            notifyError(3);
        }
    }

    /** The whole episode list goes out once, when program and bookmark are known and no page was asked for. */
    private void sendAllEpisodes() {
        Video program = mProgram;
        synchronized (this) {
            if (program == null || !mHistoryRead || mEpisodeTab >= 0 || mEpisodesSent) {
                return;
            }
            if (mBookmark == null) {
                mBookmark = new Bookmark();
                mBookmark.key = mProgramId;
                mBookmark.episodeIndex = 0;
                mBookmark.typeCode = mCategoryId;
                mBookmark.name = program.title;
                mBookmark.poster = program.poster;
            }
            mEpisodesSent = true;
        }
        if (CollectionUtil.isNotEmpty(program.episodes)) {
            notifyData(4, program.episodes);
        }
    }

    private static EpisodeList<ProgramInfo> toPrograms(List<LiveVideoSection> sections) {
        EpisodeList<ProgramInfo> programs = new EpisodeList<ProgramInfo>();
        if (sections == null) {
            return programs;
        }
        for (LiveVideoSection section : sections) {
            if (section == null || section.getItems() == null) {
                continue;
            }
            for (LiveVideoSection.SectionItem item : section.getItems()) {
                ProgramInfo program = new ProgramInfo();
                program.id = item.getId();
                program.title = item.getTitle();
                program.poster = item.getPoster();
                program.categoryId = item.getCategoryId();
                programs.add(program);
            }
        }
        return programs;
    }

    private void notifyData(int type, Object data) {
        ProgramInfoListener listener = mListener;
        if (listener != null) {
            listener.onNotifyData(type, data);
        }
    }

    private void notifyError(int type) {
        ProgramInfoListener listener = mListener;
        if (listener != null) {
            listener.onResponseError(type);
        }
    }
}
