/*
 * Lists bookmark entries for a favorites screen, binding each one to a MyFavorItemView and telling
 * an optional listener whenever a row is bound. The entries live in one list that setItems swaps
 * and removeItem shrinks. getFavorIds and findFirstAvailableIndex read the same list and skip
 * entries without a bookmark.
 */
package com.alvilin.livevideo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvilin.common.widget.RecycleSafeImageView;
import com.alvilin.livevideo.R;
import com.alvilin.livevideo.focus.BookmarkManager.BookmarkItem;
import com.alvilin.livevideo.widget.MyFavorItemView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MyFavorAdapter extends BaseAdapter {

	private ArrayList<BookmarkItem> mItems = new ArrayList<BookmarkItem>();
	private OnItemVisibleListener mListener;
	private LayoutInflater mInflater;

	public MyFavorAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public final void setOnItemVisibleListener(OnItemVisibleListener listener) {
		mListener = listener;
	}

	public final void setItems(ArrayList<BookmarkItem> items) {
		mItems.clear();
		if (items != null) {
			// The given list is kept by reference, not copied.
			mItems = items;
		} else {
			mItems = new ArrayList<BookmarkItem>();
		}
		notifyDataSetInvalidated();
	}

	public final void removeItem(int index) {
		// Out-of-range indexes are ignored, so a bad index neither throws nor triggers a refresh.
		if (index < 0 || index >= getCount()) {
			return;
		}
		mItems.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return mItems.size();
	}

	@Override
	public final Object getItem(int position) {
		if (position < 0 || position >= getCount()) {
			return null;
		}
		return mItems.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Positions double as ids, so after removeItem an id refers to a different item.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// With no parent, the root's layout attributes are not applied; the root is used as a
			// MyFavorItemView below.
			view = mInflater.inflate(R.layout.my_favor_item_view, null);
		}
		
        RecycleSafeImageView mPosterImageView = (RecycleSafeImageView) view.findViewById(R.id.poster);
        // The placeholder is set on every bind before the data, and any error it throws is only
        // printed, so binding goes on.
        try {
            mPosterImageView.setImageResource(R.drawable.artist_program_loading_bg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
		
		MyFavorItemView itemView = (MyFavorItemView)view;
		if (position >= 0 && position < mItems.size()) {
			itemView.setData(mItems.get(position));
			if (mListener != null) {
				// Fires on every bind, including when the same row is rebound after a scroll or
				// notify.
				mListener.onItemVisible(mItems.get(position), position);
			}
		}
		
		return view;
	}

	// Ids of the bookmarked items in [firstIndex, lastIndex); a non-zero position reverses the order.
	public final List<String> getFavorIds(int firstIndex, int lastIndex, int position) {
		List<String> list = new ArrayList<String>();
		// For example, with items 0 to 4 bookmarked at 1 and 3, firstIndex -2 and lastIndex 10
		// clamp to 0..4 and yield the ids of 1 and 3, reversed to 3 then 1 when position is
		// non-zero.
		firstIndex = Math.max(firstIndex, 0);
		for (int i = firstIndex; i < lastIndex && i < mItems.size(); i++) {
			BookmarkItem item = mItems.get(i);
			if (item.hasBookmark()) {
				list.add(item.getBookmark().getId());
			}
		}
		if (position != 0) {
			Collections.reverse(list);
		}
		return list;
	}

	public final int findFirstAvailableIndex() {
		for (int i = 0; i < mItems.size(); i++) {
			if (mItems.get(i).hasBookmark()) {
				return i;
			}
		}
		// Returns 0 both when item 0 has a bookmark and when no item has one or the list is empty.
		return 0;
	}

	public static abstract interface OnItemVisibleListener {
		public abstract void onItemVisible(BookmarkItem item, int index);
	}
}
