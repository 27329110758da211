/*
 * A sliding grid that itself marks each selected item on or off, while still forwarding selection
 * events to an outside listener. After inflation it registers itself through the superclass
 * setter, and its own setter override only stores the outside listener, so callers cannot replace
 * this internal handling. On each selection the previous item is deselected and loses its
 * animation-end callback, and the new item gets the shared callback, which redraws the whole grid
 * when the item's animation ends.
 */
package com.alvilin.livevideo.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.base.util.LogUtil;

public class ActorsAllGridView extends SlideGridView implements
        AdapterView.OnItemSelectedListener {
    
    private static final String TAG = "ActorsAllGridView";
    
    private ActorListItemView mLastSelect;
    
    private AnimatorListenerAdapter mOnAnimatorEndListener = new AnimatorListenerAdapter() {
        @Override
        public final void onAnimationEnd(Animator animation) {
            LogUtil.d(TAG, "invalidate at child's anim end");
            ActorsAllGridView.this.invalidate();
        }
    };
    
    private OnItemSelectedListener mSelectListener;

    public ActorsAllGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActorsAllGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        // Goes to the superclass directly, because this class's own override only records the
        // outside listener and would never register the grid.
        super.setOnItemSelectedListener(this);
    }
    
    @Override
    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.mSelectListener = listener;
    }
    
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
            long id) {
        if(mLastSelect != null) {
            mLastSelect.cancelOnAnimatorEndListener();
            mLastSelect.onSelect(false);
        }
        // Every child is expected to be an ActorListItemView, since any other view type fails this
        // cast.
        mLastSelect = (ActorListItemView) view;
        mLastSelect.setOnAnimatorEndListener(mOnAnimatorEndListener);
        mLastSelect.onSelect(true);
        if(mSelectListener != null) {
            // The grid's selection state is already updated before this call, so an exception
            // thrown by the outside listener is printed and does not undo it.
            try {
                mSelectListener.onItemSelected(parent, view, position, id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if(mLastSelect != null) {
            mLastSelect.cancelOnAnimatorEndListener();
            mLastSelect.onSelect(false);
            mLastSelect = null;
        }
        if(mSelectListener != null) {
            try {
                mSelectListener.onNothingSelected(parent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
