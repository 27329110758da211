package com.alvilin.livevideo.widget;

import android.widget.BaseAdapter;

import com.alvilin.common.api.impl.types.Model;
import com.alvilin.common.api.impl.types.EpisodeList;

/**
 * Base adapter backed by an {@link EpisodeList}.
 */
public abstract class ListDataAdapter<T extends Model> extends BaseAdapter {
	/** Elements in the list */
	protected EpisodeList<T> items = null;

	/**
	 * @return the number of items currently in the list
	 */
	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	/**
	 * Returns the item at a given position within the adapter.  Returns null
	 * in the event the requested {@code #position} is out of range.
	 *
	 * @param position the position within the array to retrieve
	 * @return the item at the specified position
	 */
	@Override
	public Object getItem(int position) {
		if (items == null || position < 0 || position >= items.size()) {
			return null;
		}

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are simply the position.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return items == null || items.isEmpty();
	}

	/**
	 * A null collection is allowed and gives a count of 0. Observers are told the data is invalid,
	 * not merely changed.
	 */
	public final void setItems(EpisodeList<T> items1) {
		items = items1;
		notifyDataSetInvalidated();
	}

}
