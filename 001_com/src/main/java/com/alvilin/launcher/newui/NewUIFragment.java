/*
 * Shows one launcher tab as a vertical grid of template rows fed by an ArrayObjectAdapter, with a
 * loading animation and an error stub while no rows exist. The tab id and name come from the
 * arguments in onAttach, and onResponse, onInsertTemplate, onRemoveTemplate and onUpdateTemplate
 * act only when their tabId matches. Visibility drives state: becoming visible starts or stops the
 * loading animation, and becoming hidden hides it and resets row images to defaults. Image loading
 * is paused and resumed through LoadStrategyManager, whose listener callbacks toggle the shared
 * image loader.
 */
package com.alvilin.launcher.newui;

import com.alvilin.launcher.R;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.account.AccountUtil;
import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.base.util.SystemUtil;
import com.alvilin.launcher.newui.bean.BaseModuleBean;
import com.alvilin.launcher.newui.bean.ModuleBean;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.strategy.LoadImageListener;
import com.alvilin.launcher.newui.strategy.LoadStrategyManager;
import com.alvilin.launcher.newui.module.GridVisibleRange;
import com.alvilin.launcher.newui.module.ModuleAdapterImpl;
import com.alvilin.launcher.newui.template.TemplateChildHost;
import com.alvilin.launcher.newui.task.MetroTaskManager;
import app.display.scale.ScaleUtil;

import java.util.List;

public class NewUIFragment extends Fragment implements LoadImageListener {

    private final static String TAG = "NewUIFragment";

    private FrameLayout mMainView;
    private VerticalGridView mVerticalGridView;
    private ModuleAdapterImpl mItemBridgeAdapter;
    private ArrayObjectAdapter mRowsAdapter;

    private ImageView mLoadingView;
	private AnimationDrawable mLoadingAnim;
	private ViewStub mViewStub;
    private TextView mTvErrorInfo;

	private String mTabId;
	private String mTabName;
    LoadStrategyManager mImageLoadStrategy;
    private boolean isViewCreated;
    /**
     * Set when the view is first created; it selects the layout manager and how visible positions
     * are found.
     */
    private boolean isInTouchMode;

    /**
     * Optional pool shared with other grids; it is only set by the pool constructor, otherwise the
     * grid keeps its own.
     */
    private RecyclerView.RecycledViewPool mRecycledViewPool;

    public NewUIFragment() {
    }

	public NewUIFragment(RecyclerView.RecycledViewPool pool) {
        mRecycledViewPool = pool;
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Arguments are required: without them getArguments returns null and this throws.
		mTabId = getArguments().getString("tabId");
		mTabName = getArguments().getString("tabName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    // The view is inflated once and kept in mMainView, so later onCreateView calls reuse it
	    // until destroy clears the field.
	    if (mMainView == null) {
            mMainView = (FrameLayout) inflater.inflate(R.layout.newui_movie_fragment_layout, container, false);
            mVerticalGridView = (VerticalGridView) mMainView.findViewById(R.id.vertical_grid_view);
            if (mRecycledViewPool != null) {
                mVerticalGridView.setRecycledViewPool(mRecycledViewPool);
            }
            // The touch layout applies only to a touch-mode view on a device that is not a TV. It
            // swaps in a LinearLayoutManager and a scaled fixed height, and the position lookups
            // below branch on this flag.
            isInTouchMode = mMainView.isInTouchMode() && !AccountUtil.isTvDevice();
            if (isInTouchMode) {
                mVerticalGridView.setLayoutManager(new LinearLayoutManager(getActivity()));
                ((FrameLayout.LayoutParams)mVerticalGridView.getLayoutParams()).height = ScaleUtil.scale(570);
            }
            mLoadingView = (ImageView) mMainView.findViewById(R.id.loading_view);
	        mViewStub = (ViewStub) mMainView.findViewById(R.id.error_view_stub);
	        Drawable loadingDrawable = mLoadingView.getDrawable();
	        // The animation is only kept when the loading image is an AnimationDrawable; otherwise
	        // starting and stopping it do nothing.
	        if (loadingDrawable instanceof AnimationDrawable) {
                mLoadingAnim = (AnimationDrawable) loadingDrawable;
            }
            initView();
        }
        // Runs on every view creation, so a tab that is already visible shows or hides the loader
        // right away.
        isViewCreated = true;
        checkViewState();
		return mMainView;
	}

	private void initView() {
        // Both adapters take the presenter selector and image loader from the MetroTaskManager
        // singleton; the bridge adapter wraps mRowsAdapter and is what the grid displays.
        mRowsAdapter = new ArrayObjectAdapter(MetroTaskManager.getInstance().getPresenterSelector());
        mItemBridgeAdapter = new ModuleAdapterImpl(MetroTaskManager.getInstance().getImageLoader(), mRowsAdapter);
        mVerticalGridView.setClipChildren(false);
        mVerticalGridView.setClipToPadding(false);
        // Items are aligned at half their height when the grid scrolls to a selection.
        mVerticalGridView.setItemAlignmentOffsetPercent(50f);
        mVerticalGridView.setHasFixedSize(true);
        mVerticalGridView.setNestedScrollingEnabled(false);
        mVerticalGridView.setAdapter(mItemBridgeAdapter);
        mVerticalGridView.setItemAnimator(null);
        mVerticalGridView.setFocusable(false);
        mVerticalGridView.setItemViewCacheSize(0);
        mItemBridgeAdapter.setPresenterMapper(MetroTaskManager.getInstance().getPresenterSelector().getPresenterMapper());
        // 初始化图片加载策略管理器
        initImageLoadStrategy(PreLoadController.getInstance().getSelectedIndex());
        HistoryClickListener listener = new HistoryClickListener(this);
        mItemBridgeAdapter.setScrollListener(listener);
        mVerticalGridView.setOnScrollListener(mItemBridgeAdapter.createScrollListener(12, 2));
        mVerticalGridView.setOnChildSelectedListener(new PlayPresenter(this));
    }

    private void initImageLoadStrategy(int position){
        // The manager is created once and reused; later calls only change the strategy type and
        // register this fragment as listener again.
        if (mImageLoadStrategy == null) {
            mImageLoadStrategy = new LoadStrategyManager();
        }

        mImageLoadStrategy.setStrategyType(position);
        mImageLoadStrategy.setListener(this);
    }

	/**
	 * Releases the loading animation, views, image strategy listener, adapters and grid listeners.
	 * Afterwards mRowsAdapter is null, so the data callbacks return false.
	 */
	public void destroy(){
        Log.i(TAG, "===========destroy=======" + mTabName);
        if (mLoadingAnim != null) {
            mLoadingAnim.stop();
        }
        mLoadingAnim = null;

        if (mMainView != null) {
            mMainView.removeAllViews();
        }
        mMainView = null;

        if (mImageLoadStrategy != null) {
            // The listener is cleared before the manager is dropped, so it no longer calls back
            // into this fragment.
            mImageLoadStrategy.setListener(null);
        }
        mImageLoadStrategy = null;
        listener = null;
        mVerticalGridView.setAdapter(null);
        if (mVerticalGridView != null) {
            mVerticalGridView.setOnChildSelectedListener(null);
            mVerticalGridView.setOnScrollListener(null);
            mVerticalGridView.setRecycledViewPool(null);
            int childCount = mVerticalGridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                mVerticalGridView.removeAllViews();
            }
        }
        if (mItemBridgeAdapter != null) {
            mItemBridgeAdapter.setScrollListener(null);
            mItemBridgeAdapter.release();
        }
        mItemBridgeAdapter = null;
        if (mRowsAdapter != null) {
            mRowsAdapter.clear();
        }
        mRowsAdapter = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // destroy runs on every view destruction and clears mMainView, so the next onCreateView
        // inflates a fresh view and new adapters.
        destroy();
        if (mMainView != null) {
            ((ViewGroup) (mMainView.getParent())).removeView(mMainView);
        }
        isViewCreated = false;
    }

    /**
     * 加载主要数据的时候调用
     * @param resultCode
     * @param tabId
     * @param bean
     * @return
     */
    public boolean onResponse(final String resultCode, final String tabId, BaseModuleBean bean) {
        // Responses for other tabs are ignored; tabId must be non-null or this throws.
        if (!tabId.equals(mTabId)) {
            return false;
        }
        // A tab that is not visible to the user keeps its old rows and reports false.
        if (!getUserVisibleHint()) {
            return false;
        }
        // Empty or missing data ends loading and shows the error stub, whose text depends on
        // connectivity.
        if (bean == null || bean.getList() == null || bean.getList().size() == 0) {
            stopLoadingAnim();
            showErrorInfo();
            return false;
        }
        if (mRowsAdapter == null) {
            return false;
        }
        // Existing rows are cleared first, so a response replaces the tab's content rather than
        // appending to it.
        if (mRowsAdapter.size() > 0) {
            mRowsAdapter.clear();
        }
        stopLoad();
        mRowsAdapter.addAll(0, bean.getList());
        return true;
    }

    /**
     * 有模板刷新的时候调用
     * @param resultCode
     * @param tabId
     * @return
     */
	public boolean onUpdateTemplate(String resultCode, String tabId, int pos){
		if (!tabId.equals(mTabId)){
			return false;
		}

		if (mRowsAdapter == null) {
			return false;
		}
		if (mVerticalGridView == null) {
			return false;
		}
        // Only refresh what are visible area.
        int lastPos = getLastVisablePosition();
        int firstPos = getFirstVisablePosition();
        // Example: with rows 3 to 7 on screen, an update for position 5 redraws that single row,
        // while position 9 is skipped but still returns true.
        if (firstPos <= pos && pos <= lastPos){
            mRowsAdapter.notifyArrayItemRangeChanged(pos, 1);

        }
		return true;
	}

    /**
     * 清理图片
     */
    public void clearImage() {
        // Walks only the attached children, so rows that are not laid out are untouched; each
        // template row swaps to its default image.
        if (mVerticalGridView != null) {
            int count = mVerticalGridView.getChildCount();
            for (int i = 0; i < count; i++) {
                if(mVerticalGridView.getChildAt(i) instanceof TemplateChildHost){
                    TemplateChildHost host = (TemplateChildHost)mVerticalGridView.getChildAt(i);
                    if (host != null) {
                        host.onLoadDefaultImage();
                    }
                }
            }
        }
    }

	/**
     * 刷新画面
     */
    public void resumeImage() {
	    // Mirrors clearImage: each attached template row reloads its real images.
	    if (mVerticalGridView != null) {
            int count = mVerticalGridView.getChildCount();
            for (int i = 0; i < count; i++) {
                if (mVerticalGridView.getChildAt(i) instanceof TemplateChildHost) {
                    TemplateChildHost host = (TemplateChildHost) mVerticalGridView.getChildAt(i);
                    if (host != null) {
                        host.refreshChildImage();
                    }
                }
            }
        }
    }

	/**
     * 刷新数据
     */
    public void resumeData() {
        if (mRowsAdapter == null || mVerticalGridView == null) {
            return;
        }
        int firstPos = getFirstVisablePosition();
        int lastPos = getLastVisablePosition();
        // -1 comes back when there is no grid or, in touch mode, no visible item; then nothing is
        // refreshed.
        if (firstPos == -1) {
            return;
        }
        // Example: first 2 and last 5 notify 4 rows, starting at 2.
        mRowsAdapter.notifyArrayItemRangeChanged(firstPos, lastPos - firstPos + 1);
    }

    protected void stopLoad() {
        hideErrorInfo();
        stopLoadingAnim();
    }

    /**
     * 是否在最顶层
     * @return
     */
    public boolean isLocalTop() {
	    // True only when position 0 is the first visible row; the -1 returned without a grid gives
	    // false.
	    return getFirstVisablePosition() == 0;
    }

    /**
     * 获取第一个可见view的位置
     * @return
     */
    private int getFirstVisablePosition() {
        if (mVerticalGridView == null) {
            return -1;
        }
        int firstPos = -1;
        // Touch mode reads the LinearLayoutManager installed in onCreateView; otherwise
        // GridVisibleRange computes the position from the leanback grid.
        if (isInTouchMode) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mVerticalGridView.getLayoutManager();
            firstPos = linearLayoutManager.findFirstVisibleItemPosition();
        } else {
            firstPos = GridVisibleRange.first(mVerticalGridView);
        }
        return firstPos;
    }

    /**
     * 获取最后一个可见view的位置
     * @return
     */
    private int getLastVisablePosition() {
        if (mVerticalGridView == null) {
            return -1;
        }
        int lastPos = -1;
        if (isInTouchMode) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) mVerticalGridView.getLayoutManager();
            // Touch mode adds 1 to the last visible item position, so callers treat the next row
            // as in range too; for example, items 0 to 3 visible give 4.
            lastPos = linearLayoutManager.findLastVisibleItemPosition() + 1;
        } else {
            lastPos = GridVisibleRange.last(mVerticalGridView);
        }
        return lastPos;
    }

    private void startLoad() {
        startLoadingAnim();
    }

    // 检查当前状态，判断是否需要展示加载动画
    // 1：数据是否有
    // 2：可见性
    private void checkViewState(){
        // Hidden tabs are left as they are; a visible tab starts the loader when it has no rows,
        // and hides the loader and the error stub when it has rows.
        if (!getUserVisibleHint()) {
            return;
        }
        if (hasData()) {
            stopLoad();
        } else {
            startLoad();
        }
    }

    public interface FragmentListener {
        void onSelectListener(int position);
    }

    FragmentListener listener;

    public void setFragmentListener(FragmentListener listener){
        // Only the first listener is kept; later calls are ignored until destroy clears the field.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Showing the tab checks its data again; hiding it hides the loader and error stub and
		// puts row images back to defaults.
		if (isVisibleToUser) {
            checkViewState();

        }else{
            // 缺省页也需要隐藏
            stopLoad();
            // 不在界面时恢复成默认图
            clearImage();
        }
	}

    /**
     * 判断数据是否被加载 GridView中是否有数据
     * @return true 是
     */
	public boolean hasData(){
		return mRowsAdapter != null && mRowsAdapter.size() > 0;
	}

	public View getFirsVisibleView(){
		if (mVerticalGridView != null){
			// Returns the view at adapter position 0 only if it is laid out; the layout manager
			// returns null otherwise.
			return mVerticalGridView.getLayoutManager().findViewByPosition(0);
		}
		return null;
	}

    /**
     * 请求焦点
     */
    public void requestFocus(){
        // Focus goes to the first child inside row 0, and only when that row is laid out and is a
        // template row.
        if (mVerticalGridView != null && mVerticalGridView.getLayoutManager().findViewByPosition(0) != null
            && mVerticalGridView.getLayoutManager().findViewByPosition(0) instanceof TemplateChildHost){
            TemplateChildHost child = (TemplateChildHost) mVerticalGridView.getLayoutManager().findViewByPosition(0);
            child.requestChildFocus(0);
        }
    }

    private void showErrorInfo() {
        // The error view is inflated from the stub on first use; a ViewStub can only be inflated
        // once, so the result is cached in mTvErrorInfo.
        if (mTvErrorInfo == null) {
            try {
                mTvErrorInfo = (TextView) mViewStub.inflate();
            } catch (Exception e) {
                // 非正常流程,不做处理
            }
        }
        if (mTvErrorInfo == null) {
            return;
        }
        // No error is shown while rows exist.
        if (mRowsAdapter != null && mRowsAdapter.size() > 0) {
            return;
        }
        // The stub is made visible only for a visible tab, but its text is set in every case.
        if (getUserVisibleHint() && mTvErrorInfo.getVisibility() == View.GONE) {
            mTvErrorInfo.setVisibility(View.VISIBLE);
        }
        try {
            // Connectivity picks the message: a network error text when offline and a data-load
            // error otherwise. getString throws once the fragment is detached, and that is caught
            // here.
            if (SystemUtil.isNetworkConnected(ApplicationInfo.getContext())) {
                mTvErrorInfo.setText(getString(R.string.error_info_data_load));
            } else {
                mTvErrorInfo.setText(getString(R.string.network_error));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void hideErrorInfo() {
        if (mTvErrorInfo != null && mTvErrorInfo.getVisibility() == View.VISIBLE) {
            mTvErrorInfo.setVisibility(View.GONE);
        }
    }

    private void startLoadingAnim() {
        if (mLoadingView != null && mLoadingAnim != null) {
            // Starting is skipped while the animation runs, so repeated checkViewState calls do
            // not restart it.
            if (!mLoadingAnim.isRunning()) {
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingAnim.start();
            }
        }
    }

    private void stopLoadingAnim() {
        if (mLoadingView != null && mLoadingAnim != null) {
            mLoadingAnim.stop();
            mLoadingView.setVisibility(View.GONE);
        }
    }

    public void loadImageWhenFastScroll(int newState) {
        if (mImageLoadStrategy != null) {
            // Forwards the scroll state to the strategy manager; nothing happens once destroy has
            // cleared it.
            mImageLoadStrategy.dispatchScrollStart(newState);
        }
    }

    public boolean onInsertTemplate(String resultCode, String tabId, List<ModuleBean> data) {
        if (!tabId.equals(mTabId)) {
            return false;
        }
        if (mRowsAdapter == null) {
            return false;
        }
        // New rows are appended after the existing ones.
        mRowsAdapter.addAll(mRowsAdapter.size(), data);
        return true;
    }

    public boolean onRemoveTemplate(String resultCode, String tabId, int start, int count) {
        if (!tabId.equals(mTabId)) {
            return false;
        }
        if (mRowsAdapter == null) {
            return false;
        }
        // Removes count rows starting at start; for example, start 2 and count 3 remove rows 2, 3
        // and 4.
        mRowsAdapter.removeItems(start, count);
        return true;
    }

    // Only stop loading images
    @Override
    public void onLoadImagePause() {
        // Disables the loader held by the MetroTaskManager singleton, which also affects any other
        // user of that loader.
        MetroTaskManager manager = MetroTaskManager.getInstance();
        if (manager.getImageLoader() != null) {
            manager.getImageLoader().setEnabled(false);
        }
    }

    // Only resume downloading images
    @Override
    public void onLoadImageResume() {
        MetroTaskManager manager = MetroTaskManager.getInstance();
        if (manager.getImageLoader() != null) {
            manager.getImageLoader().setEnabled(true);
        }
        // After re-enabling, the attached rows are asked to reload their images.
        resumeImage();
    }

    /**
     * 滚动到顶部
     */
    public void scrollToTop() {
        // Touch mode just scrolls, while the leanback grid selects row 0 and rebinds all items.
        if (isInTouchMode) {
            if (mVerticalGridView != null) {
                mVerticalGridView.scrollToPosition(0);
            }
        } else {
            if (mVerticalGridView != null && mItemBridgeAdapter != null) {
                if (mItemBridgeAdapter.getItemCount() > 0) {
                    // 重置位置状态并刷新
                    mVerticalGridView.setSelectedPosition(0);
                    mItemBridgeAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
