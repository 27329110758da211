/*
 * Row of three recommended program items whose focus is tracked by hand under D-pad keys.
 * mCurrFocus holds the focused child index, or -1 once focus has left the row. On key-up with no
 * tracked focus, the row refocuses mReFocus or else the first item. Clicks on each item's title
 * image carry the index in a tag, and that index selects the matching Video from mDatas. Two calls
 * control visibility. setScrollVisible records a flag that setVisible honours, and every hide,
 * plus a show through setScrollVisible, is reported to the visibility listener.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alvilin.common.api.impl.types.Video;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.program.view.ProgramRecommendItem;

import shared.util.text.helper.LogHelper;

import java.util.List;

/**
 * 节目单-推荐节目
 *
 */
public class ProgramTopRecommendView extends LinearLayout implements View.OnClickListener{

    private static final String TAG = "ProgramTopRecommendView";
    private ProgramRecommendItem item1;
    private List<Video> mDatas;
    /**
     * -1 means no child is tracked as focused. mReFocus uses the same sentinel for "no preferred
     * child".
     */
    private int mCurrFocus = -1;
    private int mReFocus = -1;
    /**
     * Gate for setVisible(true). While this is false, the row stays hidden whatever setVisible is
     * asked.
     */
    private boolean mIsScrollVisible = true;
    private OnRecommendItemClickListener mRecommendItemClickListener = null;
    private OnRecommendStateListener mRecommendStateListener = null;
    private OnRecommendVisibilityListener mVisibleListener;

    public ProgramTopRecommendView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgramTopRecommendView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramTopRecommendView(Context context) {
        super(context);
    }

    private void notifyRecommendVisibility(int visibility, List<Video> data) {
        if (mVisibleListener != null) {
            mVisibleListener.onRecommendVisibility(visibility, data);
        }
    }

    public void collectRecommendPV() {
        if (getVisibility() == View.VISIBLE) {
            notifyRecommendVisibility(View.VISIBLE, mDatas);
        }
    }

    /**
     * 全局获取按键操作，用于判断焦点是否超出左右焦点范围，如果超出范围，则焦点
     * 不做处理，直接跳出
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent ev) {
        int code = ev.getKeyCode();
        if (ev.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("ProgramScorllView", "ProgramFetcherView        dispatchKeyEvent~~~~~~~~~~~~~ ACTION_DOWN ");
            if (code == KeyEvent.KEYCODE_DPAD_LEFT) {
                // The key is consumed when the left neighbour exists. From index 0,
                // focus2Index(-1) fails, so tracking resets and the key goes on to super, letting
                // focus leave the row.
                if (focus2Index(mCurrFocus - 1)) {
                    return true;
                }
                mCurrFocus = -1;
                mReFocus = -1;
            } else if (code == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // At the last child the index is out of range, so the key passes on to super
                // without resetting mCurrFocus.
                if (focus2Index(mCurrFocus + 1)) {
                    return true;
                }
            } else if (code == KeyEvent.KEYCODE_DPAD_DOWN) {
                // 抛出向下事件
                if(mRecommendStateListener != null && mRecommendStateListener.onDownLeave(mCurrFocus)){
                    return true;
                }
                mCurrFocus = -1;
                mReFocus = -1;
            }
        } else if (ev.getAction() == KeyEvent.ACTION_UP ) {
            // Any key-up arriving while nothing is tracked pulls focus back into the row. The
            // remembered index is used when it is within the child count, and the first item is
            // used otherwise.
            if (mCurrFocus == -1) {
                if (mReFocus != -1 && mReFocus < getChildCount()) {
                    ((ProgramRecommendItem) this.getChildAt(mReFocus))
                            .requestImageFocus();
                    mCurrFocus = mReFocus;
                } else if (item1 != null) {
                    item1.requestImageFocus();
                    mCurrFocus = 0;
                }
            }
        }
        return super.dispatchKeyEvent(ev);
    }

    public boolean focus2Index(int index) {
        // Accepts indexes 0 to childCount-1. Every child is cast to ProgramRecommendItem, so the
        // row may hold only that type.
        if (index < getChildCount() && index >= 0) {
            ((ProgramRecommendItem) this.getChildAt(index))
                    .requestImageFocus();
            mCurrFocus = index;
            return true;
        }
        return false;
    }

    public boolean hasData() {
        // True only for a non-null, non-empty list.
        return mDatas != null && mDatas.size() > 0;
    }

    @Override
    public void onClick(View v) {
        if (mRecommendItemClickListener == null) {
            return;
        }

        // 读取被点击Item的Index
        int position = 0;
        try {
            // A missing or non-Integer tag is caught, and the position stays 0.
            position = (Integer) v.getTag();
        } catch (Exception ex) {
        }

        LogHelper.log("ProgramFetcherView~~~ position = ", position, "ProgramScrollView");

        // 根据保存在Item Tag中的索引，获取对应的数据
        Video data = null;
        // When the list is shorter than the position, data is null and the listener is still
        // called.
        if (mDatas != null && mDatas.size() > position) {
            data = mDatas.get(position);
        }

        mRecommendItemClickListener.onClick(this, v, position, data);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        item1 = (ProgramRecommendItem) this.findViewById(R.id.recommend_item1);
        ProgramRecommendItem item2 = (ProgramRecommendItem) this.findViewById(R.id.recommend_item2);
        ProgramRecommendItem item3 = (ProgramRecommendItem) this.findViewById(R.id.recommend_item3);
        RelativeLayout mRecommendImg1 = (RelativeLayout) item1
                .findViewById(R.id.recommend_title_img);
        // Tags 0, 1 and 2 must match child order, because setData and focus2Index address items
        // with getChildAt of the same index.
        mRecommendImg1.setTag(0);

        RelativeLayout mRecommendImg2 = (RelativeLayout) item2
                .findViewById(R.id.recommend_title_img);
        mRecommendImg2.setTag(1);
        RelativeLayout mRecommendImg3 = (RelativeLayout) item3
                .findViewById(R.id.recommend_title_img);
        mRecommendImg3.setTag(2);

        mRecommendImg1.setOnClickListener(this);
        mRecommendImg2.setOnClickListener(this);
        mRecommendImg3.setOnClickListener(this);
    }

    public boolean setData(List<Video> datas) {
        Log.i(TAG,"----开始更新数据-->");
        // Passing the same list instance again returns false and does not refresh, even if its
        // contents changed.
        if (datas == null || datas == mDatas) {
            return false;
        }
        Log.i(TAG,"------>");
        try {
            mDatas = datas;
            // The list must hold at least as many entries as there are children. A shorter list
            // ends in the catch and returns false, with mDatas already replaced and the earlier
            // children already updated.
            int size = getChildCount();
            for (int i = 0; i < size; i++) {
                Video vd = datas.get(i);
                // A null entry leaves that child showing its previous data.
                if (vd == null) {
                    continue;
                }
                // 设置item的数据
                ProgramRecommendItem item = (ProgramRecommendItem) getChildAt(i);
                item.setItemData(vd);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void setReFocus(int index) {
        // Read on the next key-up while mCurrFocus is -1. An index out of range falls back to the
        // first item.
        mReFocus = index;
    }

    /**
     * 注册Item被点击事件监听器
     *
     * @param listener
     */
    public void setRecommendItemClickListener(OnRecommendItemClickListener listener) {
        mRecommendItemClickListener = listener;
    }

    /**
     * 注册Recommend状态监听器
     */
    public void setRecommendStateListener(OnRecommendStateListener listener) {
        mRecommendStateListener = listener;
    }

    public void setRecommendVisibleListener(OnRecommendVisibilityListener listener) {
        mVisibleListener = listener;
    }

    /**
     * 设置节目单中，推荐节目单的可见性
     */
    public void setScrollVisible(boolean isVisible) {
        mIsScrollVisible = isVisible;
        if (mIsScrollVisible) {
            try {
                // Showing also needs non-empty data, and no visibility event is sent when there is
                // none.
                if (mDatas != null && mDatas.size() > 0) {
                    ProgramTopRecommendView.this.setVisibility(View.VISIBLE);
                    notifyRecommendVisibility(View.VISIBLE, mDatas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ProgramTopRecommendView.this.setVisibility(View.GONE);
            // Notified even when mDatas is null, so listeners can receive a null list.
            notifyRecommendVisibility(View.GONE, mDatas);
        }
    }

    public void setVisible(boolean visible) {
        if (visible) {
            // Showing through this path sends no visibility event, unlike setScrollVisible.
            if( mIsScrollVisible ) {
                ProgramTopRecommendView.this.setVisibility(View.VISIBLE);
            }
        } else {
            ProgramTopRecommendView.this.setVisibility(View.GONE);
            notifyRecommendVisibility(View.GONE, mDatas);
        }
    }

    /**
     * 监听Item被点击
     */
    public interface OnRecommendItemClickListener {
        /**
         * @param parent
         *            父布局View
         * @param view
         *            点击的view
         * @param position
         *            在父布局View中索引
         * @param data
         *            点击view对应的数据
         */
        void onClick(ViewGroup parent, View view, int position, Video data);
    }

    /**
     * A true return from onDownLeave consumes the DOWN key and keeps the current focus index.
     */
    public interface OnRecommendStateListener {
        /**
         * 焦点移动到最下部
         *
         * @param index
         *            焦点移动下部时获取焦点的对象Index
         * @return true/false
         */
        boolean onDownLeave(int index);
    }


    public interface OnRecommendVisibilityListener {
        /**
         * visibility is View.VISIBLE or View.GONE, and videos may be null.
         */
        void onRecommendVisibility(int visibility, List<Video> videos);
    }
}
