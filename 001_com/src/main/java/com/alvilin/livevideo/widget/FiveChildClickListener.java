package com.alvilin.livevideo.widget;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click on an option of a CategoryItem's grid: the option becomes the checked one of the row, and
 * the click is passed on to the listener the row was given.
 */
class FiveChildClickListener implements AdapterView.OnItemClickListener {
    final CategoryItem categoryItem;
    final CategoryItem.CategoryAdapter adapter;

    FiveChildClickListener(CategoryItem categoryItem, CategoryItem.CategoryAdapter adapter) {
        this.categoryItem = categoryItem;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        categoryItem.mCategoryParams.checkedPosition = position;
        adapter.notifyDataSetChanged();
        if (categoryItem.mOnItemClickListener != null) {
            categoryItem.mOnItemClickListener.onItemClick(parent, view, position, id);
        }
    }
}
