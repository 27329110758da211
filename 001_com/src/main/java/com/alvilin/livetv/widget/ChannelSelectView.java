/*
 * Combines a category title, previous/next arrows and a ChannelListView into one channel picker.
 * Category changes reach the ChannelOperator as onChangeCategory(false) for previous and
 * onChangeCategory(true) for next. They come from arrow clicks or from touches on either half of
 * the category area. A click on a list row sends that row's channel to onChannelChanged. D-pad
 * left and right only set the arrows' pressed look here before normal key handling. Operator calls
 * are skipped while no operator is set. The child views are found in onFinishInflate, so the
 * delegating methods need inflation to have run first.
 */
package com.alvilin.livetv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvilin.common.entity.livetv.ChannelCategory;
import com.alvilin.common.entity.livetv.Channel;
import com.alvilin.livetv.R;
import com.alvilin.livetv.operator.ChannelOperator;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import java.util.List;

/**
 * 频道切换view，分类和频道列表
 */
public class ChannelSelectView extends ScaleLayoutParamsLinearLayout implements
        View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener {

    /**
     * Receives all category and channel choices; it may be null, and then clicks and touches
     * change nothing.
     */
    private ChannelOperator mOperator;
    private View mArrowLeft;
    private View mArrowRight;
    private ChannelListView mListView;
    private TextView mCategoryTitle;

    public ChannelSelectView(Context context) {
        super(context);
    }

    public ChannelSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * select is true for the next category and false for the previous one.
     */
    private void changeChannelCategory(boolean select) {
        if (mOperator != null) {
            mOperator.onChangeCategory(select);
        }
    }

    public void notifyDataSetChanged() {
        mListView.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.category_previous:
                changeChannelCategory(false);
                break;
            case R.id.category_next:
                changeChannelCategory(true);
                break;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mArrowLeft = findViewById(R.id.category_previous);
        mArrowRight = findViewById(R.id.category_next);
        // Both arrows share this listener, and onClick tells them apart by view id.
        mArrowLeft.setOnClickListener(this);
        mArrowRight.setOnClickListener(this);
        RelativeLayout layout = (RelativeLayout)
                findViewById(R.id.category_parant);
        // Touches anywhere on the category area count as arrow presses; see onTouch.
        layout.setOnTouchListener(this);
        mListView = (ChannelListView) findViewById(
                R.id.channel_list);
        mListView.setOnItemClickListener(this);
        mCategoryTitle = (TextView) findViewById(R.id.category_title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Channel channel = mListView.getItem(position);
        // Rows with no channel, or clicks made before an operator is set, are ignored.
        if (channel != null && mOperator != null) {
            mOperator.onChannelChanged(channel);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Shows the left arrow as pressed and clears the right one, so only one arrow
                // looks pressed while a key is held.
                mArrowLeft.setPressed(true);
                mArrowRight.setPressed(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mArrowLeft.setPressed(false);
                mArrowRight.setPressed(true);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // On key release, clears only the arrow for that key; the other was already cleared
            // when the key went down.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                mArrowLeft.setPressed(false);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                mArrowRight.setPressed(false);
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // x is measured in the touched category area's own coordinates but compared with this
        // whole view's width.
        final float x = event.getX();
        final int action = event.getAction();
        final int width = getWidth();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Splits at half of this view's width. For example, with a width of 400, a touch
                // at x 150 means previous and a touch at x 250 means next; returning true claims
                // the gesture so the later move and up events come here.
                if (x >= 0 && x < width / 2) {
                    mArrowLeft.setPressed(true);
                    mArrowRight.setPressed(false);
                    changeChannelCategory(false);
                    return true;
                }
                if (x >= width / 2 && x < width) {
                    mArrowLeft.setPressed(false);
                    mArrowRight.setPressed(true);
                    changeChannelCategory(true);
                    return true;
                }
                // A down event outside both halves, such as x equal to the width, is not claimed.
                break;
            case MotionEvent.ACTION_MOVE:
            // Any movement or lift clears both pressed looks; the category has already changed on
            // the down event.
            case MotionEvent.ACTION_UP:
                mArrowLeft.setPressed(false);
                mArrowRight.setPressed(false);
        }

        return false;
    }

    public void selectCurrentPosition() {
        mListView.selectCurrentPosition();
    }

    /**
     * Despite its name, this only acts when the list has no selection, and then it selects the
     * current channel's row, not row 0.
     */
    public void selectFirstPosition() {
        int selectId = mListView.getSelectedItemPosition();
        if (selectId == AdapterView.INVALID_POSITION) {
            mListView.selectCurrentPosition();
        }
    }

    public void selectLastPosition() {
        mListView.selectLastPosition();
    }

    public void setChannelDatas(List<Channel> list) {
        mListView.setDatas(list);
    }

    public void setChannelOperator(ChannelOperator operator) {
        mOperator = operator;
    }

    public void setCurrentCategory(ChannelCategory category) {
        if (category != null) {
            // A null category shows an empty title rather than keeping the previous one.
            mCategoryTitle.setText(category.title);
        } else {
            mCategoryTitle.setText("");
        }
    }

    public void setCurrentChannel(Channel channel) {
        mListView.setCurrentChannel(channel);
    }

    public void setListViewFocusable(boolean focusable) {
        mListView.setFocusable(focusable);
    }
}
