/*
 * Shows up to six actor search results in fixed item slots declared in the layout, and turns the
 * last slot into a "more" entry when there are more results than slots. After inflation the slots
 * are looked up by id, linked for left and right focus movement, and given this view as their
 * click handler. setData fills or hides slots and counts the visible ones, and
 * getFocusableIdByIndex uses that count to clamp focus targets. Clicks reach the ItemClickListener
 * either as an item click with slot index and id or as a more click.
 */
package com.alvilin.livevideo.widget;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.alvilin.common.api.impl.types.ActorSearchResult;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示搜索结果中的演员列表。
 *
 * @see ActorSearchItemView
 */
public class HorizontalEllipsisControlView extends ScaleLayoutParamsLinearLayout
        implements android.view.View.OnClickListener {
    private static final String TAG ="HorizontalEllipsisControlView";
    /**
     * Slot order here sets both the list index and the left-to-right focus chain. The layout must
     * contain an ActorSearchItemView for each id, since createView dereferences every lookup.
     */
    private int[] ITEM_ID = {R.id.iv_item1, R.id.iv_item2, R.id.iv_item3,
            R.id.iv_item4, R.id.iv_item5, R.id.iv_item6};
    
    private ArrayList<ActorSearchItemView> mItemViews
            = new ArrayList<ActorSearchItemView>();
    private List<ActorSearchResult> mData;
    private ItemClickListener mOnItemClickListener;
    private ActorSearchItemView mItemForMore;
    /**
     * Number of slots made visible by the last setData, the "more" slot included.
     */
    private int mVisibleCount;

    private AnimatorListenerAdapter mOnAnimatorEndListener = new EllipsisAnimatorEndListener(this);

    private void createView()
    {
        int size = ITEM_ID.length;
        for (int i = 0; i < size; i++)
        {
            ActorSearchItemView view = (ActorSearchItemView) findViewById(ITEM_ID[i]);
            mItemViews.add(view);
            view.setOnClickListener(this);
            view.setOnAnimatorEndListener(mOnAnimatorEndListener);
            if (i > 0) {
                // 增加焦点移动
                RelativeLayout left = mItemViews.get(i - 1);
                left.setNextFocusRightId(view.getId());
                view.setNextFocusLeftId(left.getId());
            }
        }
    }

    public int getDefaultFocusId() {
        return R.id.iv_item1;
    }

    public int getFocusableIdByIndex(int i)
    {
        if (mData == null || mVisibleCount == 0)
        {
            // With no data, or nothing visible, the result is -1.
            return -1;
        } else if (i >= mVisibleCount)
        {
            // Larger indexes clamp to the last visible slot: with 3 visible, index 10 gives
            // iv_item3.
            i = mVisibleCount - 1;
        }
        return ITEM_ID[i];
    }

    public ActorSearchResult getItem(int i) {
        // Indexes outside the stored list give null; setData must have stored a list first.
        return i < 0 || i >= mData.size() ? null : mData.get(i);
    }

    @Override
    public void onClick(View view) {
        // Clicks from views other than the six slots, or made while no listener is set, are
        // ignored.
        if (mOnItemClickListener == null || !mItemViews.contains(view))
        {
            return;
        }
        try
        {
            if (mItemForMore != null && mItemForMore.equals(view))
            {
                mOnItemClickListener.onMoreClick();
            } else
            {
                int position = mItemViews.indexOf(view);
                // The slot's view id is passed as the long id; an exception from the listener is
                // printed and not rethrown.
                int id = ITEM_ID[position];
                mOnItemClickListener.onItemClick(view, position, id);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        createView();
    }

    public void release() {
        for (ActorSearchItemView item : mItemViews) {
            item.release();
        }
    }

    /**
     * 设置搜索到的演员信息。
     *
     * @param data 演员信息。
     */
    public void setData(List<ActorSearchResult> data) {
        // A null or empty list leaves the previous slots, data and counts as they were.
        if (data == null || data.size() == 0) {
            return;
        }

        mItemForMore = null;
        mData = data;
        int dataCount = data.size();
        int size = mItemViews.size();
        mVisibleCount = 0;
        for (int i = 0; i < size; i++) {
            ActorSearchItemView item = mItemViews.get(i);
            if (i < dataCount) {
                ActorSearchResult result = data.get(i);
                item.setVisibility(View.VISIBLE);
                // When results outnumber slots, the last slot shows the ellipsis entry with its
                // result's image instead of a name: 8 results put actors 0 to 4 in slots 1 to 5
                // and the more entry in slot 6, with mVisibleCount 6.
                if (i == size - 1 && size < mData.size()) { // 最后一个作为显示更多选项
                    item.setForEllipsisInfo(result.imageUrl);
                    mItemForMore = item;
                } else {
                    item.setIconUrl(result.imageUrl);
                    item.setHighlightName(result.name, result.keywordStart, result.keywordEnd);
                }
                mVisibleCount = i + 1;
            } else {
                // Unused slots are INVISIBLE rather than GONE, so they keep their space: 3 results
                // leave slots 4 to 6 blank and mVisibleCount at 3.
                item.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setFocusDownId(int id) {
        for (ActorSearchItemView item : mItemViews) {
            // Every slot, visible or not, gets the same down-focus target.
            item.setNextFocusDownId(id);
        }
    }

    public void setOnItemClickListener(ItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
    
    public interface ItemClickListener
    {
        public abstract void onItemClick(View view, int position, long id);
        public abstract void onMoreClick();
    }

    public HorizontalEllipsisControlView(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalEllipsisControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalEllipsisControlView(Context context) {
        super(context);
    }
}
