package com.alvilin.livevideo.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;

import com.alvilin.livevideo.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryItemTest {

    private static final String ORDER = "{\"title\":\"Sort\",\"field\":\"order_by\",\"list\":["
            + "{\"title\":\"Newest\",\"value\":[\"new\"]},{\"title\":\"Hottest\",\"value\":[\"hot\",\"pv\"]}]}";

    @Test
    public void filterRowIsReadFromItsParams() throws Exception {
        CategoryItem.CategoryParams params = new CategoryItem.CategoryParams(new JSONObject(ORDER));
        assertEquals("Sort", params.title);
        assertEquals("order_by", params.fieldName);
        assertArrayEquals(new String[] {"Newest", "Hottest"}, params.optionTitles);
        assertArrayEquals(new String[] {"hot", "pv"}, params.optionValues.get(1));
        // a missing key stops the reading there
        assertNull(new CategoryItem.CategoryParams(new JSONObject("{\"title\":\"T\"}")).fieldName);

        CategoryItem item = (CategoryItem) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.category_list_item, null);
        item.initCategoryItem(params, null);
        item.mCategoryGridView.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        assertEquals(1, item.mCategoryGridView.getNumColumns());   // order_by is one column
        assertEquals(2, item.mCategoryGridView.getAdapter().getCount());
        item.setCheckedPosition(1);
        assertEquals(1, params.checkedPosition);
        item.setCheckedPosition(5);   // out of range: ignored
        assertEquals(1, params.checkedPosition);
        item.checkZeroPosition();
        assertEquals(0, params.checkedPosition);
    }

    @Test
    public void optionWithoutValuesGetsNoCell() throws Exception {
        CategoryItem.CategoryParams params = new CategoryItem.CategoryParams(new JSONObject(
                ORDER.replace(",\"value\":[\"hot\",\"pv\"]", "")));
        CategoryItem item = (CategoryItem) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.category_list_item, null);
        item.initCategoryItem(params, null);
        ListAdapter adapter = item.mCategoryGridView.getAdapter();
        assertEquals(1, adapter.getCount());   // the option without values is left out
        assertArrayEquals(new String[] {"new"}, (String[]) adapter.getView(0, null, item.mCategoryGridView).getTag());
    }
}
