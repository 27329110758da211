/*
 * A ViewPager whose pages are PageFrame views built in advance, one per Page, and held in a list
 * inside its own PageAdapter. setPageData inflates the frames and installs a fresh adapter.
 * replace, remove, insert and clear then edit that live list, and all but replace call
 * notifyDataSetChanged so the pager re-asks getItemPosition for each frame it shows. Touch
 * dispatch is changed so that once a move goes unconsumed, the rest of that move stream goes
 * straight to onTouchEvent.
 */
package com.alvilin.launcher.widget;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.alvilin.launcher.model.Page;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.List;

public class SlideViewPager extends ViewPager {
    private static final String TAG = "SlideViewPager";
    private LayoutInflater mInflater;
    private PageAdapter<PageFrame> mAdapter;
    /**
     * Set when normal dispatch leaves an ACTION_MOVE unconsumed; while it is set, events skip the
     * children and go to onTouchEvent.
     */
    private boolean mBlockMoveAction = false;

    public SlideViewPager(Context context) {
        this(context, null);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Paging or focus handling by super comes first; only keys it leaves unhandled reach the
        // checks below.
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        
        // Only ACTION_DOWN is examined, so the key-up of left or right is not consumed here unless
        // super took it.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return false;
        }
        
        // left/right keys are consumed even if the pager did not move
        int keyCode = event.getKeyCode();
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                handled = true;
                break;
                
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handled = true;
                break;
        }
        
        // Any other key returns false and keeps propagating to the parent.
        return handled;
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean flag = false;
        
        // Any exception thrown while dispatching is swallowed, and the event then reports false.
        try {
            if (!mBlockMoveAction) {
                flag = super.dispatchTouchEvent(ev);
                // A move that nobody consumed switches the events that follow to direct handling.
                if (!flag && ev.getAction() == MotionEvent.ACTION_MOVE) {
                    mBlockMoveAction = true;
                }
            } else {
                // Calls onTouchEvent directly, bypassing child dispatch and onInterceptTouchEvent.
                flag = onTouchEvent(ev);
                // The first non-move event, such as ACTION_UP or ACTION_CANCEL, ends the bypass;
                // that event itself still goes to onTouchEvent.
                if (ev.getAction() != MotionEvent.ACTION_MOVE) {
                    mBlockMoveAction = false;
                }
            }
        } catch (Exception e) {
            // nothing to do
        }
        
        return flag;
    }

    /**
     * Builds one frame per Page in list order; a null list throws from the loop. setAdapter first
     * refreshes and empties the old adapter's frames.
     */
    public void setPageData(List<Page> pages) {
        List<PageFrame> data = new ArrayList<PageFrame>();
        for (Page d : pages) {
            PageFrame cp = createPage(mInflater, d);
            data.add(cp);
        }
        
        PageAdapter<PageFrame> adapter = new PageAdapter<PageFrame>(data);
        setAdapter(adapter);
    }

    /**
     * Replace data of a page with the specified one.
     * 
     * @param position The index of the page to be replaced.
     * @param data The data to be used to replace.
     */
    public void replace(int position, Page data) {
        // Updates the frame in place without notifyDataSetChanged; an index out of range is
        // ignored.
        PageFrame page = getView(position);
        if (page != null) {
            page.setPage(data);
        }
    }

    /**
     * Remove a page of {@link Page}.
     * 
     * @param position The index of the page to be removed.
     * @param data The data to be removed.
     */
    public void remove(int position, Page data) {
        List<PageFrame> pages = getViewList();
        if (pages == null) {
            return;
        }
        
        if (position >= 0 && position < pages.size()) {
            // The frame is refreshed before the notify, and getItemPosition then reports
            // POSITION_NONE for it so the pager destroys it. Example: removing index 1 from [A, B,
            // C] leaves C reporting index 1.
            pages.remove(position).refresh();
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * insert data on specify position.
     * 
     * @param position insert position
     * @param data insert data
     */
    public void insert(int position, Page data) {
        List<PageFrame> pages = getViewList();
        if (pages == null) {
            return;
        }
        
        // Unlike remove, position may equal the size, which appends: with three pages, position 3
        // adds a fourth at the end.
        if (position >= 0 && position <= pages.size()) {
            PageFrame page = createPage(mInflater, data);
            pages.add(position, page);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clear all data.
     */
    public void clear() {
        List<PageFrame> pages = getViewList();
        if (pages == null) {
            return;
        }
        
        // Each frame is refreshed, last to first, before the list itself is emptied.
        for (int i = pages.size() - 1; i >= 0; i--) {
            PageFrame f = pages.get(i);
            f.refresh();
        }
        
        pages.clear();
        mAdapter.notifyDataSetChanged();
    }

    public PageFrame getCurrentView() {
        int index = getCurrentItem();
        return getView(index);
    }
    
    public PageFrame getView(int index) {
        List<PageFrame> pages = getViewList();
        if (pages == null) {
            return null;
        }
        
        // Null both when no adapter is set and when the index falls outside the list.
        if (index >= 0 && index < pages.size()) {
            return pages.get(index);
        }
        
        return null;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        if (!(adapter instanceof PageAdapter<?>)) {
            throw new IllegalArgumentException("SlideViewPager only support MyPagerAdapter.");
        }
        // clear first
        clear();
        
        // clear() ran before this assignment, so it emptied the previous adapter's list, not the
        // new one.
        mAdapter = (PageAdapter<PageFrame>) adapter;
        super.setAdapter(adapter);
    }

    private List<PageFrame> getViewList() {
        // Returns the adapter's live list, not a copy; a caller that changes it must then call
        // notifyDataSetChanged.
        return (mAdapter != null) ? mAdapter.pages : null;
    }

    private PageFrame createPage(LayoutInflater inflater, Page data) {
        // Inflated with no parent, so the frame joins the pager only later, in instantiateItem.
        PageFrame page = (PageFrame) inflater.inflate(R.layout.launcher_layout_page_frame, null, false);
        page.setPage(data);
        return page;
    }

    /**
     * Adapter over views built in advance: each page's key object is the frame view itself, so
     * isViewFromObject is an identity check.
     */
    final class PageAdapter<T extends PageFrame> extends PagerAdapter {
        public List<T> pages;
        
        public PageAdapter(List<T> pages) {
            this.pages = pages;
        }

        @Override
        public final void startUpdate(View container) {}

        @Override
        public final Object instantiateItem(View container, int position) {
            Object obj = null;
            // An out-of-range position logs a warning and returns null instead of throwing.
            if (position > pages.size() - 1) {
                Log.w(TAG, "instantiateItem failed: " + position);
            } else {
                // The prebuilt frame is attached to the pager and returned as its own key.
                View view = pages.get(position);
                ((ViewPager) container).addView(view, 0);
                obj = view;
            }

            return obj;
        }

        @Override
        public final void destroyItem(View container, int position, Object object) {
            // The view is removed even when its position is no longer in the list, since the
            // object passed in is the view itself.
            if (position > pages.size() - 1) {
                Log.w(TAG, "destroyItem failed: " + position);
            }
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public final void finishUpdate(View container) {}

        @Override
        public final int getCount() {
            return pages.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Frames still in the list report their current index; removed ones report
            // POSITION_NONE, which makes the pager destroy them.
            int index = pages.indexOf(object);
            return (index >= 0) ? index : POSITION_NONE;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public final void restoreState(Parcelable p, ClassLoader l) {}

        @Override
        public final Parcelable saveState() {
            // No pager state is saved, and restoreState ignores whatever it is given.
            return null;
        }
    }
}
