/*
 * Shows one launcher Page inside a PageScrollView, taking the page and its index from the fragment
 * arguments. The root view is inflated once and reused, being detached from any old parent
 * whenever the view is recreated. Each onCreateView starts a worker HandlerThread, which
 * onDestroyView quits; on it WorkHandler recycles item bitmaps only while mShowingSelf, a volatile
 * flag set by onInstantiateView and cleared by onDestroyItemView, is false. Two flags are left for
 * later calls to consume: replacePage sets mIsReplace, which makes the next checkPage set the page
 * even when it is unchanged, and requestFocus sets mAutoFocus, which onCreateView or replacePage
 * turns into a delayed focus request.
 */
package com.alvilin.launcher.metro;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.base.setting.ApplicationInfo;
import com.alvilin.launcher.metro.view.PageScrollView;
import com.alvilin.launcher.model.Item;
import com.alvilin.launcher.model.ItemData;
import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.List;

public class MetroFragment extends Fragment {

    private final String TAG = "MetroFragment";
    private final int MSG_RECYCLE_BITMAPS = 1;
    private final String UN_DESTORY_LABEL = "影视";

    private Page mPageData;
    private int mIndex = -1;
    private PageScrollView mPageScrollView;
    private View mRootView;
    private boolean mAutoFocus = false;
    private boolean mIsReplace = false;

    private WorkHandler mWorkHandler;
    private Handler handler;

    private HandlerThread mWorkThread;

    /**
     * Written on the UI thread and read on the worker thread, hence volatile.
     */
    private volatile boolean mShowingSelf = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.metro_layout, container, false);
        }
        // A reused root may still be attached to the previous container, and adding a view that
        // has a parent would throw.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeAllViews();
        }
        mPageScrollView = (PageScrollView) (mRootView.findViewById(R.id.page_scrollview));

        mPageData = (Page) getArguments().getParcelable("page");
        mIndex = getArguments().getInt("index");
        Log.d(TAG, "onCreateView~~~~~~~~" + mPageData.label);
        mPageScrollView.setPage(mPageData);
        mPageScrollView.setCurrentIndex(mIndex);

        mWorkThread = new HandlerThread("WorkThread");
        mWorkThread.start();
        mWorkHandler = new WorkHandler(mWorkThread.getLooper());
        handler = new Handler();
        // Consumes a focus request made by requestFocus before the view existed; the 100 ms delay
        // lets the new view attach first.
        if (mAutoFocus) {
            mAutoFocus = false;
            handler.postDelayed(new Runnable() {

                @Override
                public final void run() {
                    if (mPageScrollView != null) {
                        mPageScrollView.requestFocus();
                    }
                }
            }, 100);
        }
        return mRootView;
    }

    private final class WorkHandler extends Handler {

        public WorkHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECYCLE_BITMAPS:
                    if (mPageData != null) {
                        for (ItemData item : mPageData.getItemDataList()) {
                            // Checked per item, so recycling stops partway if the page is shown
                            // again during the loop.
                            if (!mShowingSelf) {
                                item.recycleBitmap(ApplicationInfo.sContext);
                            }
                        }
                    }
                    break;
            }
        }
    };

    public void onInstantiateView() {
        Log.d(TAG, "onInstantiateView~~~~~~~~" + (mPageData == null ? "" : mPageData.label));
        // Set before the views are created so the worker thread stops recycling bitmaps this page
        // is about to use.
        mShowingSelf = true;
        if (mPageData != null) {
            for (ItemData item : mPageData.getItemDataList()) {
                item.createView(getActivity());
            }
        }
    }

    public void onDestroyItemView() {
        Log.d(TAG, "onDestroyItemView~~~~~~~~" + mPageData.label);
        mShowingSelf = false;
        for (ItemData item : mPageData.getItemDataList()) {
            item.resetBackgroundBitmap();
        }
    }

    public void resetLastIndex() {
        if (mPageScrollView != null) {
            mPageScrollView.resetLastIndex(false);
        }
    }

    public void checkPage(Page d) {
        if (mPageScrollView != null) {
            mPageScrollView.resetLastIndex(true);
        }
        // In replace mode the given page is always pushed to the view, even if equal or null,
        // while a null d leaves mPageData as it was.
        if (mIsReplace) {
            mIsReplace = false;
            if (d != null) {
                mPageData = d;
            }
            mPageScrollView.setPage(d);
        } else {
            // Otherwise the view is updated only when there is no current data or d is non-null
            // and different.
            if (mPageData == null || (d != null && !mPageData.equals(d))) {
                mPageData = d;
                mPageScrollView.setPage(d);
            }
        }
    }

    public void replacePage(Page d) {
        // Invalid or null pages are ignored; a valid one arms mIsReplace so the next checkPage
        // re-sets the page.
        if (d != null && d.isValid()) {
            mIsReplace = true;
            if (!mPageData.equals(d)) {
                mPageData = d;
                mPageScrollView.setPage(d);
            }
        }
    }

    /**
     * 是否仅推荐位发生改变
     * 
     * @param second 新的页面数据
     * @return true or false
     */
    public boolean checkOnlyRecommendChanged(Page second) {
        boolean isOnlyRecommendChanged = false;
        try {
            List<Item> itemsFirst = mPageData.getItems();
            List<Item> itemsSecond = second.getItems();
            boolean isRecommendEqual = true;
            boolean isOtherRecordEqual = true;
            // Only indices of the current page are compared, and index 1 is the recommend slot:
            // [A,B,C] against [A,X,C] gives true, and against [A,X,D] gives false.
            for (int i = 0; i < itemsFirst.size(); i++) {
                boolean isEqual = itemsFirst.get(i).equals(itemsSecond.get(i));
                if (i == 1) { // recommend item
                    isRecommendEqual = isEqual;
                } else {
                    if (!isEqual) {
                        isOtherRecordEqual = false;
                    }
                }
            }
            if (isOtherRecordEqual && !isRecommendEqual) {
                isOnlyRecommendChanged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isOnlyRecommendChanged;
    }

    public void replacePage(boolean willReplace, Page second) {
        mIsReplace = willReplace;
        try {
            if (!mPageData.equals(second)) {
                Log.d(TAG, "replacePage~~~~~~~~" + mPageData.label);
                if (willReplace) {
                    mPageData = second;
                    mPageScrollView.setPage(second);
                } else {
                    // When not replacing, a pending focus request is served instead; if the pages
                    // are equal, the request stays pending.
                    if (mAutoFocus) {
                        mAutoFocus = false;
                        handler.postDelayed(new Runnable() {

                            @Override
                            public final void run() {
                                mPageScrollView.requestFocus();
                            }
                        }, 100);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume~~~~~~~~" + mPageData.label);
        if (mPageScrollView != null && mPageData != null) {
            // Re-applies the current page and refreshes the scroll position each time the fragment
            // resumes.
            mPageScrollView.setPage(mPageData);
            mPageScrollView.updateScroll(true, false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy~~~~~~~~" + mPageData.label);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mWorkThread != null) {
            // The worker thread is tied to this view's life; a new one is started by the next
            // onCreateView.
            mWorkThread.quit();
        }
        Log.d(TAG, "onDestroyView~~~~~~~~" + mPageData.label);
        if (mPageScrollView != null) {
            mPageScrollView.resetPage();
        }
    }

    public void scrollToLeft() {
        mPageScrollView.smoothScrollTo(0, 0);
    }

    public void requestFocus() {
        // Only sets the flag; focus is requested later by onCreateView or replacePage.
        mAutoFocus = true;
    }
}
