/*
 * Lists the user's pay-per-program purchases in a two-column grid and opens a program's info
 * screen when an entry is clicked. The rows adapter always begins with a title string and an empty
 * header, so history items start at index 2 and getItemCount subtracts those two rows. Each
 * onResume asks a TvodController for the voucher history. The reply is compared with the current
 * list and turned into one of four messages, which HistoryHandler applies to the loading view, the
 * error text and the rows. Fast and normal scrolls are reported to a LoadStrategyManager whose
 * listener is this activity.
 */
package com.alvilin.livevideo;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.leanback.widget.ArrayObjectAdapter;
import androidx.leanback.widget.VerticalGridView;
import androidx.recyclerview.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvilin.account.AccountUtil;
import com.alvilin.account.VideoAccountCenter;
import com.alvilin.common.entity.livevideo.VoucherHistoryItem;
import com.alvilin.common.entity.livevideo.VoucherHistoryResult;
import com.alvilin.common.focus.BaseGlobalFocusChange;
import com.alvilin.common.util.ProgramUtil;
import com.alvilin.launcher.newui.BaseListActivity;
import com.alvilin.launcher.newui.controller.PreLoadController;
import com.alvilin.launcher.newui.image.GlideImageLoader;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.launcher.newui.strategy.LoadImageListener;
import com.alvilin.launcher.newui.strategy.LoadStrategyManager;
import com.alvilin.livevideo.adapter.ImageBridgeAdapter;
import com.alvilin.livevideo.adapter.VoucherHistoryPresenter;
import com.alvilin.livevideo.tvod.TvodController;
import com.alvilin.livevideo.tvod.VoucherHistoryListener;
import com.alvilin.livevideo.widget.TvodHistoryItem;

import java.util.List;

public class TvodHistoryActivity extends BaseListActivity implements View.OnClickListener, VoucherHistoryListener, LoadImageListener {

    /**
     * Codes read by HistoryHandler: first list shown, failure with nothing shown, empty history,
     * and a list that differs from the one shown.
     */
    private static final int MSG_LOAD_DATA_SUCCESS = 0;
    private static final int MSG_LOAD_DATA_FAIL = 1;
    private static final int MSG_LOAD_DATA_EMPTY = 2;
    private static final int MSG_LOAD_DATA_CHANGED = 3;
    VerticalGridView mVerticalGridView;
    ArrayObjectAdapter mRowsAdapter;
    LoadStrategyManager mImageLoadStrategy;
    private View mMain;
    private TextView mTvError;
    private ImageView mLoadingView;
    private AnimationDrawable mLoadingAnim;
    private ImageBridgeAdapter mItemBridgeAdapter;
    private ImageLoadManager mImageLoad;
    private TvodController mTvodAPIController;
    /**
     * The list last handed to HistoryHandler; each new reply is compared with it item by item.
     */
    private List<VoucherHistoryItem> mData;

    private Handler mHandler;

    final int getItemCount() {
        // A null adapter gives 0. Right after onCreate the adapter holds only the two header rows,
        // so the result is also 0. Five history items make the size 7 and the result 5.
        return mRowsAdapter == null ? 0 : mRowsAdapter.size() - 2;
    }

    private void initImageLoadStrategy(int strategytype) {
        // Created once and reused; the strategy type and listener are set again on each call.
        if (mImageLoadStrategy == null) {
            mImageLoadStrategy = new LoadStrategyManager();
        }
        mImageLoadStrategy.setStrategyType(strategytype);
        mImageLoadStrategy.setListener(this);
    }

    private void resumeImage() {
        if (mVerticalGridView != null) {
            // Only children currently attached to the grid are refreshed, and only those that are
            // TvodHistoryItem views.
            int childCount = mVerticalGridView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (mVerticalGridView.getChildAt(i) instanceof TvodHistoryItem) {
                    TvodHistoryItem item = (TvodHistoryItem) mVerticalGridView.getChildAt(i);
                    if (item != null) {
                        item.refreshImage();
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {

        // The clicked view's adapter position indexes mRowsAdapter directly. cid must parse as an
        // int or parseInt throws, and an empty album id is passed.
        int position = mVerticalGridView.getLayoutManager().getPosition(v);
        if (mRowsAdapter != null && position < mRowsAdapter.size()) {
            VoucherHistoryItem item = (VoucherHistoryItem) mRowsAdapter.get(position);
            if (item != null) {
                String cid = item.cid;
                String album_id = "";
                ProgramUtil.openProgramInfoActivity(this,
                        Integer.parseInt(cid), item.programId, item.poster,
                        item.title, album_id);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voucher_history_layout);

        mMain = findViewById(R.id.main);
        mLoadingView = (ImageView) findViewById(R.id.loading_view);
        mTvError = (TextView) findViewById(R.id.error_text_view);
        Drawable loadingDrawable = mLoadingView.getDrawable();
        if (loadingDrawable instanceof AnimationDrawable) {
            mLoadingAnim = (AnimationDrawable) loadingDrawable;
        }

        mVerticalGridView = (VerticalGridView) findViewById(R.id.vertical_grid_view);
        // In touch mode with no login required, a standard two-column GridLayoutManager replaces
        // the grid's default layout manager.
        if (mMain.isInTouchMode() && !AccountUtil.isLoginRequired()) {
            GridLayoutManager linearLayoutManager =
                    new GridLayoutManager(this, 2);
            mVerticalGridView.setLayoutManager(linearLayoutManager);
        }

        mVerticalGridView.setNumColumns(2);

        mVerticalGridView.setClipChildren(false);
        mVerticalGridView.setClipToPadding(false);
        // Items are aligned at 50 percent of their height. A cache size of 0 and no item animator
        // make rows scrolled back into view rebind without animation.
        mVerticalGridView.setItemAlignmentOffsetPercent(50);
        mVerticalGridView.setHasFixedSize(true);
        mVerticalGridView.setNestedScrollingEnabled(false);
        mVerticalGridView.setItemAnimator(null);
        mVerticalGridView.setItemViewCacheSize(0);

        mVerticalGridView.setOnKeyInterceptListener(new KeyInterceptListener(this));

        mMain.getViewTreeObserver().addOnGlobalFocusChangeListener(
                new BaseGlobalFocusChange(mVerticalGridView));

        mImageLoad = new ImageLoadManager(new GlideImageLoader(this, 1));
        VoucherHistoryPresenter dualPresent = new VoucherHistoryPresenter(
                mImageLoad, this);

        mRowsAdapter = new ArrayObjectAdapter(dualPresent);
        mItemBridgeAdapter = new ImageBridgeAdapter(mImageLoad, mRowsAdapter);

        // The strategy type comes from PreLoadController's selected index.
        initImageLoadStrategy(PreLoadController.getInstance().getSelectedIndex());
        mItemBridgeAdapter.setItemListener(new ItemSelectListener(this));

        mVerticalGridView.setOnScrollListener(mItemBridgeAdapter.createScrollListener(4, 2));

        mVerticalGridView.setAdapter(mItemBridgeAdapter);

        // These two rows must stay at indices 0 and 1, because data is inserted at 2 and
        // getItemCount subtracts 2.
        mRowsAdapter.add("单片付费记录");
        // add header
        mRowsAdapter.add("");
        // Created here on the main thread, so the handler runs on the main looper.
        mHandler = new HistoryHandler();
        mLoadingAnim.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops any outstanding history request made by the controller.
        if (mTvodAPIController != null) {
            mTvodAPIController.cancelRequests();
        }
    }

    @Override
    public void onFastScrollListener() {
        // Both scroll callbacks pass a type code to the strategy manager, whose listener is this
        // activity.
        mImageLoadStrategy.dispatchScrollStart(1);
    }

    @Override
    public void onLoadImagePause() {
        if (mImageLoad != null) {
            mImageLoad.setEnabled(false);
        }
    }

    @Override
    public void onLoadImageResume() {
        // Loading is re-enabled before visible items are refreshed, so images skipped while
        // loading was paused get loaded.
        if (mImageLoad != null) {
            mImageLoad.setEnabled(true);
        }
        resumeImage();
    }

    @Override
    public void onNormalScrollListener() {
        mImageLoadStrategy.dispatchScrollStart(0);
    }

    @Override
    public void onRequestVoucherHistoryInfoListener(VoucherHistoryResult result) {
        // A failed reply shows the error only when no history is on screen; rows already shown are
        // kept.
        if (result == null) {
            if (getItemCount() == 0) {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
            }
            return;
        }

        List<VoucherHistoryItem> items = result.getHistoryItems();
        if (items == null) {
            if (getItemCount() == 0) {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_FAIL);
            }
        } else if (items.size() == 0) {
            if (getItemCount() == 0) {
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_EMPTY);
            }
        } else {
            // On the first non-empty reply the list is stored, and the handler inserts it after
            // the header rows.
            if (getItemCount() == 0) {
                mData = items;
                mHandler.sendEmptyMessage(MSG_LOAD_DATA_SUCCESS);
            } else {
                // With the same size, items are compared pairwise with equals, and the first
                // mismatch replaces mData and posts one change message. For example, with [A, B]
                // shown, a reply of [A, C] posts a change at index 1, while [A, B] returns with no
                // message.
                if (items.size() == getItemCount()) {
                    boolean sameFlag = true;
                    for (int index = 0; index < items.size(); index++) {
                        if (!mData.get(index).equals(items.get(index))) {
                            mData = items;
                            mHandler.sendEmptyMessage(MSG_LOAD_DATA_CHANGED);
                            sameFlag = false;
                            break;
                        }
                    }
                    if (sameFlag) {
                        return;
                    }
                } else {
                    // A different size always replaces the list, for example 3 items shown and 4
                    // received.
                    mData = items;
                    mHandler.sendEmptyMessage(MSG_LOAD_DATA_CHANGED);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen stays open only when isLoginExpired returns true. Each resume re-requests the
        // history, so the list is refreshed after the user returns to this screen.
        if (!VideoAccountCenter.isLoginExpired()) {
            finish();
        } else {
            if (mTvodAPIController == null) {
                mTvodAPIController = new TvodController();
            }
            mTvodAPIController.setVoucherHistoryListener(this);
            mTvodAPIController.requestVoucherHistory();
        }
    }

    /**
     * Handles load results on the main thread. Each case hides the loading view and stops its
     * animation, then shows the error text or updates the rows from mData.
     */
    @SuppressLint("HandlerLeak")
    private class HistoryHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA_SUCCESS:
                    mLoadingView.setVisibility(View.GONE);
                    mLoadingAnim.stop();
                    mTvError.setVisibility(View.GONE);
                    // Inserts after the title and header rows at indices 0 and 1.
                    mRowsAdapter.addAll(2, TvodHistoryActivity.this.mData);
                    break;
                case MSG_LOAD_DATA_FAIL:
                    mLoadingView.setVisibility(View.GONE);
                    mLoadingAnim.stop();
                    mTvError.setVisibility(View.VISIBLE);
                    mTvError.setText(getResources().getString(R.string.network_get_data_failed));
                    break;
                case MSG_LOAD_DATA_EMPTY:
                    mLoadingView.setVisibility(View.GONE);
                    mLoadingAnim.stop();
                    mTvError.setVisibility(View.VISIBLE);
                    mTvError.setText("您还没有购买过影片");
                    break;
                case MSG_LOAD_DATA_CHANGED:
                    mLoadingView.setVisibility(View.GONE);
                    mLoadingAnim.stop();
                    // Removes every data row past the two headers, then inserts the new list. For
                    // example, with 3 rows shown the size is 5, and removeItems(2, 3) clears all
                    // of them.
                    mRowsAdapter.removeItems(2, mRowsAdapter.size() - 2);
                    mRowsAdapter.addAll(2, TvodHistoryActivity.this.mData);
                    break;
                default:
                    break;
            }
        }
    }
}
