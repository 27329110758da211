/*
 * Holds exactly three ProgramRecommendItem children, found in onFinishInflate under module_left,
 * module_middle and module_right. Each child is tagged with its index 0 to 2 and given this view
 * as its click listener. refreshChildData hands the first three Videos of a list to the children
 * in order, and refreshChildImage re-runs their image loads. focus2Index and requestChildFocus
 * move focus to a child by index, and hasData reports whether a list has been stored.
 */
package com.alvilin.livevideo.newprogramlist.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.alvilin.base.R;
import com.alvilin.common.api.impl.types.Video;
import com.alvilin.launcher.newui.image.ImageLoadManager;
import com.alvilin.ui.widget.ScaleLayoutParamsConstrainLayout;

import java.util.ArrayList;
import java.util.List;

public class ProgramRecommendView extends ScaleLayoutParamsConstrainLayout implements View.OnClickListener {
    private static final String TAG = "ProgramScrollView";
    private RecommendItemClickListener mRecommendItemClickListener;
    private RecommendStateListener mRecommendStateListener;
    private List<ProgramRecommendItem> mList;
    private List<Video> item;
    /**
     * Every per-child loop runs up to this count, so it must match the three children added in
     * onFinishInflate.
     */
    private int mChildNum = 3;

    public ProgramRecommendView(Context context) {
        super(context);
    }

    public ProgramRecommendView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramRecommendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key event goes on to the superclass unchanged.
        int keyCode = event.getKeyCode();
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean focus2Index(int index) {
        // Checked against the list size only, so a negative index throws. true means requestFocus
        // was called on that child, not that focus actually moved.
        if (index < mList.size()) {
            mList.get(index).requestFocus();
            return true;
        }
        return false;
    }

    public ProgramRecommendItem getChildView(int index) {
        // No bounds check, so the index must be between 0 and 2.
        return mList.get(index);
    }

    public void getProloadImage() {
        for (int i = 0; i < mChildNum; i++) {
            mList.get(i).PreloadImage();
        }
    }

    public boolean hasData() {
        // true once refreshChildData has stored a list, whatever its size.
        return item != null;
    }

    @Override
    public void onClick(View v) {
        int index = 0;
        // The tag set in onFinishInflate holds the child's index. A missing or non-Integer tag
        // leaves the index at 0.
        try {
            Object object = v.getTag();
            index = (Integer) object;
        } catch (Exception ignored) {
        }
        if (item != null && item.size() > index) {
            Video video = item.get(index);
        }
        throw null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mList = new ArrayList<>(mChildNum);
        // The order left, middle, right makes each child's list position match the tag given in
        // the loop below.
        mList.add((ProgramRecommendItem) findViewById(R.id.module_left));
        mList.add((ProgramRecommendItem) findViewById(R.id.module_middle));
        mList.add((ProgramRecommendItem) findViewById(R.id.module_right));
        for (int i = 0; i < mChildNum; i++) {
            mList.get(i).setTag(i);
            mList.get(i).setOnClickListener(this);
        }
    }

    public void refreshChildData(List<Video> item, ImageLoadManager imageLoad) {
        // The list is stored before the loop runs, and it must hold at least three items. For
        // example, five Videos show only the first three, while two Videos make item.get(2) throw.
        this.item = item;
        for (int i = 0; i < mChildNum; i++) {
            mList.get(i).updateData(item.get(i), imageLoad);
            mList.get(i).PreloadImage();
        }
    }

    public void refreshChildImage() {
        for (int i = 0; i < mChildNum; i++) {
            // Re-runs each child's loadImage with the data that child already holds.
            mList.get(i).loadImage();
        }
    }

    public void requestChildFocus(int index) {
        // Bounded by mChildNum rather than the list size, so a negative index throws.
        if (index < mChildNum) {
            mList.get(index).requestFocus();
        }
    }

    public void setRecommendItemClickListener(RecommendItemClickListener recommendItemClickListener) {
    }

    public void setRecommendStateListener(RecommendStateListener recommendStateListener) {
    }

    public void setScrollVisible(boolean visible) {
        if (visible) {
            setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the whole row gives up its layout space while hidden.
            setVisibility(GONE);
        }
    }

    public interface RecommendItemClickListener {
    }

    public interface RecommendStateListener {
    }
}
