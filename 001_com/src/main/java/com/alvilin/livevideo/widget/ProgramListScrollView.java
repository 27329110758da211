/*
 * Shows a vertical, scrollable list of category labels and tells a listener when the list is
 * scrolled near its end or is taller than the visible area. After inflation, onFinishInflate finds
 * the inner LinearLayout and reads the item sizes, scaled through ViewScaler. setCategories then
 * adds one CategoryText per entry to that list. Both overflow callbacks share the overflowing
 * field: the scroll check writes it, and the measure check only runs while it is false.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.alvilin.common.api.impl.types.CategoryGroup;
import com.alvilin.ui.ViewScaler;
import com.alvilin.livevideo.R;

import java.util.ArrayList;

public class ProgramListScrollView extends ScrollView {

    private LinearLayout commendList;

    /**
     * Item sizes are read from dimension resources and then passed through ViewScaler.scaleHeight
     * before use.
     */
    private int itemTopMargin;
    private int itemBottomMargin;
    private int categoryHeight;
    
    /**
     * Category with key "action_total"; it is kept between calls to setCategories.
     */
    private CategoryText checkedCategory;
    
    private LayoutInflater inflater;
    
    private View.OnClickListener itemClickListener;

    private ScrollStateListener scrollListener;

    public ProgramListScrollView(Context context) {
        super(context);
    }

    public ProgramListScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramListScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflater = LayoutInflater.from(getContext());
        commendList = (LinearLayout)findViewById(R.id.commend_list);
        Resources resource = getResources();
        itemTopMargin = (int)resource.getDimension(R.dimen.commend_item_top_margin);
        itemBottomMargin = (int)resource.getDimension(R.dimen.commend_item_bottom_margin);
        categoryHeight = (int)resource.getDimension(R.dimen.category_button_height);
        itemTopMargin = ViewScaler.scaleHeight(itemTopMargin);
        itemBottomMargin = ViewScaler.scaleHeight(itemBottomMargin);
        categoryHeight = ViewScaler.scaleHeight(categoryHeight);
    }

    public final void setScrollListener(ScrollStateListener listener) {
        scrollListener = listener;
    }

    /**
     * Reports true when the viewport height plus the scroll offset comes within 10 pixels of the
     * list height. For example, a 600 px view over a 1000 px list at t = 391 gives 600 + 391 + 10
     * = 1001 > 1000, so the result is true. The result is also stored in overflowing, which
     * controls the measure callback.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollOverflowChanged(overflowing = (getMeasuredHeight() + t + 10 > commendList
                    .getMeasuredHeight()));
        }
    }

    /**
     * Items are appended to whatever the list already holds. Each one takes the click listener set
     * at this moment, so setItemClickListener must be called first. The entry key goes into the
     * view tag.
     */
    public final void setCategories(CategoryGroup category) {
        ArrayList<CategoryGroup.CategoryEntry> entrys = category.getEntries();
        if (entrys != null) {
            String key;
            String label;
            CategoryText item;
            FrameLayout.LayoutParams params;
            for (CategoryGroup.CategoryEntry entry : entrys) {
                label = entry.label;
                key = entry.key;
        
                item = (CategoryText)inflater.inflate(R.layout.commend_label_item, null);
                params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, categoryHeight);
                params.topMargin = itemTopMargin;
                params.bottomMargin = itemBottomMargin;
                params.gravity = Gravity.CENTER;
                item.setLayoutParams(params);
                item.setAutoFilledText(label);
                item.setTag(key);
                item.setOnClickListener(itemClickListener);
                commendList.addView(item);
                // If several entries have this key, the last one added becomes the checked
                // category.
                if (key.equals("action_total")) {
                    checkedCategory = item;
                }
            }
        }
        
        // The check and focus also apply to a category kept from an earlier call when the new
        // group has no "action_total" entry.
        if (checkedCategory != null) {
            checkedCategory.setChecked(true);
            checkedCategory.requestFocus();
        }
    }
    
    public final void setItemClickListener(View.OnClickListener onClickListener) {
        itemClickListener = onClickListener;
    }

    private boolean overflowing = false;

    /**
     * Runs only while the last scroll check did not report an overflow. It reports true when the
     * list is at least 10 pixels taller than this view, for example a 600 px view with a 610 px
     * list. Exceptions from measuring are printed and do not stop the check.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try{
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }catch(Exception e){
            e.printStackTrace();
        }
        if (scrollListener != null && !overflowing) {
            scrollListener.onMeasureOverflowChanged(getMeasuredHeight() + 10 <= commendList.getMeasuredHeight());
        }
    }

    public interface ScrollStateListener {
        public void onScrollOverflowChanged(boolean overflowed);
        public void onMeasureOverflowChanged(boolean overflowed);
    }
}
