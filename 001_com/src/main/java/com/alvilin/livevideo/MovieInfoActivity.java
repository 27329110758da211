/*
 * Shows a movie's detail screen: a poster with a blurred backdrop, the program's info, play, intro
 * and favorite buttons, and a horizontal list of recommended programs. onCreate sets up the views
 * and picks an image fetcher from an intent extra. It then gives the intent to a
 * ProgramInfoController, which loads the program info and the recommendations. Results come back
 * through onNotifyData and onResponseError, which move the work onto the UI thread. Type codes 1,
 * 2 and 3 carry the program, its bookmark and the recommended list. Clicking a recommendation or
 * an artist opens another screen and may finish this one.
 */
package com.alvilin.livevideo;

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
import com.alvilin.common.api.impl.types.EpisodeList;
import com.alvilin.common.api.impl.types.ProgramInfo;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.base.util.CollectionUtil;
import com.alvilin.base.util.StringUtil2;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.common.util.TimeUtil;
import com.alvilin.common.entity.livevideo.Bookmark;
import com.alvilin.common.image.ImageFetcher;
import com.alvilin.common.widget.ProgramHorizontalListView;
import com.alvilin.common.widget.RecycleSafeImageView;
import app.display.scale.ScaleUtil;
import com.alvilin.datacenter.statistic.umeng.FunnelStatistics;
import com.alvilin.livevideo.adapter.RecommendProgramAdapter;
import com.alvilin.livevideo.controller.ProgramInfoController;
import com.alvilin.livevideo.widget.ImageBlurView;
import com.alvilin.livevideo.widget.MovieInfo;
import com.alvilin.livevideo.widget.ProgramInfoView;

/**
 * Receives its own button clicks, recommendation clicks, controller callbacks and artist clicks,
 * and routes each one to the controller or the views.
 */
public class MovieInfoActivity extends AlvilinActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ProgramInfoController.ProgramInfoListener,
        MovieInfo.ArtistClickListener {

    private static final String TAG = "MovieInfoActivity";

    private ImageFetcher mImageFetcher;

    private ProgramInfoController mController;

    private String mImageFetcherType = "";

    private MovieInfo mMovieInfo;

    private ProgramHorizontalListView mRecommendList;

    private RecommendProgramAdapter mRecommendAdapter;

    private ProgramInfoView mIntroDetailView;

    private PopupWindow mIntroDetailWindow;

    private ViewGroup mMainLayout;

    private TextView mPlayBtn;

    private TextView mIntroBtn;

    private TextView mFavBtn;

    private TextView mRecommemtTitle;

    private RecycleSafeImageView mPosterImageView;

    private ImageBlurView mBlurView;

    /**
     * Poster URL from the intent, or empty. When it is empty, onNotifyData loads the poster from
     * the loaded program instead.
     */
    private String mPosterImageUrl = "";

    // 该Activity的打开方式
    private int mCreatedType = 0;

    // 从演员节目打开时为true：点击演员后关闭自身
    private boolean mKillWhenLeave = false;

    /**
     * The controller is created in onCreate. If the service binds before that, nothing is passed
     * on here.
     */
    @Override
    protected void onBindBackendService() {
        if (mController != null) {
            mController.setBackendService(mBackendService);
            mController.requestHistory(mBackendService);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_programinfo_movie);
        Bundle bundle = getIntent().getExtras();
        mCreatedType = bundle.getInt("created_type");
        mImageFetcherType = getIntent().getStringExtra("intent.extra.IMAGE_FETCHER_TYPE");
        Log.v(TAG, "image fetcher type: " + mImageFetcherType);
        // Only the exact value "program_info_image_fetcher" selects the program-info fetcher. A
        // missing extra (null) or any other value falls back to the general fetcher.
        if ("program_info_image_fetcher".equals(mImageFetcherType)) {
            mImageFetcher = ImageFetcher.getProgramInfoImageFetcher(this);
        } else {
            mImageFetcher = ImageFetcher.getImageFetcher(this);
        }
        mKillWhenLeave = getIntent().getBooleanExtra("intent.extra.OPEN_FROM_ARTIST_PROGRAM", false);
        mBlurView = (ImageBlurView) findViewById(R.id.blur_background);
        mMovieInfo = (MovieInfo) findViewById(R.id.program_info_layout);
        mRecommendList = (ProgramHorizontalListView) findViewById(R.id.recommend_programs);
        mPlayBtn = (TextView) findViewById(R.id.play);
        mIntroBtn = (TextView) findViewById(R.id.intro);
        mFavBtn = (TextView) findViewById(R.id.fav);
        mPlayBtn.setOnClickListener(this);
        mIntroBtn.setOnClickListener(this);
        mFavBtn.setOnClickListener(this);
        mMovieInfo.setOnArtistItemClickListener(this);

        mPosterImageView = (RecycleSafeImageView) findViewById(R.id.program_image);
        mRecommemtTitle = (TextView) findViewById(R.id.recommend_title);
        mPosterImageUrl = getIntent().getStringExtra("intent.extra.PROGRAM_POSTER");
        // The same URL fills both the sharp poster, with a loading placeholder, and the blurred
        // background view.
        if (!StringUtil2.isEmpty(mPosterImageUrl)) {
            mImageFetcher.loadImage(mPosterImageUrl, mPosterImageView,
                    R.drawable.artist_program_loading_bg);
            mImageFetcher.loadImage(mPosterImageUrl, mBlurView);
        }

        // The recommendation adapter always uses the program-info fetcher, whatever was chosen
        // above.
        mRecommendAdapter = new RecommendProgramAdapter(this, ImageFetcher
                .getProgramInfoImageFetcher(this));
        // The divider dimension resource is read in pixels and converted to dip before it is
        // handed to the list.
        int dipDividerWidth = ScaleUtil
                .pxToDip(getResources().getDimensionPixelSize(R.dimen.recommend_divider_width));
        mRecommendList.setAdapter(mRecommendAdapter);
        mRecommendList.setDividerWidth(dipDividerWidth);
        mRecommendList.setDrawShadow(true);
        mRecommendList.setShadowView(R.id.program_poster);
        mRecommendList.setOnItemClickListener(this);

        mMainLayout = (ViewGroup) findViewById(R.id.main_layout);

        // The popup and its ProgramInfoView must exist before the controller starts loading,
        // because a type-1 result calls mIntroDetailView.setData.
        initIntroDetaiWindow();

        mController = new ProgramInfoController(this, getIntent());
        mController.setListener(this);
        mController.loadProgramInfo();
        mController.loadRecommendPrograms();
        // Each creation type 1, 2 and 0 logs its own funnel event (2002, 2005 and 1003). Type 3
        // and any other value log nothing.
        if (mCreatedType == 1) {
            FunnelStatistics.onEvent(
                    getApplicationContext(), FunnelStatistics.getFunnelEvent(2002));
        } else if (mCreatedType == 2) {
            FunnelStatistics.onEvent(
                    getApplicationContext(), FunnelStatistics.getFunnelEvent(2005));
        } else if (mCreatedType == 0) {
            FunnelStatistics.onEvent(
                    getApplicationContext(), FunnelStatistics.getFunnelEvent(1003));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the intent only changes what getIntent returns later. The controller keeps the
        // intent it was built with, and no reload happens here.
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.play) {
            // preparePlay is called before play, with the backend service, which may still be null
            // if it has not bound yet.
            mController.preparePlay();
            mController.play(this, mBackendService);
        } else if (id == R.id.intro) {
            showIntroDetailWindow();
        } else if (id == R.id.fav) {
            // The button's selected state decides the direction of the toggle: selected means
            // un-favorite, otherwise favorite. The view and the controller are updated together.
            if (view.isSelected()) {
                mMovieInfo.setFaved(false);
                mController.setFavorite(false);
            } else {
                mMovieInfo.setFaved(true);
                mController.setFavorite(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the recommendation list are handled. This screen finishes even when the
        // item at that position is null.
        if (parent != null && parent.equals(mRecommendList)) {
            ProgramInfo program = (ProgramInfo) parent.getItemAtPosition(position);
            if (program != null) {
                Log.d(TAG, "onItemClick:" + program.id);
                // The click id joins the program id and the current timestamp as a string. The
                // same id goes into the new screen's extras and the controller's click report.
                String cid = program.id + TimeUtil.getTimestamp();
                // A new instance of this same activity is opened for the clicked program, and this
                // one closes, so the screens do not stack.
                Intent intent = new Intent(MovieInfoActivity.this, MovieInfoActivity.class);
                Bundle bundle = ProgramInfoController.createExtras(program, cid, position);
                if (bundle != null) {
                    intent.putExtras(bundle);
                }
                SystemUtil.startActivity(this, intent);
                mController.onRecommendProgramClicked(mBackendService, program, cid, position);
            }
            finish();
        }
    }

    @Override
    public void onArtistItemClick(String artistType, int position) {
        LogUtil.i(TAG, "artist item clicked, artistType: " + artistType + ", position: "
                + position);
        // The kill-on-leave flag is passed through so the opened artist screen knows how it was
        // reached. This screen then closes itself when the flag is set.
        mController.openArtistPrograms(artistType, position, mKillWhenLeave);
        if (mKillWhenLeave) {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes the intro popup if it is showing, and that counts as handled.
                // Only otherwise does it reach the normal back handling.
                if (mIntroDetailWindow != null && mIntroDetailWindow.isShowing()) {
                    mIntroDetailWindow.dismiss();
                } else {
                    processed = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                processed = super.onKeyDown(keyCode, event);
                break;
        }
        return processed;
    }

    @Override
    public void onBackPressed() {
        // 直接创建且没有主页面时，返回时打开MainActivity
        if (mCreatedType == 3
                && mController.isCreatedWithoutMainActivity()) {
            LogUtil.w(TAG, "isDirectlyCreatedWithoutMainAcitivity");
            Intent intent = new Intent(this, com.alvilin.launcher.newui.NewUiMainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    private void initIntroDetaiWindow() {
        mIntroDetailView = (ProgramInfoView) LayoutInflater.from(this).inflate(
                R.layout.program_info_list, null);
        // The window is created with 0 by 0 size; showIntroDetailWindow treats a width of 0 as
        // "not yet sized".
        mIntroDetailWindow = new PopupWindow(mIntroDetailView, 0, 0);
        // An empty background drawable, together with the outside-touchable flag, lets outside
        // touches be delivered to the window so the interceptor below can dismiss it.
        mIntroDetailWindow.setBackgroundDrawable(new BitmapDrawable());
        mIntroDetailWindow.setTouchable(true);
        mIntroDetailWindow.setOutsideTouchable(true);
        mIntroDetailWindow.setFocusable(true);
        mIntroDetailWindow.setAnimationStyle(R.style.AnimationBottom);
        mIntroDetailWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean processed = false;
                // A touch outside the popup dismisses it and is consumed. All other touches pass
                // on to the popup's content.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    mIntroDetailWindow.dismiss();
                    processed = true;
                }
                return processed;
            }
        });
        ScrollView scrollView = (ScrollView) mIntroDetailView.findViewById(R.id.program_info_scroll);
        scrollView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean processed = false;
                // Only the menu key is handed to checkHotTvPushNeedProcess. All other keys go to
                // the scroll view's normal handling.
                if (KeyEvent.KEYCODE_MENU == keyCode) {
                    processed = checkHotTvPushNeedProcess();
                }
                return processed;
            }
        });
    }

    private void showIntroDetailWindow() {
        // The size is taken from the main layout on the first show, once layout has measured it.
        // For a 1920x1080 layout, the popup becomes 1920x540 and is shown with a y offset of 360
        // from center.
        if (mIntroDetailWindow.getWidth() == 0) {
            mIntroDetailWindow.setWidth(mMainLayout.getWidth());
            // 设置为自身的一半
            mIntroDetailWindow.setHeight(mMainLayout.getHeight() / 2);
        }
        mIntroDetailWindow.showAtLocation(mMainLayout, Gravity.CENTER, 0,
                mMainLayout.getHeight() / 3);
    }

    @Override
    public void onNotifyData(final int type, final Object data) {
        // Controller callbacks may arrive off the UI thread, so view updates are posted. The
        // null-controller check drops results that arrive after onDestroy has released the
        // controller.
        runOnUiThread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                synchronized (TAG) {
                    if (mController != null) {
                        if (type == 3) {
                            EpisodeList episodes = (EpisodeList) data;
                            // An empty or null recommendation list leaves the current items and
                            // the hidden title untouched.
                            if (!CollectionUtil.isEmpty(episodes)) {
                                mRecommendAdapter.clearItems();
                                mRecommendAdapter.setItems(episodes);
                                mRecommemtTitle.setVisibility(View.VISIBLE);
                            }
                        } else if (type == 2) {
                            Bookmark bookmark = (Bookmark) data;
                            updatePlayAndFavButton(bookmark);
                        } else if (type == 1) {
                            Video program = (Video) data;
                            if (program == null) {
                                mMovieInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
                            } else {
                                mMovieInfo.setProgramInfo(program);
                                mIntroDetailView.setData(program);
                                // The loaded program's poster is used only when the intent
                                // supplied none, so the intent's poster is never replaced.
                                if (StringUtil2.isEmpty(mPosterImageUrl)) {
                                    mImageFetcher.loadImage(program.poster, mBlurView);
                                    mImageFetcher.loadImage(program.poster, mPosterImageView,
                                            R.drawable.artist_program_loading_bg);
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    private void updatePlayAndFavButton(Bookmark bookmark) {
        if (bookmark != null) {
            // A non-empty extraInfo replaces the play button's label. The favorite state and the
            // progress are always taken from the bookmark.
            if (!StringUtil2.isEmpty(bookmark.extraInfo)) {
                mPlayBtn.setText(bookmark.extraInfo);
            }
            mMovieInfo.setFaved(bookmark.isFavorite());
            mMovieInfo.setProgramProgress(bookmark.progress, bookmark.duration);
        }
    }

    @Override
    public void onResponseError(final int errorType) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Error types 1 (load failure) and 5 (program disabled) show a message. Other
                // types are ignored.
                if (errorType == 1) {
                    mMovieInfo.showErrorMessage(getString(R.string.pi_loadding_failure));
                } else if (errorType == 5) {
                    mMovieInfo.showErrorMessage(getString(R.string.pi_program_diable));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 0 is handled. The returned bookmark is stored in the
        // controller and shown on the buttons.
        if (resultCode == RESULT_OK && requestCode == 0) {
            Bookmark bookmark = (Bookmark) data.getParcelableExtra("intent.extra.VIDEO_HISTORY");
            if (bookmark != null && bookmark instanceof Bookmark) {
                mController.setBookmark(bookmark);
                updatePlayAndFavButton(bookmark);
            }
        }
    }

}
