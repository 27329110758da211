/*
 * Shows a vertical list of recommendation template rows for the module ids passed in the launching
 * intent. onCreate first sets up the shared image loader and the two controllers, then builds the
 * grid and its adapters, and finally asks the module loader for the ids. Module results arrive in
 * getModulesData, which adds a header row and hands the visible modules to DataPullController.
 * Per-module details arrive in getModulesDetailData and go to TemplateDataAdapter. Scroll speed
 * feeds LoadStrategyManager, which pauses or resumes image loading through the LoadImageListener
 * callbacks, while key handling, a global focus listener and two animators shift the grid
 * alignment, scale focused views and fade the background.
 */
package com.alvilin.livevideo;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridView;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.StringUtil;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.launcher.newui.BaseListActivity;
import com.alvilin.launcher.newui.MetroEvent;
import com.alvilin.launcher.newui.ModuleLauncher;
import com.alvilin.launcher.newui.adapter.TemplateDataAdapter;
import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.bean.ModuleDetailBean;
import com.alvilin.launcher.newui.border.FocusBorderView;
import com.alvilin.launcher.newui.border.animation.TemplateBorderAnimator;
import com.alvilin.launcher.newui.controller.DataPullController;
import com.alvilin.launcher.newui.controller.ModuleLoader;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.module.ModuleAdapterImpl;
import com.alvilin.launcher.newui.presenter.TemplatePresenterSelector;
import com.alvilin.launcher.newui.strategy.LoadImageListener;
import com.alvilin.launcher.newui.strategy.LoadStrategyManager;
import com.alvilin.launcher.newui.task.MetroTaskManager;
import com.alvilin.launcher.newui.template.TemplateBaseChild;
import com.alvilin.launcher.newui.template.TemplateChildHost;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewRecommendListActivity extends BaseListActivity implements
        ModuleLoader.ModuleListener, LoadImageListener, ViewTreeObserver.OnGlobalFocusChangeListener {

    /**
     * Takes the comma-free id string from initData and reports back to this activity, which it
     * receives as listener in initController.
     */
    ModuleLoader mController;
    /**
     * Receives the filtered module list and tracks outstanding detail requests; its state is reset
     * in resetData.
     */
    DataPullController mDataPullController;

    /**
     * Passed to dispatchScrollStart to tell fast scrolling apart from normal scrolling.
     */
    private static final int FAST_SCROLL = 1;
    private static final int DEFALUT_SCROLL = 0;
    /**
     * Last alignment offset pushed to the grid, 0 or 50 from key handling; it starts at 0,
     * matching the grid setup in initView, and lets setAlignmentOffsetPercent skip repeated calls.
     */
    private int mPercent;
    /**
     * Row data shared by the bridge adapter and the template data adapter; after a successful
     * load, index 0 holds the header bean.
     */
    ArrayObjectAdapter mRowsAdapter;
    private TemplatePresenterSelector mTemplateSelector;
    TemplateDataAdapter mTemplateDataAdapter;
    private ImageLoadManager mImageLoad;
    /**
     * Both background animators are built on first use, reused afterwards and released in
     * onDestroy.
     */
    private ValueAnimator mImageShowAnimator;
    private ValueAnimator mImageHideAnimator;

    ImageView mImageView;
    private VerticalGridView mVerticalGridView;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingAnim;
    private FrameLayout mMain;
    /**
     * Last view that gained focus, used to scale back the previous view when the focus callback
     * reports no old focus.
     */
    private View mOldFocusView;
    private TemplateBorderAnimator mMainEffectBridge;
    /**
     * Length in milliseconds of each background fade.
     */
    private long DURATION = 200;
    private ModuleAdapterImpl mItemBridgeAdapter;
    LoadStrategyManager mImageLoadStrategy;
    private ViewStub mViewStub;
    private TextView mTvErrorInfo;
    private FocusBorderView mFocusBorderView;

    /**
     * Selected row position as read by dispatchKeyEvent; only the values 1 and 2 change key
     * handling.
     */
    int mCurrentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initView passes mImageLoad to ModuleAdapterImpl and sets a listener
        // on mDataPullController, so initController must run first, and initData needs both the
        // controller and the loading view.
        setContentView(R.layout.module_recommend_layout);
        initController();
        initView();
        initData(getIntent());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are inspected; every event still reaches super except an up press
        // at position 1.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                // Consuming up at position 1 keeps focus from leaving the list upward.
                if (mCurrentPosition == 1) {
                    return true;
                } else if (mCurrentPosition == 2){
                    setAlignmentOffsetPercent(0);
                    mVerticalGridView.scrollTo(0, 0);
                    showMainBackground();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Moving down from the first row aligns items at half the grid height and fades
                // the background out, so lower rows sit mid-screen.
                if (mCurrentPosition == 1) {
                    setAlignmentOffsetPercent(50);
                    hideMainBackground();
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Left and right only start the zoom on the target here; the focus move itself
                // happens in super.dispatchKeyEvent.
                fixBottomViewShadow(mMain.findFocus(), View.FOCUS_LEFT);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                fixBottomViewShadow(mMain.findFocus(), View.FOCUS_RIGHT);
            }
        }
        return super.dispatchKeyEvent(event);
    }

    // Plays the zoom animation on the container of the template child that receives focus next.
    private void fixBottomViewShadow(View focusView, int dir) {
        // Off the main thread nothing happens; on it, any exception from the search or the parent
        // cast is printed and ignored.
        if (com.bumptech.glide.util.Util.isOnMainThread()) {
            try {
                View next = FocusFinder.getInstance()
                        .findNextFocus(mMain, focusView, dir);
                if (next instanceof TemplateBaseChild) {
                    ViewGroup vg = (ViewGroup) next.getParent();
                    vg.startAnimation(AnimationUtils.loadAnimation(this,
                            R.anim.template_folwer_zoom_up_enter));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroy();
        // Removes the global focus listener registered in initView.
        if (mMain != null) {
            mMain.getViewTreeObserver().removeOnGlobalFocusChangeListener(this);
        }
        mImageView.setImageDrawable(null);
        // Either animator may still be null if the background never faded; releaseAnimator allows
        // that.
        releaseAnimator(mImageShowAnimator);
        releaseAnimator(mImageHideAnimator);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration follows the resumed state, so module launch events are handled only while
        // this screen is in the foreground; onPause undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    private void initController() {
        // The background view is looked up here rather than in initView because getModulesData
        // loads into it through mImageLoad.
        mImageView = (ImageView) findViewById(R.id.module_recommend_bg);
        if (mImageLoad == null) {
            // the template rows load their images through the home screen's shared loader
            if (MetroTaskManager.getInstance().getImageLoader() == null) {
                // The manager is initialised with this activity only when it has no loader yet.
                MetroTaskManager.getInstance().init(this);
            }
            mImageLoad = MetroTaskManager.getInstance().getImageLoader();
        }
        mDataPullController = new DataPullController();
        mController = new ModuleLoader(this);
    }

    private void initData(Intent intent) {
        String moduleIds = SystemUtil.getStringExtra(intent, "intent.extra.recommend_id");
        // With no ids the spinner never starts and no request is made, so the screen stays empty.
        if (StringUtil.isEmpty(moduleIds)){
            return;
        }
        startLoadingAnim();
        mController.loadModules(moduleIds);

    }

    private void initView() {
        mMain = (FrameLayout) findViewById(R.id.main);
        mFocusBorderView = (FocusBorderView) findViewById(R.id.new_module_focus_border);
        mFocusBorderView.setEffectBridge(new TemplateBorderAnimator());

        // The cast holds because a TemplateBorderAnimator was set on the border view just above.
        mMainEffectBridge = (TemplateBorderAnimator) mFocusBorderView.getEffectBridge();
        mVerticalGridView = (VerticalGridView) findViewById(R.id.recommand_list);
        mLoadingView = (ImageView) findViewById(R.id.loading_view);
        mViewStub = (ViewStub) findViewById(R.id.error_view);
        Drawable loadingDrawable = mLoadingView.getDrawable();
        // If the loading drawable is not an AnimationDrawable, mLoadingAnim stays null and the
        // start and stop helpers do nothing.
        if (loadingDrawable instanceof AnimationDrawable) {
            mLoadingAnim = (AnimationDrawable) loadingDrawable;
        }
        mTemplateSelector = MetroTaskManager.getInstance().getPresenterSelector();
        mRowsAdapter = new ArrayObjectAdapter(mTemplateSelector);
        mItemBridgeAdapter = new ModuleAdapterImpl(mImageLoad, mRowsAdapter);
        mTemplateDataAdapter = new TemplateDataAdapter(mRowsAdapter);
        mVerticalGridView.setClipChildren(false);
        mVerticalGridView.setClipToPadding(false);
        mVerticalGridView.setItemAlignmentOffsetPercent(0);
        mVerticalGridView.setHasFixedSize(true);
        mVerticalGridView.setNestedScrollingEnabled(false);
        mVerticalGridView.setAdapter(mItemBridgeAdapter);
        mVerticalGridView.setItemAnimator(null);
        mVerticalGridView.setFocusable(true);
        mVerticalGridView.setItemViewCacheSize(0);
        mItemBridgeAdapter.setPresenterMapper(mTemplateSelector.getPresenterMapper());
        // The image loading strategy mode comes from the preload controller's selected index.
        initImageLoadStrategy(PreLoadController.getInstance().getSelectedIndex());
        mVerticalGridView.setOnScrollListener(mItemBridgeAdapter.createScrollListener(12, 2));
        mDataPullController.setListener(new DataPullListener(this));
        mVerticalGridView.setOnChildSelectedListener(new ChildSelectedListener(this));
        // Drives the focus scaling in onGlobalFocusChanged; removed again in onDestroy.
        mMain.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
    }

    private void initImageLoadStrategy(final int mode) {
        // One strategy manager is kept and reconfigured, with this activity receiving its pause
        // and resume calls.
        if (mImageLoadStrategy == null) {
            mImageLoadStrategy = new LoadStrategyManager();
        }
        mImageLoadStrategy.setStrategyType(mode);
        mImageLoadStrategy.setListener(this);
    }

    /**
     * Despite the name, delivery happens on the main thread; only events of type 0 launch a
     * module, and any exception is printed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEventAsync(MetroEvent event) {
        try {
            if (event.getType() == 0) {
                ModuleLauncher.getInstance().launchModule(this, event.getDetailBean());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setAlignmentOffsetPercent(int percent) {
        // Example: with mPercent at 0, a call with 50 updates the field and the grid, and a second
        // call with 50 does nothing; if the grid is null, mPercent is left unchanged so a later
        // call retries.
        if (mPercent != percent) {
            if (mVerticalGridView != null) {
                mPercent = percent;
                mVerticalGridView.setItemAlignmentOffsetPercent(percent);
            }
        }
    }

    @Override
    public void onFastScrollListener() {
        mImageLoadStrategy.dispatchScrollStart(FAST_SCROLL);
    }

    @Override
    public void onNormalScrollListener() {
        mImageLoadStrategy.dispatchScrollStart(DEFALUT_SCROLL);
    }

    @Override
    public void onLoadImagePause() {
        if (mImageLoad != null) {
            // Disabling the shared loader stops new image requests while the strategy reports a
            // pause.
            mImageLoad.setEnabled(false);
        }
    }

    @Override
    public void onLoadImageResume() {
        if (mImageLoad != null) {
            mImageLoad.setEnabled(true);
        }
        // After re-enabling, visible rows are asked to refresh their images so ones skipped during
        // the pause get loaded.
        resumeImage();
    }

    public void onRefreshData() {
        resetData();
    }

    private void resetData() {
        // Images of the visible rows are recycled first, while those children are still attached
        // to the grid.
        clearImage();
        mRowsAdapter.clear();
        // Notifying after clearing makes the grid drop the old rows before new data arrives.
        mItemBridgeAdapter.notifyDataSetChanged();
        mTemplateDataAdapter.clear();
        // Reset数据请求器状态
        mDataPullController.reset();
    }

    @Override
    public void getModulesData(BaseModuleBean module) {
        // The spinner stops on both the error path and the success path.
        stopLoadingAnim();
        List<ModuleBean> modules = module.getList();
        // A null or empty list shows the error text and leaves existing rows untouched.
        if (modules == null || modules.size() == 0) {
            showErrorInfo();
            return;
        }
        hideErrorInfo();
        mImageLoad.load(mImageView, module.getBackgroundUrl(), null);
        // 自己添加一个标题Bean
        ModuleBean titleBean = new ModuleBean();
        titleBean.setTemplateId("recommend_head");
        titleBean.setTitle(module.getTabName());
        // Inserted at index 0 so the header precedes every module row.
        mRowsAdapter.add(0, titleBean);
        // Hidden modules are removed from the list in place before it is handed on, so they never
        // become rows.
        filter(modules);
        mDataPullController.addModules(modules);
    }

    @Override
    public void getModulesDetailData(String moduleId, List<ModuleDetailBean> modules, boolean isNeedReload) {
        // Null data with the reload flag asks for the same module's detail again; in every other
        // case the request is marked complete and the list is passed to the data adapter.
        if (modules == null && isNeedReload) {
            // 数据异常，需要重新加载
            mDataPullController.requestDetail(moduleId);
            return;
        } else {
            mDataPullController.completeDetail(moduleId);
            mTemplateDataAdapter.updateDetail(moduleId, modules);
        }
    }

    @Override
    public void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Example: focus moving from A to B scales A back to 1, scales B to 1.13 and remembers B;
        // if oldFocus is null, the remembered view is scaled back instead.
        mMainEffectBridge.scaleNormal((oldFocus == null ? mOldFocusView : oldFocus), 1, 1);
        mMainEffectBridge.scaleFocus(newFocus, 1.13F, 1.13F);
        mOldFocusView = newFocus;
    }

    private void startLoadingAnim() {
        if (mLoadingView != null && mLoadingAnim != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingAnim.start();
        }
    }

    private void stopLoadingAnim() {
        if (mLoadingView != null && mLoadingAnim != null) {
            mLoadingAnim.stop();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    private void filter(List<ModuleBean> modules) {
        Iterator<ModuleBean> iterator = modules.iterator();
        while (iterator.hasNext()) {
            ModuleBean bean = iterator.next();
            // Only a hide value of 1 removes a module; removing through the iterator avoids a
            // concurrent modification error.
            if (bean.getHide() == 1){
                iterator.remove();
            }

        }
    }

    private void showErrorInfo() {
        // The stub is inflated once; if inflation throws, the error is swallowed and no text is
        // shown.
        if (mTvErrorInfo == null) {
            try {
                mTvErrorInfo = (TextView) mViewStub.inflate();
            } catch (Exception e) {
            }
        }
        if (mTvErrorInfo != null) {
            if (mTvErrorInfo.getVisibility() == View.GONE) {
                mTvErrorInfo.setVisibility(View.VISIBLE);
            }
            try {
                // A connected network shows the server error text, a disconnected one the load
                // error description, and an exception in the check falls back to the server error
                // text.
                boolean netConnect = SystemUtil.isNetworkConnected(ApplicationInfo.getContext());
                if (netConnect) {
                    mTvErrorInfo.setText(getString(R.string.request_server_error));
                } else {
                    mTvErrorInfo.setText(getString(R.string.module_load_error_desc));
                }
            } catch (Exception e) {
                mTvErrorInfo.setText(getString(R.string.request_server_error));
            }
        }
    }

    private void hideErrorInfo() {
        if (mTvErrorInfo != null && mTvErrorInfo.getVisibility() == View.VISIBLE) {
            mTvErrorInfo.setVisibility(View.GONE);
        }
    }

    private void hideMainBackground() {
        // Fades from 1 to 0 over DURATION, handing each value to the update listener; calling
        // start while it runs restarts it.
        if (mImageHideAnimator == null) {
            mImageHideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
            mImageHideAnimator.setDuration(DURATION);
            mImageHideAnimator.addUpdateListener(new HideAnimatorListener(this));
        }
        mImageHideAnimator.start();
    }

    private void showMainBackground() {
        if (mImageShowAnimator == null) {
            // The reverse fade, from 0 to 1 over the same duration.
            mImageShowAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
            mImageShowAnimator.setDuration(DURATION);
            mImageShowAnimator.addUpdateListener(new ShowAnimatorListener(this));
        }
        mImageShowAnimator.start();
    }

    private void releaseAnimator(ValueAnimator animator) {
        if (animator != null) {
            // Listeners are removed before cancel so no further updates reach this activity.
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
    }

    private void clearImage() {
        if (mVerticalGridView != null) {
            // Only children that are TemplateChildHost instances are recycled; other children are
            // skipped.
            int count = mVerticalGridView.getChildCount();
            for (int i = 0; i < count; i++) {
                if (mVerticalGridView.getChildAt(i) instanceof TemplateChildHost) {
                    TemplateChildHost item = (TemplateChildHost) mVerticalGridView.getChildAt(i);
                    if (item != null) {
                        item.viewRecycler();
                    }
                }
            }
        }
    }

    private void resumeImage() {
        if (mVerticalGridView != null) {
            int count = mVerticalGridView.getChildCount();
            // Mirrors clearImage but asks each visible host to reload its child images.
            for (int i = 0; i < count; i++) {
                if (mVerticalGridView.getChildAt(i) instanceof TemplateChildHost) {
                    TemplateChildHost item = (TemplateChildHost) mVerticalGridView.getChildAt(i);
                    if (item != null) {
                        item.refreshChildImage();
                    }
                }
            }
        }
    }

}
