/*
 * One filter row: a title text and a choice grid whose cells are option titles parsed from a JSON
 * filter description. initCategoryItem stores the parsed CategoryParams, sets the title, then
 * builds the adapter and click handler; it needs inflation to have finished, since the views are
 * looked up in onFinishInflate. The checked position lives in the shared CategoryParams and the
 * adapter reads it on every getView, so setCheckedPosition and checkZeroPosition change it and
 * then refresh the adapter. Each cell carries its option's value array as tag and the grid carries
 * the field name, so click handlers can read both.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;

import app.display.scale.ScaleUtil;

import com.alvilin.common.widget.DividerLinearLayout;
import com.alvilin.livevideo.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryItem extends DividerLinearLayout {

    AdapterView.OnItemClickListener mOnItemClickListener;
    private TextView mCategoryText;
    public ChoiceGridView mCategoryGridView;
    public CategoryParams mCategoryParams;
    private static final int SINGLE_COLUMN = 1;
    /**
     * Parsed form of one filter object with keys title, field and list, where each list entry has
     * a title and a value string array. Parsing stops at the first missing key: if the third of
     * four entries lacks its value array, titles 0 to 2 are set, title 3 stays null and
     * optionValues holds 2 arrays. A null input leaves every field null and checkedPosition at 0.
     */
    public static class CategoryParams {
        String title;
        String fieldName;
        String[] optionTitles;
        ArrayList<String[]> optionValues;
        /**
         * Index of the checked cell, shared by the item and its adapter.
         */
        int checkedPosition = 0;

        public CategoryParams(JSONObject infoParams) {
            if (infoParams != null) {
                try  {
                    title = infoParams.getString("title");
                    fieldName = infoParams.getString("field");
                    JSONArray optionJsonArray = infoParams.getJSONArray("list");
                    final int length = optionJsonArray.length();
                    optionTitles = new String[length];
                    optionValues = new ArrayList<>();
                    for (int i = 0; i< length; i++) {
                        JSONObject optionJsonObject = optionJsonArray.getJSONObject(i);
                        optionTitles[i] = optionJsonObject.getString("title");
                        JSONArray arrayJson = optionJsonObject.getJSONArray("value");
                        int valueLength;
                        if (arrayJson != null) {
                            try {
                                valueLength = arrayJson.length();
                                String[] values = new String[valueLength];
                                for(int j=0; j<valueLength; j++) {
                                    values[j] = arrayJson.getString(j);
                                }
                                optionValues.add(values);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public CategoryItem(Context context) {
        super(context, null);
    }

    public CategoryItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initView() {
        mCategoryText = (TextView) findViewById(R.id.category_text);
        mCategoryGridView = (ChoiceGridView) findViewById(R.id.category_grid_view);
    }


    private void initCategoryItemContent() {
        // An order_by field is laid out in one column; other fields keep the grid's own column
        // count.
        if ("order_by".equals(mCategoryParams.fieldName)) {
            mCategoryGridView.setNumColumns(SINGLE_COLUMN);
        }
        mCategoryGridView.setTag(mCategoryParams.fieldName);
        // Options whose values were not read get no cell, so every cell has its value array.
        CategoryAdapter adapter = new CategoryAdapter(mCategoryParams.optionTitles == null ? null
                : Arrays.copyOf(mCategoryParams.optionTitles, mCategoryParams.optionValues.size()));
        mCategoryGridView.setAdapter(adapter);
        // The click listener is given this item and the adapter.
        mCategoryGridView.setOnItemClickListener(new FiveChildClickListener(this, adapter));
    }


    /**
     * Adapter over the option titles; a null array becomes an empty one, so getCount returns 0.
     */
    class CategoryAdapter extends BaseAdapter {
        private String[] items;

        public CategoryAdapter(String[] programs) {
            if (programs != null) {
                items = programs;
            } else {
                items = new String[0];
            }
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // New cells are inflated without a parent and scaled once; recycled cells skip
                // both steps.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.category_item, null);
                ScaleUtil.scaleView(convertView);
            }
            CheckedTextView categoryItemText = (CheckedTextView) convertView;
            categoryItemText.setText(items[position]);
            // The tag is the value array at the same index; positions stay below optionValues'
            // size because the title array was cut to that size.
            convertView.setTag(mCategoryParams.optionValues.get(position));
            if (position == mCategoryParams.checkedPosition) {
                categoryItemText.setChecked(true);
            } else {
                categoryItemText.setChecked(false);
            }
            return convertView;
        }

    }

    private void initCategoryItemTitle() {
        mCategoryText.setText(mCategoryParams.title);
    }

    public void initCategoryItem(CategoryParams categoryparams, AdapterView.OnItemClickListener onItemClickListener) {
        mCategoryParams = categoryparams;
        setOnItemClickListener(onItemClickListener);
        initCategoryItemTitle();
        initCategoryItemContent();
    }

    public CategoryParams getCategoryParams() {
        return mCategoryParams;
    }

    /**
     * Delegates to the grid to decide whether this key event moves focus out of the row.
     */
    public boolean isLosesFocus(KeyEvent event) {
        return mCategoryGridView.isLosesFocus(event);
    }

    public void setCheckedPosition(int checkedPosition) {
        CategoryAdapter categoryAdapter = (CategoryAdapter) mCategoryGridView.getAdapter();
        if (categoryAdapter == null) {
            return;
        }
        int itemCount = categoryAdapter.getCount();
        // Out-of-range positions are ignored: with 3 cells, 3 or -1 leaves the checked cell
        // unchanged.
        if (checkedPosition >= 0 && checkedPosition < itemCount) {
            mCategoryParams.checkedPosition = checkedPosition;
            categoryAdapter.notifyDataSetChanged();
        }
    }

    public void checkZeroPosition() {
        CategoryAdapter categoryAdapter = (CategoryAdapter) mCategoryGridView.getAdapter();
        // Does nothing before initCategoryItem has set params and an adapter.
        if (mCategoryParams != null && categoryAdapter != null) {
            mCategoryParams.checkedPosition = 0;
            categoryAdapter.notifyDataSetChanged();
            mCategoryGridView.setSelection(GridView.INVALID_POSITION);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }
}
