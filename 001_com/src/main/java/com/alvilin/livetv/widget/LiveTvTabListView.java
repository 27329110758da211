/*
 * ListView for the live TV tab that forwards channel, current-channel and EPG data to a
 * LiveTvChannelAdapter and keeps the current channel's row in view. Callers set the adapter
 * through the typed setAdapter overload first. The other methods then read from or write to that
 * adapter.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.ListView;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.common.entity.livetv.EpgSchedule;

import java.util.List;

/**
 * 直播tab窗口专用的ListView<br>
 * 在设置ChannelListAdapter之前调用获取item相关的方法不会有效果，返回null
 */
public class LiveTvTabListView extends ListView {
    /**
     * Only set through setAdapter(LiveTvChannelAdapter). Setting any other ListAdapter leaves this
     * null, and every helper below then does nothing or returns null, false or 0.
     */
    private LiveTvChannelAdapter mAdapter;

    public LiveTvTabListView(Context context) {
        super(context);
    }

    public LiveTvTabListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LiveTvTabListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Channel getItem(int position) {
        if (mAdapter != null) {
            return mAdapter.getItem(position);
        }
        return null;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void selectCurrentPosition() {
        // Without an adapter the list is moved to row 0.
        int pos = 0;
        if (mAdapter != null) {
            pos = mAdapter.getCurrentPosition();
        }
        setSelection(pos);
    }

    /**
     * 检查是不是已经定位好了焦点所处的位置
     *
     * @return true表示已经选择过了
     */
    public boolean selectPositionFinished() {
        if (mAdapter == null) {
            return false;
        }
        // Checks against the rows shown at the last layout. For example, with rows 4 to 10 visible
        // and current position 12, it calls setSelection(12) and returns false; a later call after
        // the list lays out again can then return true.
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        int pos = mAdapter.getCurrentPosition();
        if (pos >= first && pos <= last) {
            return true;
        } else {
            setSelection(pos);
            return false;
        }
    }

    /**
     * An overload, not an override of ListView.setAdapter(ListAdapter), so which one runs depends
     * on the argument's declared type.
     */
    public void setAdapter(LiveTvChannelAdapter adapter) {
        super.setAdapter(adapter);
        mAdapter = adapter;
    }

    public void setChannels(List<Channel> channels) {
        if (mAdapter != null) {
            mAdapter.setChannels(channels);
        }
    }

    public void setCurrentChannel(Channel channel) {
        if (mAdapter != null) {
            mAdapter.setCurrentChannel(channel);
        }
    }

    public void setEpgs(SparseArray<EpgSchedule> epgs) {
        if (mAdapter != null) {
            mAdapter.setEpgs(epgs);
        }
    }

}
