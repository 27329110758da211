/*
 * Wraps an inflated horizontal list that shows definition choices and passes list, selection,
 * click and key setup through to it and to the bound DefinitionAdapter. The adapter has to be
 * bound with setAdapter before setDefinitionList or getAdapter, or those throw. It can also
 * compute the on-screen x offset of the focused item from its index, the width of the first child
 * and dimension resources. It tracks whether input last came from hover or from keys, and on each
 * switch it clears the selected state the other input mode left on the rows.
 */
package com.tencent.ktsdk.projection.activity.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.ktsdk.common.activity.ResHelper;
import com.tencent.ktsdk.common.log.TVCommonLog;
import android.widget.AdapterView;
import com.tencent.ktsdk.common.widget.HListView;

import java.util.ArrayList;

public class DefinitionView extends RelativeLayout {
    private final static String TAG = "DefinitionView";
    private Context mContext = null;
    private LayoutInflater mInflater = null;
    private HListView mDefListView = null;
    private DefinitionAdapter mDataAdapter = null;
    private AdapterView.OnItemClickListener mItemClickListener = null;
    private float mItemDividerWidth = 0f;

    /**
     * Set by the first hover event and cleared, together with any hover-selected rows, by the next
     * key event.
     */
    private boolean isHovered = false;
    /**
     * Starts true, so the first hover event clears the keyboard selection on the list; key events
     * set it back.
     */
    private boolean iskeyboard = true;

    public DefinitionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mInflater = LayoutInflater.from(context);
        initViews();
    }

    public DefinitionView(Context context) {
        this(context, null);
    }

    public DefinitionView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setDividerWidth(float dividerWidth) {
        mItemDividerWidth = dividerWidth;
        // The cast drops the fraction, so 12.7 becomes a 12 px divider.
        mDefListView.setDividerWidth((int)mItemDividerWidth);
    }

    public void initViews() {
        // Attaching to this view makes the layout's children its own, which is why findViewById on
        // this view can then find the list.
        mInflater.inflate(ResHelper.getLayoutResIDByName(mContext, "kttv_projection_layout_definition_chooser"), this, true);
        mDefListView = (HListView) findViewById(ResHelper.getIdResIDByName(mContext, "definition_hlistview"));
    }

    public HListView getListView(){
        return mDefListView;
    }

    public void setDefinitionList(ArrayList<String> list) {
        if (mDataAdapter != null) {
            mDataAdapter.setDefinitionList(list);
            // The adapter's setDefinitionList already notifies, so this makes a second refresh
            // request.
            mDataAdapter.notifyDataSetChanged();
        } else {
            throw new IllegalStateException("please bind adpter first");
        }
    }

    public void setAdapter(DefinitionAdapter adpter) {
        mDataAdapter = adpter;
        mDefListView.setAdapter(mDataAdapter);
    }

    public DefinitionAdapter getAdapter() {
        if (mDataAdapter != null) {
            return mDataAdapter;
        } else {
            throw new IllegalStateException("please bind adpter first");
        }
    }

    public void setSelectionInt(int selectedPos) {
        // Moves the list's own selection and records the same index in the adapter, then rebinds
        // so the check image follows it.
        mDefListView.setSelectionInt(selectedPos);
        if (null != mDataAdapter) {
            mDataAdapter.setSelection(selectedPos);
            mDataAdapter.notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener clickListener) {
        mItemClickListener = clickListener;
        if (null != mDefListView) {
            mDefListView.setOnItemClickListener(mItemClickListener);
        }
    }

    public void setMyOnKeyListner(View.OnKeyListener onKeyListener) {
        if (null != mDefListView) {
            mDefListView.setMyOnKeyListener(onKeyListener);
        }
    }

    public int getDefinitionFocusIdx(){
        // Falls back to 0 when there is no list, so getDefinitionFocusItem then reads the first
        // item.
        return (mDefListView != null) ? mDefListView.getAdapterDataPos():0 ;
    }

    public String getDefinitionFocusItem(){
        return (mDataAdapter != null) ?  (String)(mDataAdapter.getItem(getDefinitionFocusIdx())) : "";
    }

    public int getListItemWidth(){
        // Needs at least one laid-out child; with none, getChildAt returns null. Every row shares
        // one width, so the first child stands for all of them.
        return mDefListView.getChildAt(0).getWidth();
    }

    public int getListItemHeight(){
        return mDefListView.getChildAt(0).getHeight();
    }

    public float getListPosX(){
        return mDefListView.getX();
    }

    public float getListPosY(){
        return mDefListView.getY();
    }

    public int getDefinitionFocusPosX(){
        int marginWidth = mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext,"kttv_common_player_menu_margin_left"));
        int paddingWidth = mContext.getResources().getDimensionPixelSize(ResHelper.getDimenResIDByName(mContext,"kttv_common_item_video_player_menu_padding_width"));
        int nItemWidth = getListItemWidth();
        getListItemHeight();
        // Index times item width plus gap, offset by the left margin; for example width 237,
        // padding 10, index 2 and margin 60 give 247 * 2 + 60 = 554 px.
        int focusItemPos = (nItemWidth + paddingWidth) * getDefinitionFocusIdx() + marginWidth;
        TVCommonLog.d("","################marginWidth:" + marginWidth);
        TVCommonLog.d("","################paddingWidth:" + paddingWidth);
        TVCommonLog.d("","################focusItemPos:" + focusItemPos);
        return focusItemPos ;
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        // Switching from keys to hover clears the list's keyboard-selected row, so hover
        // highlighting alone marks a row.
        if (iskeyboard){
            View contextView = mDefListView.getSelectedView();
            if(contextView != null && contextView.isSelected()){
                contextView.setSelected(false);
            }
            iskeyboard = false;
        }
        if (!isHovered) {
            isHovered = true;
        }
        return super.onHoverEvent(event);
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (!iskeyboard) {
            iskeyboard = true;
        }
        // On the first key event after hover, clears the selected state of each direct child whose
        // tag holds a DefinitionAdapter.ViewHolder with a selected centerView; the instanceof test
        // is also false while no adapter is bound.
        if (isHovered && mDataAdapter instanceof DefinitionAdapter) {
            for (int i = 0; i < this.getChildCount(); i++) {
                View contextview = getChildAt(i);
                DefinitionAdapter.ViewHolder holder = (DefinitionAdapter.ViewHolder) contextview.getTag();
                if (holder != null && holder.centerView != null && holder.centerView.isSelected()) {
                    holder.centerView.setSelected(false);
                }
            }
            isHovered = false;
        }
        return super.dispatchKeyEvent(event);
    }
}
