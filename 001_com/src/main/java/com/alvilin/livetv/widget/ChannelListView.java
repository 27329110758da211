/*
 * A ListView of channels whose adapter, divider paint and scaled row height are all created in
 * onFinishInflate. Until then, the lookups return defaults: -1, null or 0. Selection positions are
 * the adapter's current or remembered index plus the adapter's center position, and the chosen row
 * is placed a few pixels below the top edge. Item selection records the channel so
 * selectLastPosition can return to it later. DPAD up and down wrap between the first and last
 * rows.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.livetv.R;

import app.display.scale.ScaleUtil;

import java.util.List;

/**
 * 频道切换的ListView
 */
public class ChannelListView extends ListView implements AdapterView.OnItemSelectedListener {

    /**
     * Pixel offset from the list's top edge passed to setSelectionFromTop.
     */
    private final static int LOCATION_FROM_TOP_EDGE = 3;

    private Paint mPaint;
    /**
     * One row's height from the channel_list_item_height dimension, scaled for the display;
     * dispatchDraw compares it with the drawn rows.
     */
    private int mHeight;
    private ChannelNumberAdapter mAdapter;
    /**
     * Last channel reported by onItemSelected; selectLastPosition looks it up again, so it still
     * works after the list data is replaced.
     */
    private Channel mSelectedChannel;

    public ChannelListView(Context context) {
        super(context);
    }

    public ChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChannelListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int getCurrentChannelPosition() {
        if (mAdapter != null) {
            return mAdapter.getCurrentPosition();
        }
        // Without an adapter this is -1, which makes selectCurrentPosition fall back to the center
        // position.
        return AdapterView.INVALID_POSITION;
    }

    private int getDefaultPosition() {
        if (mAdapter != null) {
            return mAdapter.getCenterPosition();
        }
        return 0;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        if (getChildCount() > 0) {
            int height = getChildAt(0).getHeight();
            // Draws the bottom divider only when the scaled row height is larger than the row
            // count times the measured first-row height; the line is drawn before the children, so
            // they paint over it.
            if (mHeight > getCount() * height) {
                canvas.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1, mPaint);
            }
        }
        super.dispatchDraw(canvas);
    }

    public int getChannelPosition(Channel channel) {
        int position = -1;
        if (mAdapter != null) {
            // Stays -1 when no adapter exists yet; otherwise the adapter's index for the channel
            // is returned as is.
            position = mAdapter.indexOf(channel);
        }
        return position;
    }

    public Channel getItem(int position) {
        return mAdapter != null ? mAdapter.getItem(position) : null;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        mPaint = new Paint();
        mPaint.setColor(getResources().getColor(R.color.line_color));
        mPaint.setStrokeWidth(2.0f);
        mHeight = ScaleUtil.scaleHeight(
                (int)getResources().getDimension(R.dimen.channel_list_item_height));
        mAdapter = new ChannelNumberAdapter(getContext());
        setAdapter(mAdapter);
        // Listening to our own selection keeps mSelectedChannel up to date for selectLastPosition.
        setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mSelectedChannel = getItem(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // At the first row, UP first moves the selection to the last row; the key is then
                // still passed to ListView's own handling below.
                if (getSelectedItemPosition() == 0) {
                    setSelection(getCount() - 1);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                // At the last row, DOWN first moves the selection back to row 0 before the normal
                // handling runs.
                if (getSelectedItemPosition() == (getCount() - 1)) {
                    setSelection(0);
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void selectCurrentPosition() {
        int currentPosition = getCurrentChannelPosition();
        // Adds the center offset to the current index; for example, current index 2 with a center
        // of 10 selects row 12, placed 3 pixels from the top.
        if (currentPosition >= 0) {
            int defaultPos = getDefaultPosition();
            setSelectionFromTop(currentPosition + defaultPos, LOCATION_FROM_TOP_EDGE);
        } else {
            setSelectionFromTop(getDefaultPosition(), LOCATION_FROM_TOP_EDGE);
        }
    }

    public void selectLastPosition() {
        // Looks the remembered channel up again, because its index may have changed; if it is not
        // found, this falls back to the current channel.
        int position = getChannelPosition(mSelectedChannel);
        if (position >= 0) {
            setSelectionFromTop(position + getDefaultPosition(), LOCATION_FROM_TOP_EDGE);
        } else {
            selectCurrentPosition();
        }
    }

    public void setCurrentChannel(Channel channel) {
        if (mAdapter != null) {
            mAdapter.setCurrentChannel(channel);
        }
    }

    public void setDatas(List<Channel> list) {
        // The same adapter is set again before the new list goes in; if the view has not been
        // inflated, mAdapter is null and the list is dropped.
        setAdapter(mAdapter);
        if (mAdapter != null) {
            mAdapter.setChannels(list);
        }
    }
}
