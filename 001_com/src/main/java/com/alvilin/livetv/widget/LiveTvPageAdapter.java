/*
 * Serves a ViewPager from a list of LiveTvTabListView pages, where each page is both the view and
 * the key object the pager tracks. instantiateItem adds the page at a position to the container
 * and returns it, and destroyItem removes it again. getItemPosition reports the page's current
 * index, or POSITION_NONE once it is no longer in the list. The EPG, current channel and refresh
 * calls are forwarded to every non-null page.
 */
package com.alvilin.livetv.widget;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.alvilin.base.util.LogUtil;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.EpgSchedule;

import java.util.ArrayList;

public final class LiveTvPageAdapter extends PagerAdapter {

	/**
	 * Kept non-null: the constructor and setPages put an empty list in place of null.
	 */
	private ArrayList<LiveTvTabListView> pages;


	public LiveTvPageAdapter() {
		pages = new ArrayList<LiveTvTabListView>();
	}

	public final void setPages(ArrayList<LiveTvTabListView> pages) {
		if (pages != null) {
			this.pages = pages;
		} else {
			this.pages = new ArrayList<LiveTvTabListView>();
		}
		notifyDataSetChanged();
	}
	
	
	public final ArrayList<LiveTvTabListView> getPages() {
		// Returns the live list, so changes made through it are not seen by the pager until
		// notifyDataSetChanged runs.
		return pages;
	}

	@Override
	public boolean isViewFromObject(View v, Object obj) {
		// Identity works because instantiateItem returns the page view itself as the key object.
		return v == obj;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	public void setEpgs(SparseArray<EpgSchedule> epgs) {
		if (pages != null) {
			for (LiveTvTabListView vv : pages) {
				if (vv != null) {
					vv.setEpgs(epgs);
				}
			}
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (container == null)
			return;
		// The object is normally the page itself; otherwise the page at the given position is
		// removed as a fallback.
		if (object instanceof LiveTvTabListView) {
			container.removeView((LiveTvTabListView) object);
			LogUtil.v("LiveTvPageAdapter", "remove view : " + object);
		} else {
			if (position >= 0 && position < pages.size()) {
				LogUtil.v("LiveTvPageAdapter", "remove view at position  : " + position);
				container.removeView(pages.get(position));
			}
		}
	}

	@Override
	public int getItemPosition(Object object) {
		LiveTvTabListView vv;
		int count = pages.size();
		// After setPages, a page still in the new list keeps its view and moves to its new index.
		for (int index = 0; index < count; index++) {
			vv = pages.get(index);
			if (vv != null) {
				if (vv.equals(object)) {
					return index;
				}
			}
		}
		// An object not found among the pages is reported as gone, so the pager removes it.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// An out-of-range position is logged and null is returned, and nothing is added to the
		// container.
		if (position >= 0 && position < pages.size()) {
			if (container != null) {
				container.addView(pages.get(position));
			}
			return pages.get(position);
		} else {
			LogUtil.e("LiveTvPageAdapter", "position is not valid it must some error occur!!!!!!!!!!!!");
			return null;
		}

	}

	public final void setCurrentChannel(Channel channel) {
		if (pages != null) {
			for (LiveTvTabListView view : pages) {
				if (view != null) {
					view.setCurrentChannel(channel);
					// Each page is refreshed right after it receives the channel, so the change
					// shows at once.
					view.notifyDataSetChanged();
				}
			}
		}
	}

	public final void notifyAllViews() {
		if (pages != null) {
			for (LiveTvTabListView view : pages) {
				if (view != null) {
					view.notifyDataSetChanged();
				}
			}
		}
	}

	public final void selectPosition(int position) {
		if (pages != null) {
			int size = pages.size();
			// An out-of-range position is ignored.
			if(position>=0&&position<size){
				LiveTvTabListView view = pages.get(position);
				view.selectCurrentPosition();
			}
		}
	}

	public final LiveTvTabListView getViewAt(int position) {
		if(pages != null){
			// Returns null for an out-of-range position rather than throwing.
			if(position>=0&&position<pages.size()){
				return pages.get(position);
			}
		}
		return null;
	}

}
