/*
 * Horizontal strip of filter rows fed from a JSON filters array, with D-pad focus links between
 * rows and a view to their left. Four rows are inflated in onFinishInflate, each grid given an id
 * of the base constant plus its index; setContent fills those rows in order and appends more rows
 * when there are more filters. Key events go first to the listener stored by setOnKeyListener,
 * then to requestNextFocus, which moves focus between rows once the focused row's grid reports it
 * is losing focus, and only then to normal dispatch.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.alvilin.common.widget.DividerLinearLayout;
import com.alvilin.livevideo.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryList extends DividerLinearLayout {
    /**
     * Base id for the grids of the default rows: row i's grid gets this plus i, which initFocus
     * relies on to find them and to link neighbours.
     */
    private static final int CHILD_VIEW_ID = 0xfaf5;
    private static final int DEFAULT_ITEM_COUNT = 4;
    private LayoutInflater mLayoutInflater;
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private OnKeyListener mOnKeyListener;
    private View mLeftView;

    public CategoryList(Context context) {
        super(context, null);
    }

    public CategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns the index of view among the children, or -1 when it is not a child, including when
     * view is null.
     */
    private int getChildViewPosition(View view) {
        int childViewIndex = -1;
        int count = getChildCount();
        for(int i=0; i<count; i++) {
            if (view == (CategoryItem) getChildAt(i)) {
                return i;
            }
        }
        return childViewIndex;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private void initView() {
        mLayoutInflater = LayoutInflater.from(getContext());
        addDefaultCountChildViews();
    }

    private void addDefaultCountChildViews() {
        for (int i=0; i<DEFAULT_ITEM_COUNT; i++) {
            CategoryItem categoryItem = (CategoryItem) mLayoutInflater.inflate(R.layout.category_list_item, null);
            categoryItem.findViewById(R.id.category_grid_view).setId(CHILD_VIEW_ID + i);
            addView(categoryItem);
        }
    }

    public void setContent(JSONObject programFilters) {
        try {
            JSONArray filersArray = programFilters.optJSONArray("filters");
            JSONObject filerObject;
            CategoryItem.CategoryParams categoryParams;
            int childCount = getChildCount();
            // With 4 default rows and 6 filters, filters 0 to 3 refill rows 0 to 3 and filters 4
            // and 5 become new rows; with 2 filters, rows 2 and 3 keep their previous content.
            for (int i=0; i<filersArray.length(); i++) {
                filerObject = filersArray.optJSONObject(i);
                categoryParams = new CategoryItem.CategoryParams(filerObject);
                if (i < childCount) {
                    setContentForDefaultChildView(categoryParams, i);
                } else {
                    addChildViewWithCount(categoryParams);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setContentForDefaultChildView(CategoryItem.CategoryParams categoryParams, int position) {
        if (position >= getChildCount() || position < 0) {
            return;
        }
        CategoryItem categoryChildItem = (CategoryItem) getChildAt(position);
        categoryChildItem.initCategoryItem(categoryParams, mOnItemClickListener);
    }

    /**
     * Rows added here keep the grid id from the layout, so initFocus stops when it reaches them.
     */
    private void addChildViewWithCount(CategoryItem.CategoryParams categoryParams) {
        CategoryItem categoryItem = (CategoryItem) mLayoutInflater.inflate(R.layout.category_list_item, null);
        categoryItem.initCategoryItem(categoryParams, mOnItemClickListener);
        addView(categoryItem);
    }

    public void setLeftView(View leftView) {
        mLeftView = leftView;
        // Focus links are rebuilt at once from the rows that exist now.
        initFocus();
    }

    public void initFocus() {
        if(mLeftView == null) {
            return;
        }
        int childCount = getChildCount();
        for(int i=0; i<childCount; i++) {
            View childView = getChildAt(i);
            // The first row without the expected grid id ends the loop, leaving later rows
            // unlinked.
            View mGridView = childView.findViewById(CHILD_VIEW_ID + i);
            if (mGridView == null) {
                return;
            }
            int focusID = mGridView.getId();
            int leftFocusID, rightFocusID;
            // Row 0 links both ways with the left view; other rows point left to the previous
            // grid. Example: the grid with id base+1 points left to base and right to base+2,
            // while the last row points right to -1, View.NO_ID.
            if (i == 0) {
                mLeftView.setNextFocusRightId(focusID);
                leftFocusID = mLeftView.getId();
            } else {
                leftFocusID = focusID -1;
            }

            if (i == childCount -1) {
                rightFocusID = -1;
            } else {
                rightFocusID = focusID + 1;
            }
            mGridView.setNextFocusLeftId(leftFocusID);
            mGridView.setNextFocusRightId(rightFocusID);
            mGridView.setNextFocusDownId(-1);
            mGridView.setNextFocusUpId(-1);
        }
    }

    /**
     * Resets every row to its first option, then runs ChoiceGridView's static reset.
     */
    public void changeToDefaultStatus() {
        int count = getChildCount();
        for (int i=0; i<count; i++) {
            View childCategoryItem = getChildAt(i);
            if (childCategoryItem instanceof CategoryItem) {
                ((CategoryItem)childCategoryItem).checkZeroPosition();
            }
        }
        ChoiceGridView.changeToDefaultStatus();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    public void setCheckedPositions(HashMap<String, Integer> checkedPositionParams) {
        // Map keys are field names; rows whose field is absent, or that have no params yet, are
        // left as they are.
        if (checkedPositionParams == null || checkedPositionParams.isEmpty()) {
            return;
        }
        final int childCount = getChildCount();
        CategoryItem childView;
        CategoryItem.CategoryParams childParams;
        String childParamName;
        for (int i=0; i<childCount; i++) {
            childView = (CategoryItem)getChildAt(i);
            childParams = childView.getCategoryParams();
            if (childParams != null) {
                childParamName = childParams.fieldName;
                if (checkedPositionParams.containsKey(childParamName)) {
                    childView.setCheckedPosition(checkedPositionParams.get(childParamName));
                }
            }

        }
    }

    /**
     * Returns true when the key was handled here and normal dispatch must be skipped.
     */
    private boolean requestNextFocus(KeyEvent event) {
        View currentView = getFocusedChild();
        int currentFocusIndex = getChildViewPosition(currentView);
        if (currentFocusIndex == -1) {
            return false;
        }
        // Focus moves between rows only when the focused row's grid says the event leaves it;
        // otherwise the grid handles the key itself.
        if (currentView == null || !(currentView instanceof CategoryItem)
                || !((CategoryItem) currentView).isLosesFocus(event)) {
            return false;
        }
        int newFocusIndex;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                newFocusIndex = currentFocusIndex - 1;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                newFocusIndex = currentFocusIndex + 1;
                break;
            default:
                return false;
        }
        // Left from row 0 goes to the left view when one is set; right from the last row is
        // consumed so focus stays on that row.
        if (newFocusIndex < 0 || newFocusIndex > getChildCount() - 1) {
            if (newFocusIndex < 0) {
                if (mLeftView == null) {
                    return false;
                }
                mLeftView.requestFocus();
                return true;
            }
            return true;
        }
        View newFocusView = getChildAt(newFocusIndex);
        if (newFocusView == null) {
            return false;
        }
        newFocusView.requestFocus();
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The stored key listener sees every event, with the focused row as its view, and can
        // consume it before any row handling.
        if (mOnKeyListener != null
                && mOnKeyListener.onKey(getFocusedChild(), event.getKeyCode(), event)) {
            return true;
        }
        if (requestNextFocus(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void setOnKeyListener(OnKeyListener l) {
        mOnKeyListener = l;
    }
}
