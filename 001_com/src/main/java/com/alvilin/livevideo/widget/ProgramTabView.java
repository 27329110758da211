/*
 * Row that shows a labelled list of values for one ActionEntry. When the entry has no action, the
 * values are joined into the label text and the horizontal list is hidden. When it has an action,
 * the values become focusable, clickable items in the horizontal list. A click reports the entry's
 * action, the full value list and the clicked position to the registered OnTabItemClickListener.
 * The child views are looked up in onFinishInflate, so setData needs inflation to have finished.
 */
package com.alvilin.livevideo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvilin.common.api.impl.types.ActionEntry;
import com.alvilin.common.widget.HorizontalListView;
import com.alvilin.livevideo.R;
import com.alvilin.common.widget.ScaleLayoutParamsLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ProgramTabView extends ScaleLayoutParamsLinearLayout implements AdapterView.OnItemClickListener {

    private HorizontalListView mAdapterView;
    public interface OnTabItemClickListener {
        /**
         * values is the entry's whole list, not just the clicked value, and pos is its index in
         * that list.
         */
        void onTabItemClick(String action, ArrayList<String> values, int pos);
    }
    private static final String SPACE_SEPARATER = " / ";

    private TextView mTextView;
    private ActionEntry mData;
    private OnTabItemClickListener mListener;

    public ProgramTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgramTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgramTabView(Context context) {
        super(context);
    }

    /**
     * Joins with " / " between items only. For ["A","B","C"] it returns "A / B / C", and an empty
     * list gives "". trim removes only leading and trailing whitespace of the joined result.
     */
    private String list2String(List<String> values) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.size(); i++) {
            sb.append(values.get(i));
            if (i != values.size() - 1) {
                sb.append(SPACE_SEPARATER);
            }
        }
        return sb.toString().trim();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTextView = (TextView) findViewById(R.id.textV);
        // This id comes from com.alvilin.base.R.
        mAdapterView = (HorizontalListView) findViewById(com.alvilin.base.R.id.adapterView);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks are reported only when both a listener and data are set. Before the first setData
        // call nothing is sent.
        if (mListener != null && mData != null) {
            mListener.onTabItemClick(mData.action, mData.values, position);
        }
    }

    public void setData(ActionEntry data) {
        // A null entry is ignored, and the row keeps showing the previous data.
        if (data != null) {
            mData = data;
            if (TextUtils.isEmpty(data.action)) {
                // A full-width colon follows the title in both branches.
                mTextView.setText(data.title + "：" + list2String(data.values));
                mAdapterView.setVisibility(View.GONE);

            } else {
                mTextView.setText(data.title + "：");
                mAdapterView.setVisibility(View.VISIBLE);
                // A new adapter is built on every call with an action. It wraps the entry's own
                // list, so later changes to data.values show through without a copy.
                mAdapterView.setAdapter(new TabAdapter(data.values));
                mAdapterView.setOnItemClickListener(this);
                mAdapterView.setFocusable(true);
            }
        }
    }

    public void setOnTabItemClickListener(OnTabItemClickListener listener) {
        mListener = listener;
    }

    private class TabAdapter extends BaseAdapter {
        private ArrayList<String> items;
        public TabAdapter(ArrayList<String> values) {
            // A null list becomes an empty one, so getCount returns 0 instead of failing.
            if (values != null) {
                items = values;
            } else {
                items = new ArrayList<String>();
            }
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions outside 0..size-1 return null instead of throwing.
            if ( position >= 0 && position < items.size() ){
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused when given, and only its text is replaced.
            View view = convertView;
            try {
                if( view == null ){

                    // Inflated with a null root, so any layout params in the item's root element
                    // are not applied against the list.
                    view = LayoutInflater.from(getContext()).inflate(R.layout.program_tab_item, null);
                }
                TextView tv = (TextView) view.findViewById(R.id.tv);
                tv.setText(items.get(position));

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }
}
